/*
 * Bridges a suspending Kotlin call to a Rust foreign future. The value block returns goes to
 * onSuccess. A thrown Exception is instead packed into a UniffiRustCallStatus and handed to
 * onError. Errors that are not Exceptions are not caught and propagate.
 */
package uniffi.livekit_net

import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import http.InternalException

// Runs the call and reports its result, or the error it threw, back to Rust.
internal suspend inline fun <T> foreignFutureCoroutine(
    noinline block: suspend () -> T,
    noinline onError: (status: UniffiRustCallStatus.ByValue) -> Unit,
    noinline onSuccess: (result: T) -> Unit
) {


    val result = try {
        block()
    } catch (e: Exception) {
        // An InternalException is serialized by its converter and reported as an expected call
        // error.
        if (e is InternalException) {
            val errorBuf = FfiConverterUtils.lowerIntoRustBuffer(InternalExceptionConverter, e)
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = errorBuf
            onError(callStatus)
        } else {
            // Any other exception becomes its toString text, UTF-8 encoded with no length prefix.
            // A malformed message makes encode throw out of this handler.
            val message = e.toString()
            val encoder = Charsets.UTF_8.newEncoder()
            encoder.onMalformedInput(CodingErrorAction.REPORT)
            val utf8Buffer = encoder.encode(CharBuffer.wrap(message))
            // Sized to exactly the encoded byte count.
            val errorBuf = RustBuffer.allocRustBuffer((utf8Buffer.limit()).toULong())
            errorBuf.asByteBuffer()!!.put(utf8Buffer)
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = errorBuf
            onError(callStatus)
        }
        // Returning here keeps onSuccess from running after a failure.
        return
    }
    onSuccess(result)
}
