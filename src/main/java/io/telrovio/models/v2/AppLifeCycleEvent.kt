/*
 * Immutable record of a life-cycle status taken at a time, compared, hashed and printed by its
 * timestamp and status.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

@Suppress("unused")
class AppLifeCycleEvent(
    private val determinedAt: Long = 0L,
    private val appLifeCycleStatus: AppLifeCycleStatus = AppLifeCycleStatus.UNKNOWN_APP_LIFE_CYCLE_STATUS,
) : JsonPayload {
    /**
     * Each constant carries a fixed integer code that stays private to the enum; a new event
     * defaults to UNKNOWN_APP_LIFE_CYCLE_STATUS, code 0.
     */
    enum class AppLifeCycleStatus(private val value: Int) {
        UNKNOWN_APP_LIFE_CYCLE_STATUS(0),
        FOREGROUND(1),
        BACKGROUND(2),
        DESTROY(3);

        companion object
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is AppLifeCycleEvent) {
            return false
        }
        if (this.determinedAt != other.determinedAt) {
            return false
        }
        if (this.appLifeCycleStatus != other.appLifeCycleStatus) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = 0
        result = result * 37 + this.determinedAt.hashCode()
        // Enum constants hash by identity, so this hash is consistent within one process but can
        // differ between runs.
        result = result * 37 + this.appLifeCycleStatus.hashCode()
        return result
    }

    override fun toString(): String {
        val fields = ArrayList<String>()
        fields.add("determined_at=${this.determinedAt}")
        fields.add("app_life_cycle_status=${this.appLifeCycleStatus}")
        return fields.joinToString(", ", "AppLifeCycleEvent{", "}")
    }

    companion object
}
