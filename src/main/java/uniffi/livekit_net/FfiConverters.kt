/*
 * Serializes the net component's values to and from the byte layout the core reads. Each converter
 * writes a value into a ByteBuffer, reads it back in the same order, and gives an upper bound for
 * the bytes it needs. Composite converters call the converters for their fields in field order, so
 * read and write must stay in step. Enum and error tags are 4-byte ints starting at 1. WebSocket
 * connections are not serialized; they cross as 64-bit handles, and Kotlin implementations are
 * kept in a handle map until looked up again.
 */
package uniffi.livekit_net

import app.net.ffi.WsConnectResult
import handles.UniffiHandleMap
import http.HttpMethod
import http.InternalException as HttpException
import http.ReturnValue
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import livekit_net.UniffiException
import transport.WsConnectionInterface
import transport.WsMessage

/**
 * Moves values of type T across the FFI: read/write use the serialized form inside a RustBuffer,
 * lift/lower take and give a whole buffer.
 */
interface FfiConverter<T> {
    /**
     * Unless overridden, lifting and lowering go through FfiConverterUtils with this converter's
     * read, write and allocationSize; FfiConverterString overrides both.
     */
    fun lift(value: RustBuffer.ByValue): T = FfiConverterUtils.liftFromRustBuffer(this, value)

    fun lower(value: T): RustBuffer.ByValue = FfiConverterUtils.lowerIntoRustBuffer(this, value)

    fun read(buffer: ByteBuffer): T

    fun allocationSize(value: T): ULong

    fun write(value: T, buffer: ByteBuffer)
}

/**
 * A string passed on its own is bare UTF-8; inside another value it has a 4-byte length prefix.
 */
object FfiConverterString : FfiConverter<String> {
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            val bytes = ByteArray(value.len.toInt())
            value.asByteBuffer()!!.get(bytes)
            return String(bytes, Charsets.UTF_8)
        } finally {
            // The buffer is freed here even if copying it fails, so the caller must not free it
            // again.
            RustBuffer.freeRustBuffer(value)
        }
    }

    override fun lower(value: String): RustBuffer.ByValue {
        val byteBuf = toUtf8(value)
        // Sized to the exact encoded length with no prefix, since a top-level string fills the
        // whole buffer.
        val rbuf = RustBuffer.allocRustBuffer(byteBuf.limit().toULong())
        rbuf.asByteBuffer()!!.put(byteBuf)
        return rbuf
    }

    override fun read(buffer: ByteBuffer): String {
        val bytes = ByteArray(buffer.getInt())
        buffer.get(bytes)
        return String(bytes, Charsets.UTF_8)
    }

    // Up to three bytes per UTF-16 unit, plus the length prefix
    override fun allocationSize(value: String): ULong = value.length.toULong() * 3UL + 4UL

    /**
     * The prefix holds the encoded byte count, not the character count: "é" is 1 char but writes a
     * prefix of 2 and two bytes. allocationSize is only a bound: "hi" reserves 2*3+4 = 10 bytes
     * though 6 are written.
     */
    override fun write(value: String, buffer: ByteBuffer) {
        val byteBuf = toUtf8(value)
        buffer.putInt(byteBuf.limit())
        buffer.put(byteBuf)
    }

    private fun toUtf8(value: String): ByteBuffer = Charsets.UTF_8.newEncoder().run {
        // REPORT makes an unpaired surrogate throw a CharacterCodingException instead of being
        // replaced.
        onMalformedInput(CodingErrorAction.REPORT)
        encode(CharBuffer.wrap(value))
    }
}

/**
 * Bytes that fill the whole buffer, with no length prefix.
 */
object RawBytesConverter : FfiConverter<ByteArray> {
    override fun read(buffer: ByteBuffer): ByteArray {
        // Takes everything left in the buffer, so this value can only come last or alone.
        val array = ByteArray(buffer.remaining())
        buffer.get(array)
        return array
    }

    override fun allocationSize(value: ByteArray): ULong = value.size.toULong()

    override fun write(value: ByteArray, buffer: ByteBuffer) {
        buffer.put(value)
    }
}

/**
 * The HTTP method as a 1-based 4-byte tag.
 */
object HttpMethodConverter : FfiConverter<HttpMethod> {
    override fun read(buffer: ByteBuffer): HttpMethod = try {
        // Tag 1 maps to entries[0]; a tag of 0 or one past the last entry fails the index and is
        // rethrown.
        HttpMethod.entries[buffer.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: HttpMethod): ULong = 4UL

    override fun write(value: HttpMethod, buffer: ByteBuffer) {
        buffer.putInt(value.ordinal + 1)
    }
}

/**
 * An HTTP response: 2-byte status, the headers, then the length-prefixed body.
 */
object ReturnValueConverter : FfiConverter<ReturnValue> {
    override fun read(buffer: ByteBuffer): ReturnValue = ReturnValue(
        buffer.getShort().toUShort(),
        StringPairListConverter.read(buffer),
        ByteArrayConverter.read(buffer),
    )

