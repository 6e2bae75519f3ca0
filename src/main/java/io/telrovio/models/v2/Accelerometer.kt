/*
 * Immutable reading of three Double components stamped with a Long time, with value-based
 * equality, hashing and a readable text form over all four fields.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

@Suppress("unused")
class Accelerometer(
    private val determinedAt: Long = 0L,
    private val x: Double = 0.0,
    private val y: Double = 0.0,
    private val z: Double = 0.0,
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        // The identity shortcut makes an instance equal to itself even when a coordinate is NaN,
        // because the Double comparisons below are numeric and treat NaN as unequal to everything.
        if (other === this) {
            return true
        }
        if (other !is Accelerometer) {
            return false
        }
        if (this.determinedAt != other.determinedAt) {
            return false
        }
        if (this.x != other.x) {
            return false
        }
        if (this.y != other.y) {
            return false
        }
        if (this.z != other.z) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Folds the field hashes left to right as result*37+hash with Int wraparound; field hashes
        // 1, 2, 3, 4 give ((1*37+2)*37+3)*37+4 = 53506.
        var result = 0
        result = result * 37 + this.determinedAt.hashCode()
        result = result * 37 + this.x.hashCode()
        result = result * 37 + this.y.hashCode()
        result = result * 37 + this.z.hashCode()
        return result
    }

    override fun toString(): String {
        val fields = ArrayList<String>()
        fields.add("determined_at=${this.determinedAt}")
        fields.add("x=${this.x}")
        fields.add("y=${this.y}")
        fields.add("z=${this.z}")
        return fields.joinToString(", ", "Accelerometer{", "}")
    }

    companion object
}
