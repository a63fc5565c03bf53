/*
 * Runs a suspending call with no result and reports its outcome. Completion goes to the void
 * success completer. A UniffiException is lowered through UniffiExceptionConverter and sent with
 * UNIFFI_CALL_ERROR. Any other Exception is sent with UNIFFI_CALL_UNEXPECTED_ERROR and carries its
 * string form.
 */
package uniffi.livekit_net

import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import livekit_net.UniffiException

// Runs the call and hands its result or its failure to the completers
internal suspend fun wsFutureTask(block: suspend () -> Unit, errorCallback: VoidFutureErrorCompleter, successCallback: VoidFutureSuccessCompleter) {
    val returnValue = try {
        block()
    } catch (e: Exception) {
        if (e is UniffiException) {
            val rustArray = FfiConverterUtils.lowerIntoRustBuffer(UniffiExceptionConverter, e)
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = rustArray
            errorCallback(callStatus)
        } else {
            // Other exceptions are sent as their UTF-8 encoded description
            val byteBuf = Charsets.UTF_8.newEncoder().run {
                onMalformedInput(CodingErrorAction.REPORT)
                encode(CharBuffer.wrap(e.toString()))
            }
            // The buffer is sized by the encoder's limit, which counts the encoded bytes, so the
            // put copies exactly that many bytes into it.
            val rustArray = RustBufferHelper.allocRustBuffer(byteBuf.limit().toULong())
            rustArray.asByteBuffer()!!.put(byteBuf)
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = rustArray
            errorCallback(callStatus)
        }
        // Returning here keeps a failed call from also reaching the success completer.
        return
    }
    successCallback(returnValue)
}
