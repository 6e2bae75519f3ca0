package com.dalratix.docv.capturesdk.feature

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.viewmodel.OrchestratorViewModel

/**
 * Extension function to lazily retrieve the [OrchestratorViewModel] scoped to the hosting activity.
 * Ensures the ViewModel remains accessible across fragments within the same activity.
 *
 * Note: If the value is accessed before the fragment is attached to an activity, initialization will fail
 * as the producers call [requireActivity].
 *
 * @return A lazy-initialized [OrchestratorViewModel] instance tied to the host activity's lifecycle.
 */
internal fun Fragment.orchestratorViewModels(): Lazy<OrchestratorViewModel> =
    createViewModelLazy(
        OrchestratorViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory },
    )
