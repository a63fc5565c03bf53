package uniffi.livekit_net

// Completes the foreign future with the lowered byte array and an empty call status
internal class FutureSuccessCompleter(
    private val callback: UniffiForeignFutureCompleteRustBuffer,
    private val handle: Long
) : (Any?) -> Unit {
    override operator fun invoke(result: Any?) {
        // Any result other than a non-null ByteArray fails here with a ClassCastException.
        val serializedData = FfiConverterUtils.lowerIntoRustBuffer(RawBytesConverter, result as ByteArray)
        val returnValue = UniffiForeignFutureResultRustBuffer.UniffiByValue(
            serializedData,
            UniffiRustCallStatus.ByValue()
        )
        // Copies the struct fields into native memory before handing the struct across.
        returnValue.write()
        callback.callback(handle, returnValue)
    }
}
