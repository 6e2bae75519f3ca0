/*
 * Connects two Flutter method channels to native services: "cardChannel" drives the Google Play
 * services TapAndPay client, and "dalratixChannel" drives the Dalratix device fingerprint and DocV
 * capture. configureFlutterEngine creates the client and both channels, and Flutter must send
 * "dalratixConfig" before any fingerprint or DocV call. Calls that open another screen reply at
 * once. Their outcome comes later through onActivityResult, the DocV launcher or SDK callbacks,
 * which invoke methods on the same channels with JSON strings built by toJsonString. Request codes
 * are ordinals of PaymentRequestCode, and onActivityResult maps them back to the card flow that
 * sent them.
 */
package com.quavalio

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.nfc.NfcManager
import android.nfc.cardemulation.CardEmulation
import android.util.Log

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.NonNull

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.gms.tapandpay.issuer.IsTokenizedRequest
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.TokenInfo
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.google.android.gms.tasks.Task
import com.dalratix.docv.capturesdk.api.DalratixDocVHelper
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerPrintOptions
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixFingerprintResult
import com.dalratix.idplus.devicerisk.androidsdk.model.DalratixSigmaDeviceConfig
import com.dalratix.idplus.devicerisk.androidsdk.sensors.DalratixSigmaDevice
import com.dalratix.idplus.devicerisk.androidsdk.uilts.DalratixFingerPrintContext

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONArray
import org.json.JSONObject

class MainActivity: FlutterActivity() {
    /**
     * Assigned in configureFlutterEngine; every cardChannel method uses it, so none can run before
     * the engine is configured.
     */
    private lateinit var tapAndPayClient: TapAndPayClient

    private lateinit var messenger: BinaryMessenger
    private  lateinit var cardChannel: MethodChannel
    /**
     * Internal rather than private so DocVResultHandler can send DocV outcomes over it; it is
     * assigned in setUpDalratixChannel.
     */
    internal lateinit var dalratixChannel: MethodChannel

    private lateinit var dalratixSDKKey: String
    private lateinit var dalratixConfiguration: DalratixSigmaDeviceConfig
    private lateinit var dalratixOptions: DalratixFingerPrintOptions
    private lateinit var dalratixSigmaDevice: DalratixSigmaDevice
    /**
     * Built once per configureDalratix call and reused by every "dalratixDocV" launch until the
     * next configuration.
     */
    private lateinit var dalratixDocVIntent: Intent

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity starts. If the returned result carries no Intent, nothing reaches
     * DocVResultHandler, and Flutter receives no DocV message at all.
     */
    private val docVLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

