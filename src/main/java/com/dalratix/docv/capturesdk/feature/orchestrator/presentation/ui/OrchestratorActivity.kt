/*
 * Shows a loading screen and starts the capture in its view model, with the SDK key and endpoint
 * host taken from its intent. It finishes with whatever result the view model posts.
 */
package com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui

import android.os.Bundle
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.api.DalratixDocVHelper
import com.dalratix.docv.capturesdk.databinding.LoadingBinding
import com.dalratix.docv.capturesdk.feature.base.presentation.ui.BaseActivity
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel

/**
 * The SDK's capture activity: shows the loading screen while the capture runs, then finishes with
 * its result.
 */
class OrchestratorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.docv_loading, null) as ConstraintLayout
        val binding = LoadingBinding(root, root.findViewById<ProgressBar>(R.id.progressBar)!!)
        setContentView(binding.root)
        // The view model outlives configuration changes, so a recreated activity can still receive
        // the result.
        val viewModel = ViewModelProvider(this).get(OrchestratorViewModel::class.java)
        // setResult must come before finish for the caller to receive the code and the intent.
        viewModel.result.observe(this) { (resultCode, data) ->
            setResult(resultCode, data)
            finish()
        }
        // An extra that is missing arrives as null.
        viewModel.start(
            intent.getStringExtra(DalratixDocVHelper.EXTRA_SDK_KEY),
            intent.getStringExtra(DalratixDocVHelper.EXTRA_ENDPOINT_HOST)
        )
    }
}
