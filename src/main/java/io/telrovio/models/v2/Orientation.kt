/*
 * Holds one orientation reading of azimuth, pitch and roll as Floats with a timestamp, all
 * private, so callers use it only through equality, hashing and its text form.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class Orientation(
    private val determinedAt: Long = 0L,
    private val azimuth: Float = 0.0f,
    private val pitch: Float = 0.0f,
    private val roll: Float = 0.0f
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        when (other) {
            !is Orientation -> return false
            else -> {
                if (determinedAt != other.determinedAt) {
                    return false
                }
                // Angles are compared exactly as Floats, so readings that differ by rounding in
                // the last bit are different, and a NaN angle never matches another instance.
                if (azimuth != other.azimuth) {
                    return false
                }
                if (pitch != other.pitch) {
                    return false
                }
                if (roll != other.roll) {
                    return false
                }
                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = 0
        result = result * 37 + determinedAt.hashCode()
        // Float hashes come from the raw bits, so 0.0f adds nothing, and an all-zero reading
        // hashes to the timestamp hash times 50653.
        result = result * 37 + azimuth.hashCode()
        result = result * 37 + pitch.hashCode()
        result = result * 37 + roll.hashCode()
        return result
    }

    override fun toString(): String {
        val info = mutableListOf<String>()
        info.add("determined_at=" + determinedAt)
        info.add("azimuth=" + azimuth)
        info.add("pitch=" + pitch)
        info.add("roll=" + roll)
        return info.joinToString(separator = ", ", prefix = "Orientation{", postfix = "}")
    }

    companion object
}
