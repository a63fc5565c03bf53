/*
 * Encodes a DataTrackSchemaId as its name string followed by a 4-byte encoding tag. Tags 1 to 8
 * select the fixed encoding objects, and tag 9 adds a length-prefixed UTF-8 custom value.
 * allocationSize gives an upper bound for the bytes that write emits, and read expects exactly the
 * layout write produces.
 */
package io.livekit.ffi

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import schema.CustomSchemaEncoding
import schema.SchemaEncoding
import schema.SchemaEncodingVariant1
import schema.SchemaEncodingVariant2
import schema.SchemaEncodingVariant3
import schema.SchemaEncodingVariant4
import schema.SchemaEncodingVariant5
import schema.SchemaEncodingVariant6
import schema.SchemaEncodingVariant7
import schema.SchemaEncodingVariant8

public object FfiConverterTypeDataTrackSchemaId: FfiConverterRustBuffer<DataTrackSchemaId> {
  override fun read(buf: ByteBuffer): DataTrackSchemaId {
    return DataTrackSchemaId(
      FfiConverterString.read(buf),
      when (buf.getInt()) {
        1 -> SchemaEncodingVariant1
        2 -> SchemaEncodingVariant2
        3 -> SchemaEncodingVariant3
        4 -> SchemaEncodingVariant4
        5 -> SchemaEncodingVariant5
        6 -> SchemaEncodingVariant6
        7 -> SchemaEncodingVariant7
        8 -> SchemaEncodingVariant8
        9 -> {
          // Custom encoding: length-prefixed UTF-8 string
          val byteArr = ByteArray(buf.getInt())
          buf.get(byteArr)
          CustomSchemaEncoding(String(byteArr, Charsets.UTF_8))
        }
        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
      },
    )
  }

  /**
   * For a custom value "ab" this reserves 8 + 2*3 = 14 bytes, while write emits 4 + 4 + 2 = 10, so
   * the estimate can exceed the real size.
   */
  override fun allocationSize(value: DataTrackSchemaId) = (
      FfiConverterString.allocationSize(value.`name`) +
      when (val encoding: SchemaEncoding = value.`encoding`) {
        is SchemaEncodingVariant1,
        is SchemaEncodingVariant2,
        is SchemaEncodingVariant3,
        is SchemaEncodingVariant4,
        is SchemaEncodingVariant5,
        is SchemaEncodingVariant6,
        is SchemaEncodingVariant7,
        is SchemaEncodingVariant8 -> 4UL
        // tag, length prefix and at most 3 bytes per char
        is CustomSchemaEncoding -> 8UL + encoding.value.length.toULong() * 3UL
      }
  )

  override fun write(value: DataTrackSchemaId, buf: ByteBuffer) {
    FfiConverterString.write(value.`name`, buf)
    when (val encoding: SchemaEncoding = value.`encoding`) {
      is SchemaEncodingVariant1 -> buf.putInt(1)
      is SchemaEncodingVariant2 -> buf.putInt(2)
      is SchemaEncodingVariant3 -> buf.putInt(3)
      is SchemaEncodingVariant4 -> buf.putInt(4)
      is SchemaEncodingVariant5 -> buf.putInt(5)
      is SchemaEncodingVariant6 -> buf.putInt(6)
      is SchemaEncodingVariant7 -> buf.putInt(7)
      is SchemaEncodingVariant8 -> buf.putInt(8)
      is CustomSchemaEncoding -> {
        buf.putInt(9)
        // The encoder throws on malformed input, such as a lone surrogate, instead of
        // substituting; the returned buffer starts at position 0 with its limit equal to the
        // encoded byte count.
        val byteBuf = Charsets.UTF_8.newEncoder().run {
          onMalformedInput(CodingErrorAction.REPORT)
          encode(CharBuffer.wrap(encoding.value))
        }
        buf.putInt(byteBuf.limit())
        buf.put(byteBuf)
      }
    }
  }
}
