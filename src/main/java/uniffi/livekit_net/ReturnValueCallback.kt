/*
 * Reports a successful ReturnValue to Rust, lowered into a RustBuffer, completing the future with
 * this handle.
 */
package uniffi.livekit_net

import http.ReturnValue

class ReturnValueCallback(
    private val completer: UniffiForeignFutureCompleteRustBuffer,
    private val handle: Long,
) : (ReturnValue) -> Unit {
    override fun invoke(returnValue: ReturnValue) {
        // write() copies the JNA fields to native memory before the callback reads them.
        completer.callback(handle, UniffiForeignFutureResultRustBuffer.UniffiByValue(FfiConverterUtils.lowerIntoRustBuffer(ReturnValueConverter, returnValue), UniffiRustCallStatus.ByValue()).also { it.write() })
    }
}
