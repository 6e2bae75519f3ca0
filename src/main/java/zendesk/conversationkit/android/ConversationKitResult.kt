/*
 * Represents an operation's outcome as a value rather than a thrown error: Success carries the
 * value and Failure the cause, and unwrap turns a result back into a plain return or a throw.
 * ConversationKitError is the kit's own Throwable type.
 */
package zendesk.conversationkit.android

/**
 * The outcome of a conversation-kit operation: a [Success] with its value, or a [Failure] with the
 * throwable that stopped it.
 */
public sealed class ConversationKitResult<out T> {
    public data class Success<out T>(val value: T) : ConversationKitResult<T>()
    /**
     * Typed as Nothing so one Failure fits a result of any type.
     */
    public data class Failure(val cause: Throwable) : ConversationKitResult<Nothing>()
}

/**
 * The errors the conversation kit reports itself.
 */
public sealed class ConversationKitError(message: String) : Throwable(message) {
    /** No user could be created for this device. */
    public object UserNotCreated : ConversationKitError("The user was not created.")
}

/** Returns the value of a success, or throws the cause of a failure. */
internal fun <T> unwrap(result: ConversationKitResult<T>): T = when (result) {
    is ConversationKitResult.Success -> result.value
    is ConversationKitResult.Failure -> throw result.cause
}
