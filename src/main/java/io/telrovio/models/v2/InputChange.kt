/*
 * Describes a change to an input element: its timestamp, an optional target, whether the element
 * had focus, the masked text with a truncation flag, and a cut or paste action. Equality and the
 * hash cover all six fields, and the text form drops only a null target.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class InputChange(
    val determinedAt: Long = 0L,
    val target: TargetElement? = null,
    val focus: Boolean = false,
    private val maskedText: String = "",
    private val truncatedText: Boolean = false,
    val action: InputAction = InputAction.UNKNOWN
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        when (other) {
            !is InputChange -> return false
            else -> {
                if (determinedAt != other.determinedAt) {
                    return false
                }
                if (target != other.target) {
                    return false
                }
                if (focus != other.focus) {
                    return false
                }
                if (maskedText != other.maskedText) {
                    return false
                }
                if (truncatedText != other.truncatedText) {
                    return false
                }
                if (action != other.action) {
                    return false
                }
                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = 0
        result = result * 37 + determinedAt.hashCode()
        result = result * 37 + target.hashCode()
        // Booleans hash to 1231 for true and 1237 for false, so focus and truncatedText each add a
        // term even when false.
        result = result * 37 + focus.hashCode()
        result = result * 37 + maskedText.hashCode()
        result = result * 37 + truncatedText.hashCode()
        // action hashes by enum identity, which can change between JVM runs, so the whole result
        // holds only within one process.
        result = result * 37 + action.hashCode()
        return result
    }

    override fun toString(): String {
        val info = mutableListOf<String>()
        info.add("determined_at=" + determinedAt)
        if(target != null) {
            info.add("target=" + target)
        }
        info.add("focus=" + focus)
        info.add("masked_text=" + maskedText)
        info.add("truncated_text=" + truncatedText)
        info.add("action=" + action)
        return info.joinToString(separator = ", ", prefix = "InputChange{", postfix = "}")
    }

    /**
     * CUT and PASTE carry codes 1 and 2, and UNKNOWN (0) is the default when a change has no such
     * action.
     */
    enum class InputAction(
        private val value: Int
    ) {

        UNKNOWN(0),

        CUT(1),

        PASTE(2);

        companion object
    }

    companion object
}
