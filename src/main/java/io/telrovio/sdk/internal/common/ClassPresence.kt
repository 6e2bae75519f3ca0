/*
 * Loads and initialises the class by name; only ClassNotFoundException counts as absent, and other
 * errors propagate.
 */
package io.telrovio.sdk.internal.common

/**
 * Tells whether an optional library class can be loaded in this app.
 */
internal object ClassPresence {
    fun isPresent(className: String): Boolean =
        try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
}
