/*
 * Holds a named custom event with a timestamp, string properties and a key, as a JsonPayload value
 * whose equality, hash and text form are all built from those four fields. The constructor copies
 * the properties map, so the object's state is fixed once it is built.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class CustomEvent(
    private val determinedAt: Long = 0L,
    val eventName: String = "",
    properties: Map<String, String> = mapOf(),
    val eventKey: String = ""
) : JsonPayload {
    /**
     * toMap takes a copy, so a mutable map that the caller changes after construction doesn't
     * alter this event or its hash.
     */
    val properties: Map<String, String> = properties.toMap()

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        when (other) {
            !is CustomEvent -> return false
            else -> {
                if (determinedAt != other.determinedAt) {
                    return false
                }
                if (eventName != other.eventName) {
                    return false
                }
                if (properties != other.properties) {
                    return false
                }
                if (eventKey != other.eventKey) {
                    return false
                }
                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = 0
        result = result * 37 + determinedAt.hashCode()
        result = result * 37 + eventName.hashCode()
        result = result * 37 + properties.hashCode()
        result = result * 37 + eventKey.hashCode()
        return result
    }

    override fun toString(): String {
        val info = mutableListOf<String>()
        info.add("determined_at=" + determinedAt)
        info.add("event_name=" + eventName)
        // An empty map is left out of the text, so an event without properties prints only its
        // timestamp, name and key.
        if (!properties.isEmpty()) {
            info.add("properties=" + properties)
        }
        info.add("event_key=" + eventKey)
        return info.joinToString(separator = ", ", prefix = "CustomEvent{", postfix = "}")
    }

    companion object
}
