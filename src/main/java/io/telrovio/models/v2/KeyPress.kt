/*
 * Captures a single key event: up or down, a special-key name or a masked key value, the optional
 * target element and four modifier flags, all with a timestamp. Equality checks the nine fields in
 * declaration order and returns at the first mismatch. hashCode folds the same fields in the same
 * order, and toString lists them all but leaves out a null target.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class KeyPress(
    val determinedAt: Long = 0L,
    val type: KeyPressType = KeyPressType.UNKNOWN,
    private val specialKey: String = "",
    private val maskedKey: Int = 0,
    val target: TargetElement? = null,
    private val altKey: Boolean = false,
    private val controlKey: Boolean = false,
    private val metaKey: Boolean = false,
    private val shiftKey: Boolean = false
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        when (other) {
            !is KeyPress -> return false
            else -> {
                if (determinedAt != other.determinedAt) {
                    return false
                }
                if (type != other.type) {
                    return false
                }
                if (specialKey != other.specialKey) {
                    return false
                }
                if (maskedKey != other.maskedKey) {
                    return false
                }
                if (target != other.target) {
                    return false
                }
                // The four modifier flags are compared one by one, so two presses that differ only
                // in Shift, for example, are unequal.
                if (altKey != other.altKey) {
                    return false
                }
                if (controlKey != other.controlKey) {
                    return false
                }
                if (metaKey != other.metaKey) {
                    return false
                }
                if (shiftKey != other.shiftKey) {
                    return false
                }
                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = 0
        result = result * 37 + determinedAt.hashCode()
        // type uses the enum's identity hash, so KeyPress hashes can differ between JVM runs.
        result = result * 37 + type.hashCode()
        result = result * 37 + specialKey.hashCode()
        result = result * 37 + maskedKey.hashCode()
        result = result * 37 + target.hashCode()
        // Each false flag adds 1237 and each true one adds 1231, following the Java Boolean hash,
        // so toggling a modifier shifts this step's term by 6 before the later multiplications.
        result = result * 37 + altKey.hashCode()
        result = result * 37 + controlKey.hashCode()
        result = result * 37 + metaKey.hashCode()
        result = result * 37 + shiftKey.hashCode()
        return result
    }

    override fun toString(): String {
        val info = mutableListOf<String>()
        info.add("determined_at=" + determinedAt)
        info.add("type=" + type)
        info.add("special_key=" + specialKey)
        info.add("masked_key=" + maskedKey)
        if(target != null) {
            info.add("target=" + target)
        }
        info.add("alt_key=" + altKey)
        info.add("control_key=" + controlKey)
        info.add("meta_key=" + metaKey)
        info.add("shift_key=" + shiftKey)
        return info.joinToString(separator = ", ", prefix = "KeyPress{", postfix = "}")
    }

    /**
     * KEY_UP and KEY_DOWN carry codes 1 and 2, and UNKNOWN (0) is the constructor default.
     */
    enum class KeyPressType(
        private val value: Int
    ) {

        UNKNOWN(0),

        KEY_UP(1),

        KEY_DOWN(2);

        companion object
    }

    companion object
}
