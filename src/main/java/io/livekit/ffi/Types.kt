/*
 * Declares the value types passed to and from the native library: mutable data classes for
 * credentials, token claims and options, stream and data-track descriptions, two enums, and the
 * exception hierarchies a native call can raise. Three of those hierarchies have an ErrorHandler
 * companion whose lift passes the error buffer to a converter, so a failed call comes back as the
 * matching Kotlin subclass. DataStreamException has no such companion. Data-class equality
 * compares every field, and ByteArray fields compare by reference, not content.
 */
package io.livekit.ffi

import datatrack.DataTrackFrameEncoding
import java.time.Duration
import schema.SchemaEncoding

// Records, with their fields in the order their converters read them.

data class ApiCredentials(var key: String, var secret: String)

/**
 * timestampMs is a signed Long while totalLength is an optional ULong, so arithmetic that mixes
 * them needs an explicit conversion.
 */
data class ByteStreamInfo(
    var id: String,
    var topic: String,
    var timestampMs: Long,
    var totalLength: ULong?,
    var attributes: Map<String, String>,
    var mimeType: String,
    var name: String,
    var encryptionType: EncryptionType,
)

/**
 * exp and nbf are unsigned, and roomConfiguration is the only nullable field. A Claims value
 * therefore always carries both a VideoGrants and a SipGrants.
 */
data class Claims(
    var exp: ULong,
    var iss: String,
    var nbf: ULong,
    var sub: String,
    var name: String,
    var kind: String,
    var video: VideoGrants,
    var sip: SipGrants,
    var sha256: String,
    var metadata: String,
    var attributes: Map<String, String>,
    var roomConfiguration: RoomConfiguration?,
)

data class ClosedStream(var streamId: String, var identity: String)

/**
 * Generated equals and hashCode use the payload array's identity, so two frames with identical
 * bytes are unequal unless they share the same array.
 */
data class DataTrackFrame(var payload: ByteArray, var userTimestamp: ULong?)

data class DataTrackInfo(
    var sid: String,
    var name: String,
    var usesE2ee: Boolean,
    var schema: DataTrackSchemaId?,
    var frameEncoding: DataTrackFrameEncoding?,
)

data class DataTrackOptions(var name: String, var schema: DataTrackSchemaId?, var frameEncoding: DataTrackFrameEncoding?)

data class DataTrackSchemaId(var name: String, var encoding: SchemaEncoding)

data class DataTrackSubscribeOptions(var bufferSize: UInt)

data class RemoteDataTrackPipelineOptions(var maxPartialFrames: UInt)

data class RoomAgentDispatch(
    var agentName: String,
    var metadata: String,
    var restartPolicy: Int,
    var deployment: String,
    var attributes: Map<String, String>,
)

data class RoomConfiguration(
    var name: String,
    var emptyTimeout: UInt,
    var departureTimeout: UInt,
    var maxParticipants: UInt,
    var metadata: String,
    var minPlayoutDelay: UInt,
    var maxPlayoutDelay: UInt,
    var syncStreams: Boolean,
    var agents: List<RoomAgentDispatch>,
)

data class SipGrants(var admin: Boolean, var call: Boolean)

/**
 * Only topic and attributes have no default. destinationIdentities defaults to an empty list and
 * every other field to null, so a caller names only the options it sets.
 */
data class StreamByteOptions(
    var topic: String,
    var attributes: Map<String, String>,
    var destinationIdentities: List<String> = listOf(),
    var id: String? = null,
    var mimeType: String? = null,
    var name: String? = null,
    var totalLength: ULong? = null,
    var compress: Boolean? = null,
    var senderIdentity: String? = null,
)

/**
 * Every field defaults to null, so TokenOptions() with no arguments is a valid value.
 */
data class TokenOptions(
    var ttl: Duration? = null,
    var videoGrants: VideoGrants? = null,
    var sipGrants: SipGrants? = null,
    var identity: String? = null,
    var name: String? = null,
    var kind: String? = null,
    var metadata: String? = null,
    var attributes: Map<String, String>? = null,
    var sha256: String? = null,
    var roomConfiguration: RoomConfiguration? = null,
)

/**
 * canPublish, canSubscribe, canPublishData and canUpdateOwnMetadata are nullable, which gives them
 * a third state besides true and false. All the other flags are plain Booleans.
 */