    override fun allocationSize(value: ReturnValue): ULong =
        2UL + StringPairListConverter.allocationSize(value.headers) + ByteArrayConverter.allocationSize(value.body)

    override fun write(value: ReturnValue, buffer: ByteBuffer) {
        // The UShort status goes out as a signed Short and comes back unchanged: 40000 is written
        // as -25536 and read back through toUShort as 40000.
        buffer.putShort(value.status.toShort())
        StringPairListConverter.write(value.headers, buffer)
        ByteArrayConverter.write(value.body, buffer)
    }
}

/**
 * The net error: variant tag 1, then its message.
 */
object UniffiExceptionConverter : FfiConverter<UniffiException> {
    override fun read(buffer: ByteBuffer): UniffiException {
        // 1 is the only variant tag accepted; the message follows as a length-prefixed string.
        if (buffer.getInt() != 1) {
            throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
        return UniffiException(FfiConverterString.read(buffer))
    }

    /**
     * For the message "oops" this reserves 4 + 4*3 + 4 = 20 bytes.
     */
    override fun allocationSize(value: UniffiException): ULong = 4UL + FfiConverterString.allocationSize(value.message)

    override fun write(value: UniffiException, buffer: ByteBuffer) {
        buffer.putInt(1)
        FfiConverterString.write(value.message, buffer)
    }
}

/**
 * The HTTP client's error, in the same layout as the net error.
 */
object InternalExceptionConverter : FfiConverter<HttpException> {
    /**
     * Same tag-then-message layout as UniffiExceptionConverter, so the two differ only in the
     * exception type they build.
     */
    override fun read(buffer: ByteBuffer): HttpException {
        if (buffer.getInt() != 1) {
            throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
        return HttpException(FfiConverterString.read(buffer))
    }

    override fun allocationSize(value: HttpException): ULong = 4UL + FfiConverterString.allocationSize(value.message)

    override fun write(value: HttpException, buffer: ByteBuffer) {
        buffer.putInt(1)
        FfiConverterString.write(value.message, buffer)
    }
}

/**
 * A WebSocket message: tag 1 text, tag 2 binary, each length-prefixed.
 */
object FfiConverterTypeWsMessage : FfiConverter<WsMessage> {
    /**
     * Any tag other than 1 or 2 throws; a text payload here is the length-prefixed string form,
     * not bare UTF-8.
     */
    override fun read(buffer: ByteBuffer): WsMessage = when (buffer.getInt()) {
        1 -> WsMessage.Text(FfiConverterString.read(buffer))
        2 -> WsMessage.Binary(ByteArrayConverter.read(buffer))
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    override fun allocationSize(value: WsMessage): ULong = 4UL + when (value) {
        is WsMessage.Text -> FfiConverterString.allocationSize(value.text)
        is WsMessage.Binary -> ByteArrayConverter.allocationSize(value.data)
    }

    override fun write(value: WsMessage, buffer: ByteBuffer) {
        when (value) {
            is WsMessage.Text -> {
                buffer.putInt(1)
                FfiConverterString.write(value.text, buffer)
            }
            is WsMessage.Binary -> {
                buffer.putInt(2)
                ByteArrayConverter.write(value.data, buffer)
            }
        }
    }
}

/**
 * A connection crosses as a 64-bit handle: even for one the core holds, odd for a Kotlin one
 * kept in handleMap.
 */
object FfiConverterTypeWsConnection {
    internal val handleMap = UniffiHandleMap<WsConnectionInterface>()

    /**
     * The low bit picks the side: 6 becomes a new WsConnection wrapper, while 7 is looked up in
     * handleMap.
     */
    fun lift(value: Long): WsConnectionInterface =
        if ((value and 1L) == 0L) WsConnection(value) else handleMap.get(value)

    /**
     * A core-backed WsConnection is lowered through uniffiClonePointer; any other implementation
     * gets a new handleMap entry each time it is lowered.
     */
    fun lower(value: WsConnectionInterface): Long =
        if (value is WsConnection) value.uniffiClonePointer() else handleMap.insert(value)

    fun read(buffer: ByteBuffer): WsConnectionInterface = lift(buffer.getLong())

    fun write(value: WsConnectionInterface, buffer: ByteBuffer) {
        buffer.putLong(lower(value))
    }
}

object WsConnectResultConverter : FfiConverter<WsConnectResult> {
    override fun read(buffer: ByteBuffer): WsConnectResult = WsConnectResult(FfiConverterTypeWsConnection.read(buffer))

    /**
     * The result holds only the connection, which crosses as an 8-byte handle.
     */
    override fun allocationSize(value: WsConnectResult): ULong = 8UL

    override fun write(value: WsConnectResult, buffer: ByteBuffer) {
        // Writing a Kotlin-side connection inserts it into handleMap as a side effect of lower.
        FfiConverterTypeWsConnection.write(value.connection, buffer)
    }
}
