/*
 * Fixed inbound bubble and text colours, as ARGB ints.
 */
package zendesk.messaging.android.internal.model

/**
 * The colours of the messaging screens.
 */
internal object MessagingTheme {
    val inboundMessageColor: Int = 0xFFEEEEEE.toInt()
    val inboundMessageTextColor: Int = 0xFF212121.toInt()
}
