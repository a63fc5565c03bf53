/*
 * Encodes EncryptionType as a 4-byte tag equal to its ordinal plus one.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeEncryptionType: FfiConverterRustBuffer<EncryptionType> {
  override fun read(buf: ByteBuffer) = try {
      // Tag 1 maps to the first constant; tag 0 or an out-of-range tag fails the index and is
      // rethrown as a RuntimeException.
      EncryptionType.values()[buf.getInt() - 1]
  } catch (e: IndexOutOfBoundsException) {
      throw RuntimeException("invalid enum value, something is very wrong!!", e)
  }

  override fun allocationSize(value: EncryptionType) = 4UL

  override fun write(value: EncryptionType, buf: ByteBuffer) {
      buf.putInt(value.ordinal + 1)
  }
}