        result?.data?.let { data ->
            DalratixDocVHelper.getResult(data, DocVResultHandler(this));
        }
    }

    override fun configureFlutterEngine(@NonNull flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        tapAndPayClient = TapAndPay.getClient(this)
        // Must be assigned before the two setUp calls below, which build their channels on this
        // messenger.
        messenger = flutterEngine.dartExecutor.binaryMessenger

       setUpDalratixChannel()
       setUpCardChannel()
    }

    private fun setUpCardChannel() {
        // The name must match the MethodChannel name on the Dart side, or calls never reach this
        // handler.
        cardChannel = MethodChannel(messenger, "cardChannel")

        cardChannel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result  ->
            run {
                // Each branch hands the same result to one method, which replies once, either
                // directly or later from a Task listener; unrecognised method names reply
                // notImplemented.
                when (call.method) {
                    "listTokens" -> {
                        listTokens(result)
                    }

                    "isTokenized" -> {
                        isTokenized(call, result)
                    }

                    "tokenize" -> {
                        tokenize(call, result)
                    }

                    "pushTokenize" -> {
                        pushTokenize(call, result)
                    }

                    "createWallet" -> {
                        createWallet(result)
                    }

                    "getActiveWalletId" -> {
                        getActiveWalletId(result)
                    }

                    "setGooglePayAsDefault" -> {
                        setGooglePayAsDefault(result)
                    }

                     "getGooglePayAsDefault" -> {
                        getGooglePayAsDefault(result)
                    }

                    "getHardwareId" -> {
                        getHardwareId(result)
                    }

                    else -> {
                        result.notImplemented()
                    }
                }
            }
        }
    }

    private fun setUpDalratixChannel() {
        dalratixChannel = MethodChannel(messenger, "dalratixChannel")

        dalratixChannel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            run {
                when (call.method) {
                    "dalratixFingerprint" -> {
                        startDalratixFingerprint()
                        // Replies true as soon as the scan starts; the real outcome arrives later
                        // as "dalratixFingerprintSuccess" or "dalratixFingerprintError". Calling this
                        // before "dalratixConfig" throws UninitializedPropertyAccessException.
                        result.success(true)
                    }

                    "dalratixDocV" -> {
                        // Replies true once the launch is requested; the outcome comes later from
                        // DocVResultHandler as "dalratixDocVSuccess" or "dalratixDocVError".
                        // Before "dalratixConfig", dalratixDocVIntent is unset and this throws.
                        startDalratixDocV()
                        result.success(true)
                    }

                    "dalratixConfig" -> {
                        // call.arguments contains the sdkKey and options string
                        val json = JSONObject(call.arguments as String);

                        // getString throws JSONException when a key is missing, so both "sdkKey"
                        // and "omitLocation" must be present; the whole object is then passed on
                        // as hosts, so the endpoint hosts travel in the same payload.
                        val sdkKey = json.getString("sdkKey")
                        var omitLocation = json.getString("omitLocation")

                        // Only the exact text "true" turns location omission on; "TRUE" or "1"
                        // give false.
                        configureDalratix(sdkKey, (omitLocation == "true"), "", json)
                        result.success(true)
                    }

                    else -> {
                        result.notImplemented()
                    }
                }
            }
        }
    }

    // Convert map to JSON String
    internal fun toJsonString(data: Map<String, String?>?): String? {
        // A null map gives a null argument rather than a JSON text.
        if (data == null) {
            return null
        }

        // org.json leaves out entries whose value is null, so mapOf("code" to "10", "message" to
        // null) becomes {"code":"10"} with no message key.
        return JSONObject(data).toString()
    }

    /* GETTING WALLET INFORMATION */
    private fun createWallet(result: MethodChannel.Result) {
        // The ordinal of the PaymentRequestCode entry is the request code, so reordering that enum
        // changes the codes that onActivityResult maps back with fromOrdinal. The reply is null at
        // once; the outcome comes later as "createWalletSuccess" or "createWalletFailure".
        tapAndPayClient.createWallet(this, PaymentRequestCode.REQUEST_CREATE_WALLET.ordinal)
        result.success(null)
    }

    /**
     * Shared by getActiveWalletId: on success the id string, possibly null, is the reply; on
     * failure the ApiException status code becomes the error code as text, so status 15 is sent as
     * "15".
     */
    private fun replyWalletIdResult(result: MethodChannel.Result, task: Task<*>) {
        if (task.isSuccessful) {
            result.success(task.result as String?)
        } else {
            val exception = task.exception as ApiException?
            result.error(exception?.statusCode.toString(), exception?.message, null)
        }
    }

    private fun getActiveWalletId(result: MethodChannel.Result) {
        // The reply is sent only when the task completes, so the Dart call stays pending until
        // then.
        tapAndPayClient.getActiveWalletId().addOnCompleteListener { task: Task<*> -> replyWalletIdResult(result, task) }
    }


    private fun getGooglePayAsDefault(result: MethodChannel.Result) {
        // Nothing is started here: the reply is sent synchronously and only says whether the
        // TapAndPay HCE service is the default for the payment category.
        val nfcManager = getSystemService(Context.NFC_SERVICE) as NfcManager

        val cardEmulation = CardEmulation.getInstance(nfcManager.defaultAdapter)

        // The same component that setGooglePayAsDefault asks to make default, so the two names
        // must stay identical.
        val serviceComponentName = ComponentName("com.google.android.gms", "com.google.android.gms.tapandpay.hce.service.TpHceService")

        val isDefaultPaymentServiceSet = cardEmulation.isDefaultServiceForCategory(serviceComponentName, CardEmulation.CATEGORY_PAYMENT);

        result.success(isDefaultPaymentServiceSet)
    }

    private fun getHardwareId(result: MethodChannel.Result) {
        // As with the wallet id, Flutter waits until the task completes.
        tapAndPayClient.getStableHardwareId().addOnCompleteListener { task: Task<*> -> replyHardwareIdResult(result, task) }
    }

    private fun replyHardwareIdResult(result: MethodChannel.Result, task: Task<*>) {
        if (task.isSuccessful) {
            result.success(task.result as String?)
        } else {
            // Any failure gets this fixed code and message; unlike replyWalletIdResult, the task's
            // exception is not passed on.
            result.error("13", "Could not retrieve hardware id", null)
        }
    }


    /* TOKEN MANAGMENT */
    private fun replyIsTokenizedResult(result: MethodChannel.Result, task: Task<*>) {
        // A non-true result replies false; a failed task replies its status code and message.
        if (task.isSuccessful) {
            val isTokenized = task.result
            if (isTokenized == true) {
                result.success(true)
                return
            }
        } else {
            val exception = task.exception as ApiException?
            result.error(exception?.statusCode.toString(), exception?.message, null)
            return
        }

        result.success(false)
    }

    private fun listTokens(result: MethodChannel.Result) {
        tapAndPayClient.listTokens().addOnCompleteListener { task: Task<*> -> replyListTokensResult(result, task) }
    }

    private fun replyListTokensResult(result: MethodChannel.Result, task: Task<*>) {

        if (! task.isSuccessful) {
            // A failed task gets a fixed code and message, and the exception itself is dropped.
            result.error("13", "Could not retrieve all tokens in wallet", null)
            return
        }

        val tokenInfoList = task.result as List<TokenInfo>

        Log.d("TapAndPay", "listTokens: ${tokenInfoList}")

        // Each TokenInfo becomes a map of eight fields, and JSONArray wraps each map as a JSON
        // object. The reply is one string such as [{"issuerTokenId":...,"isDefaultToken":true}],
        // and an empty wallet replies "[]", so Dart must decode it.
        val tokenList = tokenInfoList.map { tokenInfo: TokenInfo -> mapOf(
            "issuerTokenId" to tokenInfo.issuerTokenId,
            "issuerName" to tokenInfo.issuerName,
            "fpanLastFour" to tokenInfo.fpanLastFour,
            "tokenServiceProvider" to tokenInfo.tokenServiceProvider,
            "network" to tokenInfo.network,
            "tokenState" to tokenInfo.tokenState,
            "isDefaultToken" to tokenInfo.isDefaultToken,
            "portfolioName" to tokenInfo.portfolioName)
        }

        result.success(JSONArray(tokenList).toString())
    }

    private fun isTokenized(call: MethodCall, result: MethodChannel.Result) {
        // The argument must be a JSON string holding "lastFourDigits"; a non-string argument fails
        // the cast, and a missing key throws JSONException.
        val lastFourDigits = JSONObject(call.arguments as String).getString("lastFourDigits")

        // Network and token service provider use the same constant as pushTokenize and tokenize,
        // so the three calls query and create tokens under the same values.
        val request = IsTokenizedRequest.Builder()
            .setIdentifier(lastFourDigits)
            .setNetwork(4)
            .setTokenServiceProvider(4)
            .build()

        tapAndPayClient.isTokenized(request).addOnCompleteListener { task: Task<*> -> replyIsTokenizedResult(result, task) }
    }

    private fun pushTokenize(call: MethodCall, result: MethodChannel.Result) {
        // Parse arguments

        val args = JSONObject(call.arguments as String)

        // Every field is read with getString, so all ten keys must be present, or JSONException is
        // thrown before any request is built.
        var cardHolderName = args.getString("cardholderName")

        var lastFourDigits = args.getString("lastFourDigits")

        var addressOne = args.getString("addressOne")

        var addressTwo = args.getString("addressTwo")

        var locality = args.getString("locality")

        var administrativeArea = args.getString("adminArea")

        var phoneNumber = args.getString("phoneNumber")

        var postalCode = args.getString("postalCode")

        var countryCode = args.getString("countryCode")

        var opaqueCardString: String = args.getString("opaquePaymentCard")

        // The opaque card is passed as the UTF-8 bytes of the string exactly as received, with no
        // decoding.
        var bytes: ByteArray = opaqueCardString.toByteArray(Charsets.UTF_8)

        // Build address
        val address = UserAddress.newBuilder()
            .setAddress1(addressOne)
            .setAddress2(addressTwo)
            .setCountryCode(countryCode)
            .setLocality(locality)
            .setAdministrativeArea(administrativeArea)
            .setName(cardHolderName)
            .setPhoneNumber(phoneNumber)
            .setPostalCode(postalCode)
            .build()


        // Build push tokenize request
        val pushTokenizeRequest = PushTokenizeRequest.Builder()
            .setOpaquePaymentCard(bytes)
            .setNetwork(4)
            .setTokenServiceProvider(4)
            .setDisplayName("Sample Debit Card")
            .setLastDigits(lastFourDigits)
            .setUserAddress(address)
            .build()

        // Now call the push tokenize method with main activity context
        tapAndPayClient.pushTokenize(this, pushTokenizeRequest, PaymentRequestCode.REQUEST_CODE_PUSH_TOKENIZE.ordinal)

        // Null only means the flow was launched; the outcome arrives through onActivityResult as
        // "pushTokenizeSuccess" or "pushTokenizeFailure".
        result.success(null)
    }

    /* SETTING TAP AND PAY AS DEFAULT */
    private fun setGooglePayAsDefault(result: MethodChannel.Result) {
        val changeIntent = Intent(CardEmulation.ACTION_CHANGE_DEFAULT)
        changeIntent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT)
        changeIntent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, ComponentName("com.google.android.gms", "com.google.android.gms.tapandpay.hce.service.TpHceService"))
        // onActivityResult sends nothing back for this request code; getGooglePayAsDefault tells
        // whether the user changed the default.
        this.startActivityForResult(changeIntent, PaymentRequestCode.SET_DEFAULT_PAYMENTS_REQUEST_CODE.ordinal)

        // True only means the settings screen was requested, not that the default changed.
        result.success(true)
    }

    /* OTHER */
    private fun tokenize(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        // Unlike isTokenized and pushTokenize, the argument here is the raw string itself, not a
        // JSON object, and a null argument is passed on as null.
        var lastFourDigits = call.arguments as String?

        tapAndPayClient.tokenize(this, lastFourDigits, 4,"Sample Debit Card", 4, PaymentRequestCode.REQUEST_CODE_TOKENIZE.ordinal)

        // The outcome arrives through onActivityResult as "tokenizeSuccess" or "tokenizeFailure".
        result.success(null)
    }

    private fun configureDalratix(@NonNull sdkKey: String, @NonNull omitLocation: Boolean, @NonNull locationPermission: String, hosts: JSONObject) {
        dalratixSDKKey = sdkKey

        // Every Dalratix field is lateinit and set only here, so fingerprint and DocV calls depend
        // on this running first. Calling it again replaces all of them.
        dalratixConfiguration = DalratixSigmaDeviceConfig(dalratixSDKKey, false, false, hosts.optString("fingerprintEndpointHost"),
            hosts.optString("flagEndpointHost"), this)

        // Each call also builds a new DalratixSigmaDevice, so a fingerprint started earlier keeps
        // running on the previous instance.
        dalratixOptions = DalratixFingerPrintOptions(omitLocation, DalratixFingerPrintContext.Home(), locationPermission);
        dalratixSigmaDevice = DalratixSigmaDevice()
        // optString with a null fallback yields null when "docvEndpointHost" is absent, so that
        // case hands the helper null instead of a string.
        dalratixDocVIntent = DalratixDocVHelper.getIntent(this, dalratixSDKKey, hosts.optString("docvEndpointHost", null))
    }

    /**
     * Gives the names Flutter sees in "errorType"; a null error and any value not listed map to
     * "noDeviceSessionID".
     */
    private fun sigmaErrorToName(error: DalratixSigmaDevice.DalratixSigmaDeviceError?): String {
        return when (error) {
            DalratixSigmaDevice.DalratixSigmaDeviceError.DataFetchError -> "dataFetchError"
            DalratixSigmaDevice.DalratixSigmaDeviceError.UnknownError -> "unknownError"
            DalratixSigmaDevice.DalratixSigmaDeviceError.NetworkConnectionError -> "networkConnectionError"
            DalratixSigmaDevice.DalratixSigmaDeviceError.DataUploadError -> "dataUploadError"
            else -> "noDeviceSessionID"
        }
    }

    private fun startDalratixDocV() {
        docVLauncher.launch(dalratixDocVIntent);
    }

    private fun startDalratixFingerprint() {
        // The channel call has already replied true, so results go out as separate invokeMethod
        // calls on dalratixChannel from these callbacks.
        dalratixSigmaDevice.fingerPrint(dalratixConfiguration, dalratixOptions, object : DalratixSigmaDevice.DataUploadCallback {
                override fun dataUploadFinished(uploadResult: DalratixFingerprintResult) {
                    // Send the data up channel back to Flutter
                    val returnValue = mapOf("deviceSessionID" to uploadResult.deviceSessionID,
                        "referenceID" to uploadResult.referenceId)
    
                    // For deviceSessionID "abc" and referenceId "r1" Flutter gets
                    // {"deviceSessionID":"abc","referenceID":"r1"}; note the key spelling
                    // "referenceID".
                    dalratixChannel.invokeMethod("dalratixFingerprintSuccess", toJsonString(returnValue))
                }
    
                override fun onError(errorType: DalratixSigmaDevice.DalratixSigmaDeviceError, errorMessage: String?) {
                    // A null errorMessage is dropped by toJsonString, so Flutter may receive only
                    // errorType.
                    val returnValue = mapOf("errorType" to sigmaErrorToName(errorType),
                        "errorMessage" to errorMessage)
    
                    dalratixChannel.invokeMethod("dalratixFingerprintError", toJsonString(returnValue))
                }
        });
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Super runs first, before the request code is matched.
        super.onActivityResult(requestCode, resultCode, data)

        // Request codes reach here only as PaymentRequestCode ordinals, so fromOrdinal turns them
        // back into the flow that started them.
        when (PaymentRequestCode.fromOrdinal(requestCode)) {
            PaymentRequestCode.REQUEST_CREATE_WALLET -> {
                // The three card flows share one pattern: RESULT_OK sends true and RESULT_CANCELED
                // sends false to the matching success method, and any other code goes to the
                // failure method.
                if (resultCode == Activity.RESULT_OK) {
                    // Indicate success.
                    cardChannel.invokeMethod("createWalletSuccess", true)
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Indicate cancelation.
                    cardChannel.invokeMethod("createWalletSuccess", false)
                } else {
                    // Send back an error with resultCode and resultMessage.
                    val resultMessage = com.google.android.gms.common.api.CommonStatusCodes.getStatusCodeString(resultCode)
                    // The raw code is sent as text next to its Play services status name, so
                    // resultCode 8 becomes {"code":"8","message":...}.
                    val result = mapOf("code" to resultCode.toString(), "message" to resultMessage)
                    cardChannel.invokeMethod("createWalletFailure", toJsonString(result))
                }
            }

            PaymentRequestCode.REQUEST_CODE_PUSH_TOKENIZE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Indicate success.
                    cardChannel.invokeMethod("pushTokenizeSuccess", true)
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Indicate cancellation.
                    cardChannel.invokeMethod("pushTokenizeSuccess", false)
                } else {
                    // Send back an error with resultCode and resultMessage.
                    val resultMessage = com.google.android.gms.common.api.CommonStatusCodes.getStatusCodeString(resultCode)
                    // Same shape as the create-wallet failure, so Dart can parse all three failure
                    // methods the same way.
                    val result = mapOf("code" to resultCode.toString(), "message" to resultMessage)
                    cardChannel.invokeMethod("pushTokenizeFailure", toJsonString(result))
                }
            }

            PaymentRequestCode.REQUEST_CODE_TOKENIZE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Indicate success.
                    cardChannel.invokeMethod("tokenizeSuccess", true)
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Indicate cancellation.
                    cardChannel.invokeMethod("tokenizeSuccess", false)
                } else {
                    // Send back an error with resultCode and resultMessage.
                    val resultMessage = com.google.android.gms.common.api.CommonStatusCodes.getStatusCodeString(resultCode)
                    // Same code-and-message JSON as the other two flows.
                    val result = mapOf("code" to resultCode.toString(), "message" to resultMessage)
                    cardChannel.invokeMethod("tokenizeFailure", toJsonString(result))
                }
            }

            PaymentRequestCode.SET_DEFAULT_PAYMENTS_REQUEST_CODE -> {
                // setGooglePayAsDefault has replied already: no card flow was started.
            }

            else -> {
                // Indicate error return code
                val result = mapOf("code" to "10", "message" to "Unknown Activity Request Code: ${PaymentRequestCode.fromOrdinal(requestCode)}.")
                cardChannel.invokeMethod("pushTokenizeFailure", toJsonString(result))
            }
        }
    }
}
