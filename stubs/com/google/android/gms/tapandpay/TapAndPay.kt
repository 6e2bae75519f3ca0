// Stand-in for Google TapAndPay (its client is not served here): an in-memory wallet per application, answered
// with real play-services Tasks; the screens a call opens are WalletScreenActivity, started for a result, and
// the wallet changes only when the user accepts there.
package com.google.android.gms.tapandpay

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tapandpay.issuer.IsTokenizedRequest
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.TokenInfo
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.WeakHashMap

object TapAndPay {
    @JvmStatic
    fun getClient(activity: Activity) = TapAndPayClient(activity)
}

class TapAndPayClient internal constructor(private val context: Context) {
    /**
     * There is one wallet per application context, kept only in memory and lost with the process;
     * the real wallet belongs to Google Pay on the device and outlives the app.
     */
    private val wallet get() = Wallet.of(context)

    fun createWallet(activity: Activity, requestCode: Int) =
        open(activity, requestCode, Wallet.CREATE, "Create a wallet on this device?")

    fun getActiveWalletId(): Task<String> = wallet.id?.let { Tasks.forResult(it) } ?: noWallet()

    /**
     * This is a random id per wallet, so it changes with every new process, unlike the per-device
     * id that Google Pay keeps stable.
     */
    fun getStableHardwareId(): Task<String> = Tasks.forResult(wallet.hardwareId)

    fun listTokens(): Task<List<TokenInfo>> = if (wallet.id == null) noWallet() else Tasks.forResult(wallet.tokens.toList())

    fun isTokenized(request: IsTokenizedRequest): Task<Boolean> = if (wallet.id == null) noWallet() else
        Tasks.forResult(wallet.tokens.any {
            it.fpanLastFour == request.identifier && it.network == request.network &&
                it.tokenServiceProvider == request.tokenServiceProvider
        })

    fun tokenize(activity: Activity, tokenReferenceId: String?, tokenServiceProvider: Int, displayName: String, network: Int, requestCode: Int) =
        open(activity, requestCode, Wallet.TOKENIZE, "Add $displayName ($tokenReferenceId) to the wallet?") {
            putExtra(Wallet.LAST_DIGITS, tokenReferenceId.orEmpty().takeLast(4)).putExtra(Wallet.DISPLAY_NAME, displayName)
                .putExtra(Wallet.NETWORK, network).putExtra(Wallet.TOKEN_SERVICE_PROVIDER, tokenServiceProvider)
        }

    fun pushTokenize(activity: Activity, request: PushTokenizeRequest, requestCode: Int) {
        val address = request.userAddress
        val holder = listOfNotNull(address?.name, address?.address1, address?.address2, address?.locality,
            address?.administrativeArea, address?.postalCode, address?.countryCode, address?.phoneNumber).joinToString(", ")
        open(activity, requestCode, Wallet.TOKENIZE, "Add ${request.displayName} •••• ${request.lastDigits} for $holder to the wallet?") {
            putExtra(Wallet.LAST_DIGITS, request.lastDigits).putExtra(Wallet.DISPLAY_NAME, request.displayName)
                .putExtra(Wallet.NETWORK, request.network).putExtra(Wallet.TOKEN_SERVICE_PROVIDER, request.tokenServiceProvider)
        }
    }

    private fun open(activity: Activity, requestCode: Int, operation: String, question: String, extras: Intent.() -> Intent = { this }) =
        activity.startActivityForResult(Intent(activity, WalletScreenActivity::class.java)
            .putExtra(Wallet.OPERATION, operation).putExtra(Wallet.QUESTION, question).extras(), requestCode)

    private fun <T> noWallet(): Task<T> = Tasks.forException(ApiException(Status(Wallet.NO_ACTIVE_WALLET, "No active wallet")))
}

/** The wallet of one application (one device, as Robolectric runs it). */
internal class Wallet {
    var id: String? = null
    val hardwareId = UUID.randomUUID().toString().replace("-", "")
    val tokens = mutableListOf<TokenInfo>()

    /** What the screen asked for, once the user accepts it. */
    fun apply(intent: Intent, issuerName: String) {
        if (id == null) id = UUID.randomUUID().toString()
        if (intent.getStringExtra(OPERATION) != TOKENIZE) return
        val lastDigits = intent.getStringExtra(LAST_DIGITS).orEmpty()
        val network = intent.getIntExtra(NETWORK, 0)
        val provider = intent.getIntExtra(TOKEN_SERVICE_PROVIDER, 0)
        tokens.removeAll { it.fpanLastFour == lastDigits && it.network == network && it.tokenServiceProvider == provider }
        tokens.add(TokenInfo(UUID.randomUUID().toString(), issuerName, lastDigits, provider, network, TOKEN_STATE_ACTIVE,
            tokens.none { it.isDefaultToken }, intent.getStringExtra(DISPLAY_NAME).orEmpty()))
    }

    companion object {
        const val OPERATION = "operation"
        const val QUESTION = "question"
        const val CREATE = "create"
        const val TOKENIZE = "tokenize"
        const val LAST_DIGITS = "lastDigits"
        const val DISPLAY_NAME = "displayName"
        const val NETWORK = "network"
        const val TOKEN_SERVICE_PROVIDER = "tokenServiceProvider"
        const val NO_ACTIVE_WALLET = 15002
        const val TOKEN_STATE_ACTIVE = 5
        private val wallets = WeakHashMap<Context, Wallet>()

        fun of(context: Context): Wallet = wallets.getOrPut(context.applicationContext) { Wallet() }
    }
}
