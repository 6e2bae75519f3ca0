/*
 * Define the JSON bodies that RestClient sends and receives, read and written through Moshi, the
 * source of the @Json annotations. Requests nest a ClientDto, directly or inside an AuthorDto, to
 * say which device sent them. Responses declare most fields nullable or give them defaults.
 */
package zendesk.conversationkit.android.internal.rest.model

import com.squareup.moshi.Json
import zendesk.conversationkit.android.model.ConversationType

// The messaging service's request and response bodies, as JSON.

internal data class ClientDto(
    val id: String?,
    val integrationId: String,
    val pushNotificationToken: String? = null,
    val platform: String = "android",
)

/**
 * type is the only required String, and the author's device is the nested ClientDto.
 */
internal data class AuthorDto(
    val userId: String? = null,
    val type: String,
    val client: ClientDto,
    val externalId: String? = null,
    val localId: String? = null,
)

/**
 * Only type is required; id is the key FayeClient uses to match pushed messages to the coroutines
 * waiting for them.
 */
internal data class MessageDto(
    val id: String? = null,
    val authorId: String? = null,
    val role: String? = null,
    val name: String? = null,
    val received: Double? = null,
    val type: String,
    val text: String? = null,
    val mediaUrl: String? = null,
    val mediaType: String? = null,
    val mediaSize: Long? = null,
    val clientId: String? = null,
)

internal data class ParticipantDto(val userId: String, val unreadCount: Int = 0, val lastRead: Double? = null)

/**
 * isActive defaults to true and the lists default to empty, so a conversation without participants
 * or messages has empty lists, not null.
 */
internal data class ConversationDto(
    val id: String,
    val isActive: Boolean = true,
    val participants: List<ParticipantDto> = emptyList(),
    val lastRead: Double? = null,
    val metadata: Map<String, Any>? = null,
    val messages: List<MessageDto> = emptyList(),
    val hasPrevious: Boolean? = null,
)

internal data class AppUserDto(
    val id: String,
    val externalId: String? = null,
    val givenName: String? = null,
    val surname: String? = null,
    val sessionToken: String? = null,
    val conversations: List<ConversationDto> = emptyList(),
)

internal data class ConversationsPaginationDto(val hasMore: Boolean)

internal data class ConversationsResponseDto(
    val conversations: List<ConversationDto>,
    val meta: ConversationsPaginationDto,
)

/**
 * hasPrevious is nullable, so a reply may leave it unset.
 */
internal data class MessagesResponseDto(val messages: List<MessageDto>, val hasPrevious: Boolean? = null)

internal data class SendMessageRequestDto(val author: AuthorDto, val message: MessageDto)

internal data class SendMessageResponseDto(@Json(name = "messages") val messageDto: List<MessageDto>)

/**
 * size is a Long, like MessageDto.mediaSize.
 */
internal data class FileUploadDto(val url: String, val mediaType: String, val size: Long, val filename: String)

internal data class MetadataDto(val metadata: Map<String, Any>)

internal data class UploadFileRequestDto(val author: AuthorDto, val metadata: MetadataDto, val source: FileUploadDto)

internal data class UploadFileResponseDto(@Json(name = "message") val messageDto: MessageDto)

internal data class PostbackDto(val actionId: String)

internal data class SendPostbackRequestDto(val author: AuthorDto, val postback: PostbackDto)

internal data class ActivityDataDto(val type: String)

internal data class ActivityDataRequestDto(val author: AuthorDto, val activity: ActivityDataDto)

internal data class UpdateAppUserLocaleDto(val locale: String)

internal data class UpdatePushTokenDto(val pushNotificationToken: String, val integrationId: String)

internal data class UpdateConversationRequestDto(val client: ClientDto, val metadata: Map<String, Any>)

/**
 * campaignId is nullable, like ProactiveMessage.campaignId.
 */
internal data class ProactiveMessageReferralDto(val campaignId: String?, val author: AuthorDto)

/**
 * Moshi writes enum constants by name, so type is sent as CONVERSATION_START or PROACTIVE.
 */
internal enum class ConversationStartType { CONVERSATION_START, PROACTIVE }

/**
 * signedCampaignData may be null; metadata is required, though it may be empty.
 */
internal data class CreateConversationRequestDto(
    val requestedType: ConversationType,
    val type: ConversationStartType,
    val client: ClientDto,
    val signedCampaignData: String?,
    val metadata: Map<String, Any>,
)
