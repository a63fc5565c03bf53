/*
 * Converts PublishException values to and from the bytes in a RustBuffer. read takes a 4-byte tag
 * that picks one of eight variants, then a 4-byte length and that many UTF-8 bytes as the message.
 * lift passes the whole RustBuffer to liftFromRustBuffer. write maps each variant back to its tag
 * number, 1 through 8.
 */
package uniffi.livekit_datatrack

import java.nio.ByteBuffer
import datatrack.PublishException

public object PublishExceptionConverter : FfiConverterRustBuffer<PublishException> {
    override fun lift(value: RustBuffer.ByValue): PublishException = liftFromRustBuffer(value)

    override fun read(buf: ByteBuffer): PublishException {
      // Read the UInt32 enum value on the wire
      return when(buf.getInt()) {
            // Each branch reads a length, fills an array of that size and decodes it as UTF-8. For
            // example, tag 1, then length 2, then the bytes of "ok" gives Variant1("ok") and moves
            // the buffer forward 10 bytes. A negative length throws from the array constructor,
            // and too few remaining bytes throw from get.
            1 -> PublishException.Variant1(ByteArray(buf.getInt()).let { buf.get(it); String(it, Charsets.UTF_8) })
            2 -> PublishException.Variant2(ByteArray(buf.getInt()).let { buf.get(it); String(it, Charsets.UTF_8) })
            3 -> PublishException.Variant3(ByteArray(buf.getInt()).let { buf.get(it); String(it, Charsets.UTF_8) })
            4 -> PublishException.Variant4(ByteArray(buf.getInt()).let { buf.get(it); String(it, Charsets.UTF_8) })
            5 -> PublishException.Variant5(ByteArray(buf.getInt()).let { buf.get(it); String(it, Charsets.UTF_8) })
            6 -> PublishException.Variant6(ByteArray(buf.getInt()).let { buf.get(it); String(it, Charsets.UTF_8) })
            7 -> PublishException.Variant7(ByteArray(buf.getInt()).let { buf.get(it); String(it, Charsets.UTF_8) })
            8 -> PublishException.Variant8(ByteArray(buf.getInt()).let { buf.get(it); String(it, Charsets.UTF_8) })
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    // Only the 4-byte variant tag is written, so that is all the space needed
    override fun allocationSize(value: PublishException): ULong = 4UL

    /**
     * The tags written here are the same numbers that read accepts, but the message text is not
     * written.
     */
    override fun write(value: PublishException, buf: ByteBuffer) {
        when(value) {
            is PublishException.Variant1 -> {
                buf.putInt(1)
            }
            is PublishException.Variant2 -> {
                buf.putInt(2)
            }
            is PublishException.Variant3 -> {
                buf.putInt(3)
            }
            is PublishException.Variant4 -> {
                buf.putInt(4)
            }
            is PublishException.Variant5 -> {
                buf.putInt(5)
            }
            is PublishException.Variant6 -> {
                buf.putInt(6)
            }
            is PublishException.Variant7 -> {
                buf.putInt(7)
            }
            is PublishException.Variant8 -> {
                buf.putInt(8)
            }
        }
    }
}
