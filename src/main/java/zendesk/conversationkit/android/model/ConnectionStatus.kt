/*
 * Lists the states the realtime connection can be reported in.
 */
package zendesk.conversationkit.android.model

/**
 * The state of the realtime connection, as its client last reported it.
 */
public enum class ConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    FAILED,
}
