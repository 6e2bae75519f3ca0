/*
 * Holds proactive messages in memory by id. Adding one with a known id replaces the old one,
 * lookups of unknown ids return null, and clear removes either one id or all of them.
 */
package zendesk.conversationkit.android.internal.proactivemessaging

/**
 * A proactive message shown to the user; [campaignId] names the campaign that sent it.
 */
public data class ProactiveMessage(val id: Int, val campaignId: String?)

/**
 * Keeps the proactive messages shown to the user by id, in memory.
 */
internal class ProactiveMessageRepository {
    private val messages = mutableMapOf<Int, ProactiveMessage>()

    fun addProactiveMessage(message: ProactiveMessage) {
        messages[message.id] = message
    }

    fun getProactiveMessage(id: Int): ProactiveMessage? = messages[id]

    fun clear(id: Int) {
        messages.remove(id)
    }

    fun clear() {
        messages.clear()
    }
}
