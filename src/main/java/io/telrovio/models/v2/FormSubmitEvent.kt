/*
 * Records a form submission at a timestamp with the optional submitting element and the form
 * element, compared, hashed and printed on those three fields.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class FormSubmitEvent(
    val determinedAt: Long = 0L,
    private val submitter: TargetElement? = null,
    private val target: TargetElement? = null
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        when (other) {
            !is FormSubmitEvent -> return false
            else -> {
                if (determinedAt != other.determinedAt) {
                    return false
                }
                if (submitter != other.submitter) {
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
        // A null submitter or target adds 0 through Kotlin's nullable hashCode, so with both null
        // the result is the timestamp hash times 37 squared: determinedAt 2 gives 2738.
        result = result * 37 + submitter.hashCode()
        result = result * 37 + target.hashCode()
        return result
    }

    override fun toString(): String {
        val info = mutableListOf<String>()
        info.add("determined_at=" + determinedAt)
        // Null elements are omitted, so FormSubmitEvent{determined_at=5} means neither element was
        // set.
        if(submitter != null) {
            info.add("submitter=" + submitter)
        }
        if(target != null) {
            info.add("target=" + target)
        }
        return info.joinToString(separator = ", ", prefix = "FormSubmitEvent{", postfix = "}")
    }

    companion object
}
