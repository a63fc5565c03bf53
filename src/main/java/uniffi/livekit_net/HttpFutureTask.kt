/*
 * Runs a suspending call and reports its outcome to the two completers. A result goes to the
 * success completer. A UniffiException is lowered and sent with UNIFFI_CALL_ERROR. Any other
 * Exception is sent with UNIFFI_CALL_UNEXPECTED_ERROR and carries its string form.
 */
package uniffi.livekit_net

import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import livekit_net.UniffiException

// Runs the call and hands its result or its failure to the completers
internal suspend fun<T> httpFutureTask(block: suspend () -> T, errorCallback: FutureErrorCompleter, successCallback: FutureSuccessCompleter) {
    val returnValue = try {
        block()
    } catch (e: Exception) {
        if (e is UniffiException) {
            val arr = FfiConverterUtils.lowerIntoRustBuffer(UniffiExceptionConverter, e)
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = arr
            errorCallback(callStatus)
        } else {
            // Other exceptions are sent as their UTF-8 encoded description
            val byteBuf = Charsets.UTF_8.newEncoder().run {
                onMalformedInput(CodingErrorAction.REPORT)
                encode(CharBuffer.wrap(e.toString()))
            }
            // The encoder's limit is the count of encoded bytes, so the buffer is sized to hold
            // exactly the message the put below copies.
            val arr = RustBufferHelper.allocRustBuffer(byteBuf.limit().toULong())
            arr.asByteBuffer()!!.put(byteBuf)
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = arr
            errorCallback(callStatus)
        }
        // Returning here keeps a failed call from also reaching the success completer.
        return
    }
    successCallback(returnValue)
}
