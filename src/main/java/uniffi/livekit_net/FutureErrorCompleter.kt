package uniffi.livekit_net

// Completes the foreign future with an empty return value and the given call status
internal class FutureErrorCompleter(
    private val callback: UniffiForeignFutureCompleteRustBuffer,
    private val handle: Long
) : (UniffiRustCallStatus.ByValue) -> Unit {
    override operator fun invoke(callStatus: UniffiRustCallStatus.ByValue) {
        // An empty buffer fills the value slot, and the failure travels only in callStatus.
        val returnValue = UniffiForeignFutureResultRustBuffer.UniffiByValue(
            RustBuffer.ByValue(),
            callStatus
        )
        callback.callback(handle, returnValue)
    }
}
