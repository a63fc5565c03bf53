package uniffi.livekit_datatrack

import java.nio.ByteBuffer
import datatrack.PushFrameErrorReason

/**
 * Same layout as PublishExceptionConverter, but with only two variants: tag 1 is Variant1, tag 2 is
 * Variant2, and any other tag throws.
 */
public object PushFrameErrorReasonConverter : FfiConverterRustBuffer<PushFrameErrorReason> {
    override fun lift(value: RustBuffer.ByValue): PushFrameErrorReason = liftFromRustBuffer(value)

    override fun read(buf: ByteBuffer): PushFrameErrorReason {
      // Read the UInt32 enum value on the wire
      return when(buf.getInt()) {
            // The message is a 4-byte length followed by that many UTF-8 bytes.
            1 -> PushFrameErrorReason.Variant1(ByteArray(buf.getInt()).let { buf.get(it); String(it, Charsets.UTF_8) })
            2 -> PushFrameErrorReason.Variant2(ByteArray(buf.getInt()).let { buf.get(it); String(it, Charsets.UTF_8) })
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    // Only the 4-byte variant tag is written, so that is all the space needed
    override fun allocationSize(value: PushFrameErrorReason): ULong = 4UL

    /**
     * Tags written here must match the ones read() expects.
     */
    override fun write(value: PushFrameErrorReason, buf: ByteBuffer) {
        when(value) {
            is PushFrameErrorReason.Variant1 -> {
                buf.putInt(1)
            }
            is PushFrameErrorReason.Variant2 -> {
                buf.putInt(2)
            }
        }
    }
}
