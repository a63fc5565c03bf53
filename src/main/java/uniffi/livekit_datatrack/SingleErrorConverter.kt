/*
 * Converts SingleError to and from a one-variant enum layout: the tag 1, a 4-byte byte count, then
 * the UTF-8 message. lift checks the tag, decodes the message and leaves freeing and leftover-byte
 * checks to FfiHelper.
 */
package uniffi.livekit_datatrack

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import l2.SingleError

public object SingleErrorConverter : FfiConverter<SingleError, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): SingleError = FfiHelper.liftFromRustBuffer(this, value)

    override fun read(buffer: ByteBuffer):SingleError {
        // A tag other than 1 throws, so no message is read.
        if (buffer.getInt() != 1) {
            throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
        val bytes = ByteArray(buffer.getInt())
        buffer.get(bytes)
        return SingleError(
            String(bytes, Charsets.UTF_8),
        )
    }

    // Variant tag, length prefix and up to three bytes per UTF-16 unit
    override fun allocationSize(value: SingleError):ULong =
        value.`message`.length.toULong() * 3UL + 8UL

    override fun write(value: SingleError, buffer: ByteBuffer) {
        buffer.putInt(1)
        val encoder = Charsets.UTF_8.newEncoder()
        // REPORT makes malformed text throw rather than be substituted.
        encoder.onMalformedInput(CodingErrorAction.REPORT)
        val bytes = encoder.encode(CharBuffer.wrap(value.`message`))
        // Example: "abc" reserves 3*3+8 = 17 bytes and writes 4+4+3 = 11.
        buffer.putInt(bytes.limit())
        buffer.put(bytes)
    }

}
