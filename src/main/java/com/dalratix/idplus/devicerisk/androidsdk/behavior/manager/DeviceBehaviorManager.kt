/*
 * Links a behavior agent to a data manager for one activity. initialiseBehavior sets the manager's
 * endpoint, initializes the agent with the activity and flags, then collects the agent's metrics
 * flow on an IO coroutine tied to the activity's lifecycle. Each emitted behavior goes, with the
 * stored UUID and key, to the data manager, and then the agent's behavior is cleared. Emissions
 * that arrive while the UUID is null or blank are skipped, so setUUID should run first.
 */
package com.dalratix.idplus.devicerisk.androidsdk.behavior.manager

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.dalratix.idplus.devicerisk.androidsdk.agent.DeviceBehaviorTelrovioAgent
import com.dalratix.idplus.devicerisk.androidsdk.behavior.BaseApplication
import com.dalratix.idplus.devicerisk.androidsdk.behavior.model.BehaviorFlags

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeviceBehaviorManager(
    val activity: FragmentActivity,
    val sdkKey: String
) : BaseApplication() {

    var deviceBehaviorTelrovioAgent: DeviceBehaviorTelrovioAgent = DeviceBehaviorTelrovioAgent()
    internal val deviceDataManager = DeviceBehaviorDataManager()
    var deviceUUId: String? = null

    /**
     * Collects behavior data from the Telrovio agent and processes it.
     */
    private fun collectBehaviorData() {
        // The coroutine ends when the activity's lifecycle is destroyed, and each call launches a
        // separate collector.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            deviceBehaviorTelrovioAgent.getMetrics().collect { behavior ->
                if (!deviceUUId.isNullOrBlank()) {
                    deviceDataManager.prepareToSendData(
                        deviceUUId,
                        behavior,
                        sdkKey,
                        deviceBehaviorTelrovioAgent
                    )
                    // Clearing runs only after a send was prepared, so without a UUID the behavior
                    // stays in the agent.
                    removeData()
                }
            }
        }
    }

    /**
     * Initializes device behavior collection with the provided flags.
     */
    fun initialiseBehavior(behaviorFlags: BehaviorFlags) {
        // The endpoint is set before collection starts, so the first prepared send already has it.
        deviceDataManager.setEndPoint(behaviorFlags.endpoint)
        deviceBehaviorTelrovioAgent.initialize(
            activity,
            behaviorFlags
        )
        collectBehaviorData()
    }

    /**
     * Clears device behavior data.
     */
    fun removeData() {
        deviceBehaviorTelrovioAgent.clearBehavior()
    }

    /**
     * Sets the UUID for device identification.
     */
    fun setUUID(uuid: String) {
        deviceUUId = uuid
    }
}
