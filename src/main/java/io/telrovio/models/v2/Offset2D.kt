/*
 * Holds a two-dimensional offset with no timestamp, as a JsonPayload value compared, hashed and
 * printed on dx and dy.
 */
package io.telrovio.models.v2

import io.telrovio.sdk.json.JsonPayload

class Offset2D(
    val dx: Double = 0.0,
    val dy: Double = 0.0
) : JsonPayload {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        when (other) {
            !is Offset2D -> return false
            else -> {
                if (dx != other.dx) {
                    return false
                }
                if (dy != other.dy) {
                    return false
                }
                return true
            }
        }
    }

    override fun hashCode(): Int {
        var result = 0
        // Example: dx 1.0 hashes to 1072693248, and times 37 that wraps in Int to 1034944512; dy
        // 0.0 then adds 0, so the final hash is 1034944512.
        result = result * 37 + dx.hashCode()
        result = result * 37 + dy.hashCode()
        return result
    }

    override fun toString(): String {
        val info = mutableListOf<String>()
        info.add("dx=" + dx)
        info.add("dy=" + dy)
        return info.joinToString(separator = ", ", prefix = "Offset2D{", postfix = "}")
    }

    companion object
}
