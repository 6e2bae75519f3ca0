/*
 * Immutable triple of Long millisecond values with value equality, hashing and a text form over
 * all three.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

@Suppress("unused")
class Clock(
    private val wallTimeMillis: Long = 0L,
    private val timerMillis: Long = 0L,
    private val timerRealtimeMillis: Long = 0L,
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is Clock) {
            return false
        }
        if (this.wallTimeMillis != other.wallTimeMillis) {
            return false
        }
        if (this.timerMillis != other.timerMillis) {
            return false
        }
        if (this.timerRealtimeMillis != other.timerRealtimeMillis) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Each Long hashes as its low and high 32 bits XORed before the fold; wallTimeMillis=1
        // with both timers 0 gives (1*37+0)*37+0 = 1369.
        var result = 0
        result = result * 37 + this.wallTimeMillis.hashCode()
        result = result * 37 + this.timerMillis.hashCode()
        result = result * 37 + this.timerRealtimeMillis.hashCode()
        return result
    }

    override fun toString(): String {
        val fields = ArrayList<String>()
        // All three values are always printed, zeros included, in declaration order.
        fields.add("wall_time_millis=${this.wallTimeMillis}")
        fields.add("timer_millis=${this.timerMillis}")
        fields.add("timer_realtime_millis=${this.timerRealtimeMillis}")
        return fields.joinToString(", ", "Clock{", "}")
    }

    companion object
}
