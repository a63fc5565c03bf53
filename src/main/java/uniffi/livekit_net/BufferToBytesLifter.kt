/*
 * Function object that lifts a RustBuffer into a ByteArray via RawBytesConverter.
 */
package uniffi.livekit_net

object BufferToBytesLifter : (RustBuffer.ByValue) -> ByteArray {
    override fun invoke(value: RustBuffer.ByValue): ByteArray =
        FfiConverterUtils.lift(RawBytesConverter, value)
}
