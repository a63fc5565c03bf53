package io.livekit.ffi

/**
 * Stream metadata for receiving text streams.
 *
 * @property id Stream identifier.
 * @property topic Topic channel this stream belongs to.
 * @property timestampMs Timestamp in milliseconds.
 * @property totalLength Optional total payload length.
 * @property attributes Stream attributes as defined by the sender.
 * @property mimeType MIME type of the payload.
 * @property operationType Payload mode enum.
 * @property version Payload version.
 * @property replyToStreamId ID of stream this one replies to, if any.
 * @property attachedStreamIds IDs of streams attached to this one.
 * @property generated Whether the payload is generated.
 * @property encryptionType Encryption type.
 */
data class TextStreamInfo(
    var id: String,

    var topic: String,

    var timestampMs: Long,

    var totalLength: ULong?,

    var attributes: Map<String, String>,

    var mimeType: String,

    var operationType: OperationType,

    var version: Int,

    var replyToStreamId: String?,

    var attachedStreamIds: List<String>,

    var generated: Boolean,

    var encryptionType: EncryptionType,
) {
    /**
     * This empty companion lets functions be declared as TextStreamInfo.Companion extensions and
     * called on the class name, as TextStreamInfo.name(...). Deleting it breaks the compile of
     * every such extension.
     */
    companion object
}
