/*
 * Builds a ClientDto from the given ids and push token; platform keeps its "android" default and
 * null ids pass straight through.
 */
package zendesk.conversationkit.android.internal

import zendesk.conversationkit.android.internal.rest.model.ClientDto

/**
 * Describes this device to the messaging service.
 */
internal class ClientDtoFactory {
    fun create(integrationId: String, clientId: String?, pushToken: String?): ClientDto =
        ClientDto(id = clientId, integrationId = integrationId, pushNotificationToken = pushToken)
}
