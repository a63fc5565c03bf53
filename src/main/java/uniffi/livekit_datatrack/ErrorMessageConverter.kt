/*
 * Reads and writes ErrorMessage as an enum with a single variant: a 4-byte tag that must be 1,
 * then a 4-byte byte count and the UTF-8 message. lift goes through FfiHelper, which frees the
 * source buffer and rejects trailing bytes.
 */
package uniffi.livekit_datatrack

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import l2.ErrorMessage

public object ErrorMessageConverter : FfiConverter<ErrorMessage, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): ErrorMessage = FfiHelper.liftFromRustBuffer(this, value)

    override fun read(buffer: ByteBuffer):ErrorMessage {
        // Any tag other than 1 throws before the message is read.
        if (buffer.getInt() != 1) {
            throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
        val bytes = ByteArray(buffer.getInt())
        buffer.get(bytes)
        return ErrorMessage(
            String(bytes, Charsets.UTF_8),
        )
    }

    // Variant tag, length prefix and up to three bytes per UTF-16 unit
    override fun allocationSize(value: ErrorMessage):ULong =
        value.`message`.length.toULong() * 3UL + 8UL

    override fun write(value: ErrorMessage, buffer: ByteBuffer) {
        buffer.putInt(1)
        val encoder = Charsets.UTF_8.newEncoder()
        // Malformed text throws instead of being replaced.
        encoder.onMalformedInput(CodingErrorAction.REPORT)
        val bytes = encoder.encode(CharBuffer.wrap(value.`message`))
        // Example: "hé" reserves 2*3+8 = 14 bytes but writes 4+4+3 = 11; FfiHelper records the
        // position, so the unused tail isn't part of the length.
        buffer.putInt(bytes.limit())
        buffer.put(bytes)
    }

}
