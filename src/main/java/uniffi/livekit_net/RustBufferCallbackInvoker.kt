/*
 * Completes a Rust foreign future as failed: the given call status is sent with an empty
 * RustBuffer as the value.
 */
package uniffi.livekit_net

class RustBufferCallbackInvoker(
    private val completer: UniffiForeignFutureCompleteRustBuffer,
    private val handle: Long,
) : (UniffiRustCallStatus.ByValue) -> Unit {
    override fun invoke(callStatus: UniffiRustCallStatus.ByValue) {
        completer.callback(handle, UniffiForeignFutureResultRustBuffer.UniffiByValue(RustBuffer.ByValue(), callStatus,))
    }
}
