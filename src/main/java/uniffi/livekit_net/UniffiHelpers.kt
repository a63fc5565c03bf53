/*
 * Holds the shared handle maps and the status checks used around calls into Rust. checkCallStatus
 * turns a returned call status into a thrown exception. pollRustFuture suspends on a Rust future
 * until it is ready, then completes it, checks the status and lifts the result, and frees the
 * future handle in a finally block.
 */
package uniffi.livekit_net

import handles.UniffiHandleMap
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

object UniffiHelpers {
    @JvmStatic
    internal val continuationHandleMap = UniffiHandleMap<CancellableContinuation<Byte>>()

    @JvmStatic
    internal val jobHandleMap = UniffiHandleMap<Job>()

    fun checkCallStatus(errorHandler: ErrorLift, status: UniffiRustCallStatus) {
        // Cases are tested in order. Success returns, and an error code is lifted by the supplied
        // ErrorLift. Any other code that is not a panic is unknown, and a panic with an empty
        // buffer has no message to read.
        when {
            status.isSuccess -> return
            status.isError -> throw errorHandler.liftError(status.error_buf)
            !status.isPanic -> throw InternalException("Unknown rust call status: ${status.code}")
            status.error_buf.len <= 0L -> throw InternalException("Rust panic")
            else -> {
                // The panic message is a UTF-8 string in the error buffer, which is freed afterwards
                val errorBuf = status.error_buf
                val message = try {
                    val bytes = ByteArray(errorBuf.len.toInt())
                    errorBuf.asByteBuffer()!!.get(bytes)
                    String(bytes, Charsets.UTF_8)
                } finally {
                    RustBufferHelper.freeRustBuffer(errorBuf)
                }
                throw InternalException(message)
            }
        }
    }

    // Suspending call to the rust future
    internal suspend inline fun <T, F> pollRustFuture(
        handle: Long,
        crossinline pollFunc: (Long, UniffiRustFutureContinuationCallback, Long) -> Unit,
        crossinline completeFunc: (Long, UniffiRustCallStatus) ->  F,
        crossinline freeFunc: (Long) -> Unit,
        crossinline liftFunc: (F) -> T,
        errorHandler: ErrorLift,
    ): T {
        try {
            do {
                // Each poll stores a new continuation in continuationHandleMap and passes its
                // handle as callback data. A resumed value of 0 ends the loop, and any other value
                // polls again.
                val result = suspendCancellableCoroutine<Byte> { cont ->
                    pollFunc(
                        handle,
                        uniffiRustFutureContinuationCallbackImpl,
                        continuationHandleMap.insert(cont)
                    )
                }
            } while (result != 0.toByte())

            val status = UniffiRustCallStatus()
            val returnValue = completeFunc(handle, status)
            checkCallStatus(errorHandler, status)
            return liftFunc(returnValue)
        } finally {
            freeFunc(handle)
        }
    }
}
