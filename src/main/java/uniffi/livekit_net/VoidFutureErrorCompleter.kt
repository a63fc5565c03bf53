/*
 * Reports a failed void foreign future to Rust. The call status it is given is wrapped in a void
 * result and passed, with the stored callback data, to the completion callback.
 */
package uniffi.livekit_net

internal class VoidFutureErrorCompleter(private val completion: UniffiForeignFutureCompleteVoid, private val callbackData: Long) : (UniffiRustCallStatus.ByValue) -> Unit {
    override operator fun invoke(callStatus: UniffiRustCallStatus.ByValue) {
        val result = UniffiForeignFutureResultVoid.UniffiByValue(callStatus)
        completion.callback(callbackData, result)
    }
}
