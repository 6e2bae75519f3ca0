/*
 * Immutable pair of Double bounds with value equality, hashing and a text form.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

/**
 * Nothing here orders the bounds, so a lower bound above the upper one is stored as given.
 */
@Suppress("unused")
class ClosedRange(
    private val lowerBound: Double = 0.0,
    private val upperBound: Double = 0.0,
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is ClosedRange) {
            return false
        }
        // The comparison is numeric, so a NaN bound makes two separate instances unequal.
        if (this.lowerBound != other.lowerBound) {
            return false
        }
        if (this.upperBound != other.upperBound) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = 0
        result = result * 37 + this.lowerBound.hashCode()
        result = result * 37 + this.upperBound.hashCode()
        return result
    }

    override fun toString(): String {
        // ClosedRange(1.0, 2.5) prints ClosedRange{lower_bound=1.0, upper_bound=2.5}.
        val fields = ArrayList<String>()
        fields.add("lower_bound=${this.lowerBound}")
        fields.add("upper_bound=${this.upperBound}")
        return fields.joinToString(", ", "ClosedRange{", "}")
    }

    companion object
}
