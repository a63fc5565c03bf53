package uniffi.livekit_net

import com.sun.jna.Callback
import com.sun.jna.Structure
import handles.UniffiHandleMap
import kotlin.coroutines.resume
import livekit_net.HttpClient
import livekit_net.WsClient

internal const val UNIFFI_CALL_SUCCESS: Byte = 0
internal const val UNIFFI_CALL_ERROR: Byte = 1
internal const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

/**
 * Outcome of a call across the FFI: 0 success, 1 a declared error lowered in error_buf, 2 an
 * unexpected error or panic with its message (if any) in error_buf.
 */
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = UNIFFI_CALL_SUCCESS
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    class ByValue : UniffiRustCallStatus(), Structure.ByValue

    val isSuccess: Boolean get() = code == UNIFFI_CALL_SUCCESS
    val isError: Boolean get() = code == UNIFFI_CALL_ERROR
    val isPanic: Boolean get() = code == UNIFFI_CALL_UNEXPECTED_ERROR

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
            val callStatus = UniffiRustCallStatus.ByValue()
            callStatus.code = code
            callStatus.error_buf = errorBuf
            return callStatus
        }
    }
}

/**
 * Raised for failures the bindings or the core did not declare: panics and broken contracts.
 */
class InternalException(message: String) : kotlin.Exception(message)

/**
 * Turns the error buffer of a status with code 1 into the exception to throw.
 */
interface ErrorLift {
    fun liftError(value: RustBuffer.ByValue): Exception
}

interface UniffiRustCallStatusErrorHandler<E : Exception> : ErrorLift {
    fun handleError(error_buf: RustBuffer.ByValue): E

    override fun liftError(value: RustBuffer.ByValue): Exception = handleError(value)
}

fun RustBuffer.Companion.allocRustBuffer(size: ULong): RustBuffer.ByValue = RustBufferHelper.allocRustBuffer(size)

fun RustBuffer.Companion.freeRustBuffer(buf: RustBuffer.ByValue) = RustBufferHelper.freeRustBuffer(buf)

interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(data: Long, pollResult: Byte)
}

/**
 * The core calls this when a polled future can make progress; it resumes the waiting poll.
 */
internal object uniffiRustFutureContinuationCallbackImpl : UniffiRustFutureContinuationCallback {
    override fun callback(data: Long, pollResult: Byte) {
        UniffiHelpers.continuationHandleMap.remove(data).resume(pollResult)
    }
}

interface UniffiForeignFutureDroppedCallback : Callback {
    fun callback(handle: Long)
}

/**
 * The core calls this when it drops a future Kotlin runs for it; an unfinished job is cancelled.
 */
internal object uniffiForeignFutureDroppedCallbackImpl : UniffiForeignFutureDroppedCallback {
    override fun callback(handle: Long) {
        val job = UniffiHelpers.jobHandleMap.remove(handle)
        if (!job.isCompleted) {
            job.cancel()
        }
    }
}

interface UniffiForeignFutureCompleteRustBuffer : Callback {
    fun callback(callbackData: Long, result: UniffiForeignFutureResultRustBuffer.UniffiByValue)
}

interface UniffiForeignFutureCompleteVoid : Callback {
    fun callback(callbackData: Long, result: UniffiForeignFutureResultVoid.UniffiByValue)
}

interface UniffiCallbackInterfaceFree : Callback {
    fun callback(handle: Long)
}

interface UniffiCallbackInterfaceClone : Callback {
    fun callback(handle: Long): Long
}

interface UniffiCallbackInterfaceHttpClientMethod0 : Callback {
    fun callback(uniffiHandle: Long, method: RustBuffer.ByValue, url: RustBuffer.ByValue, headers: RustBuffer.ByValue, body: RustBuffer.ByValue, uniffiFutureCallback: UniffiForeignFutureCompleteRustBuffer, uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

interface UniffiCallbackInterfaceWsClientMethod0 : Callback {
    fun callback(uniffiHandle: Long, url: RustBuffer.ByValue, headers: RustBuffer.ByValue, onEvent: Long, uniffiFutureCallback: UniffiForeignFutureCompleteRustBuffer, uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

interface UniffiCallbackInterfaceWsConnectionMethod0 : Callback {
    fun callback(uniffiHandle: Long, frame: RustBuffer.ByValue, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

interface UniffiCallbackInterfaceWsConnectionMethod1 : Callback {
    fun callback(uniffiHandle: Long, uniffiFutureCallback: UniffiForeignFutureCompleteRustBuffer, uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

interface UniffiCallbackInterfaceWsConnectionMethod2 : Callback {
    fun callback(uniffiHandle: Long, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

// The Kotlin HttpClient and WsClient objects the core holds handles to
internal val HttpClientHandleMap = UniffiHandleMap<HttpClient>()
internal val WsClientHandleMap = UniffiHandleMap<WsClient>()

/**
 * Completes a WsClient.connect future with the lowered result and an empty call status.
 */
internal class WsReturnValueCallback(
    private val completer: UniffiForeignFutureCompleteRustBuffer,
    private val handle: Long,
) : (app.net.ffi.WsConnectResult) -> Unit {
    override fun invoke(result: app.net.ffi.WsConnectResult) {
        completer.callback(handle, UniffiForeignFutureResultRustBuffer.UniffiByValue(WsConnectResultConverter.lower(result), UniffiRustCallStatus.ByValue()))
    }
}

// Starts a Kotlin call the core awaits, reporting its result or its error through the callbacks
internal fun <T> ForeignFutureCoroutine(
    block: suspend () -> T,
    onSuccess: (T) -> Unit,
    onError: (UniffiRustCallStatus.ByValue) -> Unit,
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { foreignFutureCoroutine(block, onError, onSuccess) }

// The WsClient.connect call, lifting its arguments when it runs
internal fun WsConnectCoroutine(
    client: WsClient,
    url: RustBuffer.ByValue,
    headers: RustBuffer.ByValue,
    onEvent: Long,
): suspend () -> app.net.ffi.WsConnectResult = {
    client.connect(
        FfiConverterString.lift(url),
        StringPairListConverter.lift(headers),
        onEvent,
    )
}
