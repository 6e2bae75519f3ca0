/*
 * Holds one three-axis magnetometer sample with its timestamp. All fields are private and
 * reachable only through equality, the hash and the text form, which work field for field like the
 * gyroscope sample's.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class Magnetometer(
    private val determinedAt: Long = 0L,
    private val x: Double = 0.0,
    private val y: Double = 0.0,
    private val z: Double = 0.0
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        when (other) {
            !is Magnetometer -> return false
            else -> {
                if (determinedAt != other.determinedAt) {
                    return false
                }
                // A NaN on any axis makes the sample unequal to every other instance under IEEE
                // comparison; only the identity check at the top still matches it.
                if (x != other.x) {
                    return false
                }
                if (y != other.y) {
                    return false
                }
                if (z != other.z) {
                    return false
                }
                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = 0
        result = result * 37 + determinedAt.hashCode()
        result = result * 37 + x.hashCode()
        result = result * 37 + y.hashCode()
        result = result * 37 + z.hashCode()
        return result
    }

    override fun toString(): String {
        val info = mutableListOf<String>()
        info.add("determined_at=" + determinedAt)
        // Doubles print in Kotlin's string form, so 0.0 appears as x=0.0, not x=0.
        info.add("x=" + x)
        info.add("y=" + y)
        info.add("z=" + z)
        return info.joinToString(separator = ", ", prefix = "Magnetometer{", postfix = "}")
    }

    companion object
}
