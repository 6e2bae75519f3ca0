/*
 * List helpers that return new lists and leave the receiver unchanged.
 */
package zendesk.core.android.internal

/**
 * Returns a copy of this list with the first element matching [predicate] replaced by [item], or
 * with [item] appended when none matches.
 */
public fun <T> List<T>.upsert(item: T, predicate: (T) -> Boolean): List<T> {
    // Only the first match is replaced; later matches stay as they are.
    val index = indexOfFirst(predicate)
    return if (index == -1) this + item else toMutableList().apply { set(index, item) }
}