data class VideoGrants(
    var roomCreate: Boolean,
    var roomList: Boolean,
    var roomRecord: Boolean,
    var roomAdmin: Boolean,
    var roomJoin: Boolean,
    var room: String,
    var destinationRoom: String,
    var canPublish: Boolean?,
    var canSubscribe: Boolean?,
    var canPublishData: Boolean?,
    var canPublishSources: List<String>,
    var canUpdateOwnMetadata: Boolean?,
    var ingressAdmin: Boolean,
    var hidden: Boolean,
    var recorder: Boolean,
    var agent: Boolean,
)

// Enums cross as ordinal + 1.

enum class ClientCapability {
    // Under the ordinal + 1 rule above, PACKET_TRAILER crosses as 1 and COMPRESSION_DEFLATE_RAW as
    // 2.
    PACKET_TRAILER,
    COMPRESSION_DEFLATE_RAW;
}

/**
 * Under the ordinal + 1 rule, NONE crosses as 1, GCM as 2 and CUSTOM as 3. Reordering or inserting
 * a constant changes these values.
 */
enum class EncryptionType {
    NONE,
    GCM,
    CUSTOM;
}

// Errors. A flat error reads its message after the variant tag and writes only the tag.

sealed class AccessTokenException(message: String) : kotlin.Exception(message) {
    /**
     * Each variant's message comes from its constructor, unlike most DataStreamException variants.
     */
    class InvalidKeys(message: String) : AccessTokenException(message)
    class InvalidEnv(message: String) : AccessTokenException(message)
    class InvalidClaims(message: String) : AccessTokenException(message)
    class Encoding(message: String) : AccessTokenException(message)

    /**
     * Native calls that can fail with this error use this companion as their status handler. lift
     * decodes the error buffer with FfiConverterTypeAccessTokenError into one of the four
     * subclasses.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<AccessTokenException> {
        override fun lift(error_buf: RustBuffer.ByValue) = FfiConverterTypeAccessTokenError.lift(error_buf)
    }
}

sealed class HandleSignalResponseException(message: String) : kotlin.Exception(message) {
    class Decode(message: String) : HandleSignalResponseException(message)
    class EmptyMessage(message: String) : HandleSignalResponseException(message)
    class UnsupportedType(message: String) : HandleSignalResponseException(message)
    class Internal(message: String) : HandleSignalResponseException(message)

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<HandleSignalResponseException> {
        /**
         * Decodes the error buffer with FfiConverterTypeHandleSignalResponseError into one of the
         * four variants above.
         */
        override fun lift(error_buf: RustBuffer.ByValue) = FfiConverterTypeHandleSignalResponseError.lift(error_buf)
    }
}

/**
 * Four variants carry data and override message: AbnormalEnd, Utf8, Io and EncryptionTypeMismatch.
 * The rest use Exception() and so have a null message.
 */
sealed class DataStreamException : kotlin.Exception() {
    class AlreadyClosed : DataStreamException()
    class AbnormalEnd(val reason: String) : DataStreamException() {
        override val message get() = "reason=$reason"
    }
    class Utf8(val reason: String) : DataStreamException() {
        override val message get() = "reason=$reason"
    }
    class InvalidHeader : DataStreamException()
    class MissedChunk : DataStreamException()
    class LengthExceeded : DataStreamException()
    class Incomplete : DataStreamException()
    class SendFailed : DataStreamException()
    class Io(val reason: String) : DataStreamException() {
        override val message get() = "reason=$reason"
    }
    class Internal : DataStreamException()
    /**
     * The message uses the enum names; for example, expected GCM and received NONE give
     * "expected=GCM, received=NONE".
     */
    class EncryptionTypeMismatch(val expected: EncryptionType, val received: EncryptionType) : DataStreamException() {
        override val message get() = "expected=$expected, received=$received"
    }
    class HeaderTooLarge : DataStreamException()
    class PayloadTooLarge : DataStreamException()
    class Decompression : DataStreamException()
    class InvalidFileName : DataStreamException()
}

/**
 * Failed is the only variant, so lift can only yield Failed, with its reason filled in.
 */
sealed class PacketDeliveryException : kotlin.Exception() {
    class Failed(val reason: String) : PacketDeliveryException() {
        override val message get() = "reason=$reason"
    }

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<PacketDeliveryException> {
        override fun lift(error_buf: RustBuffer.ByValue) = FfiConverterTypePacketDeliveryError.lift(error_buf)
    }
}
