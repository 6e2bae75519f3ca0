/*
 * Double buffer of two plain lists; it holds no lock, so callers coordinate the swaps.
 */
package io.telrovio.sdk.internal.common

/**
 * Events arrive in incoming; a bundle round swaps the lists and publishes outgoing.
 */
internal class EventBuffer<T> {
    var incoming: MutableList<T> = mutableListOf()
    var outgoing: MutableList<T> = mutableListOf()
}
