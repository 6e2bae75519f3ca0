/*
 * Immutable click record with a timestamp, an optional position and an optional target element,
 * compared, hashed and printed by all three.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

@Suppress("unused")
class Click(
    val determinedAt: Long = 0L,
    val position: Offset2D? = null,
    private val target: TargetElement? = null,
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is Click) {
            return false
        }
        if (this.determinedAt != other.determinedAt) {
            return false
        }
        // Two null positions compare equal here, as do two null targets; otherwise the equals of
        // Offset2D and TargetElement decides.
        if (this.position != other.position) {
            return false
        }
        if (this.target != other.target) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = 0
        result = result * 37 + this.determinedAt.hashCode()
        // A null position or target hashes to 0 through the nullable hashCode extension, so a
        // click with neither hashes to determinedAt.hashCode()*37*37.
        result = result * 37 + this.position.hashCode()
        result = result * 37 + this.target.hashCode()
        return result
    }

    override fun toString(): String {
        // A null position or target is left out of the text; Click(5) prints
        // Click{determined_at=5}.
        val fields = ArrayList<String>()
        fields.add("determined_at=${this.determinedAt}")
        if (this.position != null) {
            fields.add("position=${this.position}")
        }
        if (this.target != null) {
            fields.add("target=${this.target}")
        }
        return fields.joinToString(", ", "Click{", "}")
    }

    companion object
}
