/*
 * Checks a CustomEvent's name, key and every property entry against length limits. It throws
 * IllegalArgumentException at the first value out of range, so a caller sees either no error or
 * exactly one.
 */
package io.telrovio.sdk.internal.common

import io.telrovio.models.v2.CustomEvent

fun CustomEvent.validateEvent() {
    if (eventName.isEmpty() || eventName.length > 50) {
        throw IllegalArgumentException("Event name should be between 1 to 50 characters")
    }
    // Unlike the name, the key may be empty, and a key of exactly 50 characters still passes.
    if (eventKey.length > 50) {
        throw IllegalArgumentException("Event key should be less than 50 characters")
    }

    properties.entries.forEach { entry ->
        val key = entry.key
        val value = entry.value

        if (key.isEmpty() || key.length > 50) {
            throw IllegalArgumentException("Event property key should be between 1 to 50 characters")
        }

        if (value.isEmpty() || value.length > 500) {
            throw IllegalArgumentException("Event property value should be between 1 to 500 characters")
        }
    }
}
