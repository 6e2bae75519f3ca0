/*
 * Tracks where a message is on its way to the server as a sealed class; Pending and Sent carry no
 * state and compare by class alone through the shared equals and hashCode.
 */
package zendesk.conversationkit.android.model

/**
 * Where a message is on its way to the server.
 */
public sealed class MessageStatus {

    /** Sent by this device, not yet accepted by the server. */
    public class Pending : MessageStatus()

    /** Accepted by the server. */
    public class Sent : MessageStatus()

    /** Refused, or lost on the way, with the [error] that stopped it. */
    public data class Failed(val error: Throwable? = null) : MessageStatus()

    override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass

    override fun hashCode(): Int = javaClass.hashCode()

    public companion object {
        // Builds a Failed status that always carries the error.
        public fun failed(error: Throwable): MessageStatus = Failed(error)
    }
}
