package io.livekit.ffi

/**
 * Sender options for creating a text stream.
 *
 * @property topic Topic identifier used to route the stream.
 * @property attributes Stream attributes as defined by the sender.
 * @property destinationIdentities Destination participant identities.
 * @property id Optional stream id.
 * @property operationType Optional operation type for the payload.
 * @property version Optional payload version.
 * @property replyToStreamId Optional reply-to stream id.
 * @property attachedStreamIds Optional list of attached stream ids.
 * @property generated Optional flag for generated payloads.
 * @property compress Optional compression flag.
 * @property senderIdentity Optional sender identity override.
 */
data class StreamTextOptions(
    var topic: String,

    var attributes: Map<String, String>,

    var destinationIdentities: List<String> = listOf(),

    var id: String? = null,

    var operationType: OperationType? = null,

    var version: Int? = null,

    var replyToStreamId: String? = null,

    var attachedStreamIds: List<String> = listOf(),

    var generated: Boolean? = null,

    var compress: Boolean? = null,

    var senderIdentity: String? = null,
) {
    /**
     * The companion has no members. It still gives a receiver for extensions declared on
     * StreamTextOptions.Companion, callable as StreamTextOptions.name(...). Removing it makes any
     * such extension fail to compile.
     */
    companion object
}
