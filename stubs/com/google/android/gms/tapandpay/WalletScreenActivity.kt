// Stand-in for the screens Google TapAndPay opens (its client is not served here): shows the question and
// answers RESULT_OK after applying it to the in-memory wallet, or RESULT_CANCELED.
package com.google.android.gms.tapandpay

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class WalletScreenActivity : Activity() {
    lateinit var acceptButton: Button
        private set
    lateinit var cancelButton: Button
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        acceptButton = Button(this).apply { text = "Accept" }
        cancelButton = Button(this).apply { text = "Cancel" }
        acceptButton.setOnClickListener {
            Wallet.of(this).apply(intent, callingActivity?.packageName ?: packageName)
            setResult(RESULT_OK)
            finish()
        }
        cancelButton.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(this@WalletScreenActivity).apply { text = intent.getStringExtra(Wallet.QUESTION) })
            addView(acceptButton)
            addView(cancelButton)
        })
    }
}
