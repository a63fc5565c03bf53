/*
 * Serves Rust's calls into a Kotlin WsConnection implementation. Each method callback looks up the
 * object by handle in FfiConverterTypeWsConnection.handleMap and runs the suspend call in a
 * GlobalScope coroutine. It reports success or failure through the completion callback Rust
 * supplied. Then it writes back a struct holding the job's jobHandleMap key. uniffiClone and
 * uniffiFree add and remove handles in that same map.
 */
package uniffi.livekit_net

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import transport.WsMessage

internal object uniffiCallbackInterfaceWsConnection {
    internal object send : UniffiCallbackInterfaceWsConnectionMethod0 {
        override fun callback(uniffiHandle: Long, frame: RustBuffer.ByValue, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct) {
            // The lookup happens on the calling thread, before any coroutine starts.
            val uniffiObj = FfiConverterTypeWsConnection.handleMap.get(uniffiHandle)
            // The frame is lifted inside the coroutine, so a bad buffer surfaces as an error
            // status rather than a throw from callback.
            val makeCall: suspend () -> Unit = {
                uniffiObj.send(ByteArrayConverter.lift(frame))
            }
            // VoidFutureSuccessCompleter reports an empty call status, so it serves as the success
            // reporter here. VoidFutureErrorCompleter forwards the status it is given and serves
            // errors.
            val uniffiHandleSuccess = VoidFutureSuccessCompleter(uniffiFutureCallback, uniffiCallbackData)
            val uniffiHandleError = VoidFutureErrorCompleter(uniffiFutureCallback, uniffiCallbackData)
            // Launch the call and hand its job handle back to Rust
            val job = GlobalScope.launch {
                try {
                    uniffiHandleSuccess(makeCall())
                } catch (e: Exception) {
                    // Any Exception is reported as UNIFFI_CALL_UNEXPECTED_ERROR with the
                    // exception's string form as the message, lowered into a Rust string buffer.
                    uniffiHandleError(UniffiRustCallStatus.create(UNIFFI_CALL_UNEXPECTED_ERROR, FfiConverterString.lower(e.toString())))
                }
            }
            // The coroutine is launched before this struct is filled in, so the job may already
            // have finished when Rust receives its key alongside
            // uniffiForeignFutureDroppedCallbackImpl.
            uniffiOutDroppedCallback.uniffiSetValue(UniffiForeignFutureDroppedCallbackStruct(
                UniffiHelpers.jobHandleMap.insert(job),
                uniffiForeignFutureDroppedCallbackImpl
            ))
        }
    }

    internal object recv : UniffiCallbackInterfaceWsConnectionMethod1 {
        override fun callback(uniffiHandle: Long, uniffiFutureCallback: UniffiForeignFutureCompleteRustBuffer, uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct) {
            val uniffiObj = FfiConverterTypeWsConnection.handleMap.get(uniffiHandle)
            val makeCall: suspend () -> WsMessage = {
                uniffiObj.recv()
            }
            // On success, the WsMessage is lowered into a RustBuffer and sent with a default call
            // status.
            val uniffiHandleSuccess = { result: WsMessage ->
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    UniffiForeignFutureResultRustBuffer.UniffiByValue(FfiConverterTypeWsMessage.lower(result), UniffiRustCallStatus.ByValue())
                )
            }
            // Failures carry an empty RustBuffer, because there is no value to return, next to the
            // error status.
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    UniffiForeignFutureResultRustBuffer.UniffiByValue(RustBuffer.ByValue(), callStatus)
                )
            }
            // Launch the call and hand its job handle back to Rust
            val job = GlobalScope.launch {
                try {
                    uniffiHandleSuccess(makeCall())
                } catch (e: Exception) {
                    uniffiHandleError(UniffiRustCallStatus.create(UNIFFI_CALL_UNEXPECTED_ERROR, FfiConverterString.lower(e.toString())))
                }
            }
            uniffiOutDroppedCallback.uniffiSetValue(UniffiForeignFutureDroppedCallbackStruct(
                UniffiHelpers.jobHandleMap.insert(job),
                uniffiForeignFutureDroppedCallbackImpl
            ))
        }
    }

    internal object closeConnection : UniffiCallbackInterfaceWsConnectionMethod2 {
        override fun callback(uniffiHandle: Long, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct) {
            val uniffiObj = FfiConverterTypeWsConnection.handleMap.get(uniffiHandle)
            val makeCall: suspend () -> Unit = {
                uniffiObj.closeConnection()
            }
            // Same result as VoidFutureSuccessCompleter, built inline: a default status is written
            // to native memory, then passed on.
            val uniffiHandleSuccess = { _: Unit ->
                val result = UniffiForeignFutureResultVoid.UniffiByValue(UniffiRustCallStatus.ByValue())
                result.write()
                uniffiFutureCallback.callback(uniffiCallbackData, result)
            }
            // The given status is forwarded unchanged inside a void result.
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(uniffiCallbackData, UniffiForeignFutureResultVoid.UniffiByValue(callStatus))
            }
            // Launch the call and hand its job handle back to Rust
            val job = GlobalScope.launch {
                try {
                    uniffiHandleSuccess(makeCall())
                } catch (e: Exception) {
                    uniffiHandleError(UniffiRustCallStatus.create(UNIFFI_CALL_UNEXPECTED_ERROR, FfiConverterString.lower(e.toString())))
                }
            }
            uniffiOutDroppedCallback.uniffiSetValue(UniffiForeignFutureDroppedCallbackStruct(
                UniffiHelpers.jobHandleMap.insert(job),
                uniffiForeignFutureDroppedCallbackImpl
            ))
        }
    }

    internal object uniffiClone : UniffiCallbackInterfaceClone {
        /**
         * Rust gets a second handle for the same object; each handle is released on its own
         * through uniffiFree.
         */
        override fun callback(handle: Long): Long = FfiConverterTypeWsConnection.handleMap.clone(handle)
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Only this handle's entry is dropped; other handles cloned from it stay in the map.
            FfiConverterTypeWsConnection.handleMap.remove(handle)
        }
    }
}
