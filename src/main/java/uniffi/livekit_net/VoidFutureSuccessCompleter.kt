/*
 * Reports a finished void foreign future to Rust by passing a result with a freshly built default
 * call status, plus the stored callback data, to the completion callback.
 */
package uniffi.livekit_net

internal class VoidFutureSuccessCompleter(private val completion: UniffiForeignFutureCompleteVoid, private val callbackData: Long) : (Unit) -> Unit {
    override operator fun invoke(value: Unit) {
        // Report the result with an empty call status
        val result = UniffiForeignFutureResultVoid.UniffiByValue(UniffiRustCallStatus.ByValue())
        // write() copies the struct's fields into its native memory before the callback reads
        // them.
        result.write()
        completion.callback(callbackData, result)
    }
}
