/*
 * Records a focus gain or loss at a timestamp, optionally with the element involved, as a
 * JsonPayload value compared and hashed on all three fields.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class FocusChange(
    val determinedAt: Long = 0L,
    private val type: FocusChangeType = FocusChangeType.UNKNOWN,
    val target: TargetElement? = null
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        when (other) {
            !is FocusChange -> return false
            else -> {
                if (determinedAt != other.determinedAt) {
                    return false
                }
                if (type != other.type) {
                    return false
                }
                if (target != other.target) {
                    return false
                }
                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = 0
        result = result * 37 + determinedAt.hashCode()
        result = result * 37 + type.hashCode()
        // A null target adds 0 here through Kotlin's nullable hashCode. The type term is an enum
        // identity hash, so results can differ between JVM runs and shouldn't be stored.
        result = result * 37 + target.hashCode()
        return result
    }

    override fun toString(): String {
        val info = mutableListOf<String>()
        info.add("determined_at=" + determinedAt)
        info.add("type=" + type)
        if(target != null) {
            info.add("target=" + target)
        }
        return info.joinToString(separator = ", ", prefix = "FocusChange{", postfix = "}")
    }

    /**
     * Each constant carries an Int code, and UNKNOWN (0) is the constructor default when no type
     * is given.
     */
    enum class FocusChangeType(
        private val value: Int
    ) {

        UNKNOWN(0),

        FOCUS_GAINED(1),

        FOCUS_LOST(2);

        companion object
    }

    companion object
}
