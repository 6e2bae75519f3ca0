/*
 * Holds one three-axis gyroscope sample with its timestamp; all fields are private, so outside
 * code sees them only through equality, the hash and the text form.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class Gyroscope(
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
            !is Gyroscope -> return false
            else -> {
                if (determinedAt != other.determinedAt) {
                    return false
                }
                // The Double comparisons follow IEEE rules, so a NaN axis makes two separately
                // built samples unequal even when every field matches.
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
        // Worked case: determinedAt 1 with all axes 0.0 steps through 1, 37, 1369 and 50653; for
        // larger inputs the Int arithmetic wraps on overflow.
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
        info.add("x=" + x)
        info.add("y=" + y)
        info.add("z=" + z)
        return info.joinToString(separator = ", ", prefix = "Gyroscope{", postfix = "}")
    }

    companion object
}
