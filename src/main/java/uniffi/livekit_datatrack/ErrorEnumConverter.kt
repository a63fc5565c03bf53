/*
 * Converts ProviderError for the native boundary. read takes a 4-byte tag, 1 to 4 for
 * DecryptionFailed, EncryptionFailed, InvalidKey and Other, each followed by a length-prefixed
 * UTF-8 message. write and allocationSize cover only the tag, 4 bytes.
 */
package uniffi.livekit_datatrack

import java.nio.ByteBuffer
import l2.DecryptionFailed
import l2.EncryptionFailed
import l2.InvalidKey
import l2.Other
import l2.ProviderError

public object ErrorEnumConverter : FfiConverter<ProviderError, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): ProviderError = FfiHelper.liftFromRustBuffer(this, value)

    override fun read(buffer: ByteBuffer): ProviderError =
        when(buffer.getInt()) {
            1 -> {
                // The prefix counts bytes, not characters.
                val bytes = ByteArray(buffer.getInt())
                buffer.get(bytes)
                DecryptionFailed(String(bytes, Charsets.UTF_8))
            }
            2 -> {
                val bytes = ByteArray(buffer.getInt())
                buffer.get(bytes)
                EncryptionFailed(String(bytes, Charsets.UTF_8))
            }
            3 -> {
                val bytes = ByteArray(buffer.getInt())
                buffer.get(bytes)
                InvalidKey(String(bytes, Charsets.UTF_8))
            }
            4 -> {
                val bytes = ByteArray(buffer.getInt())
                buffer.get(bytes)
                Other(String(bytes, Charsets.UTF_8))
            }
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }

    // Only the variant tag is written
    override fun allocationSize(value: ProviderError): ULong = 4UL


    /**
     * Tags must match the numbers read expects for each variant.
     */
    override fun write(value: ProviderError, buffer: ByteBuffer) {
        when(value) {
            is DecryptionFailed -> {
                buffer.putInt(1)
                Unit
            }
            is EncryptionFailed -> {
                buffer.putInt(2)
                Unit
            }
            is InvalidKey -> {
                buffer.putInt(3)
                Unit
            }
            is Other -> {
                buffer.putInt(4)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
