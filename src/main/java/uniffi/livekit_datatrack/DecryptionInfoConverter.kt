/*
 * Serializes DecryptionInfo to and from the native buffer layout: a 4-byte length and the nonce
 * bytes, then a 4-byte length and the ciphertext bytes, then one byte for the key index. read,
 * write and allocationSize must all follow this same order, and lift reads a whole RustBuffer and
 * frees it through FfiHelper.
 */
package uniffi.livekit_datatrack

import java.nio.ByteBuffer
import l2.DecryptionInfo

public object DecryptionInfoConverter : FfiConverter<DecryptionInfo, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): DecryptionInfo = FfiHelper.liftFromRustBuffer(this, value)

    override fun read(buffer: ByteBuffer): DecryptionInfo {
        val nonce = ByteArray(buffer.getInt())
        buffer.get(nonce)
        val ciphertext = ByteArray(buffer.getInt())
        buffer.get(ciphertext)
        return DecryptionInfo(
            nonce,
            ciphertext,
            keyIndex = buffer.get().toUByte(),
        )
    }

    /**
     * Example: a 12-byte nonce and a 32-byte ciphertext need (12+4)+(32+4)+1 = 53 bytes.
     */
    override fun allocationSize(value: DecryptionInfo): ULong =
            (value.`nonce`.size.toULong() + 4UL) +
                (value.`ciphertext`.size.toULong() + 4UL) +
                1UL


    override fun write(value: DecryptionInfo, buffer: ByteBuffer) {
            buffer.putInt(value.`nonce`.size)
            buffer.put(value.`nonce`)
            buffer.putInt(value.`ciphertext`.size)
            buffer.put(value.`ciphertext`)
            buffer.put(value.`keyIndex`.toByte())

    }

}
