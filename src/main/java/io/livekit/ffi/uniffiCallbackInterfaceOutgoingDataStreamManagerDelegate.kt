/*
 * Lets Rust call a Kotlin OutgoingDataStreamManagerDelegate through a vtable of three callbacks.
 * Rust holds Long handles into FfiConverterTypeOutgoingDataStreamManagerDelegate.handleMap, and
 * the clone and free callbacks manage those entries. onPacketsAvailable looks up the object,
 * converts the packet buffer into a byte-array sequence and runs the suspend method in a
 * coroutine. The result comes back through the future callback, tagged with uniffiCallbackData.
 * register must hand the vtable to the library before Rust can invoke any of this.
 */
package io.livekit.ffi

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("ClassName")
internal object uniffiCallbackInterfaceOutgoingDataStreamManagerDelegate {
    internal object onPacketsAvailable : UniffiCallbackInterfaceOutgoingDataStreamManagerDelegateMethod0 {
        override fun callback(`handle`: Long, `packets`: RustBuffer.ByValue, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct) {
            // The delegate is looked up on the calling thread before any coroutine starts, and the
            // suspend lambda only captures it.
            val uniffiObj = FfiConverterTypeOutgoingDataStreamManagerDelegate.handleMap.get(handle)
            val makeCall = suspend {
                uniffiObj.`onPacketsAvailable`(
                    FfiConverterSequenceTypeBytes.lift(`packets`),
                )
            }

            // Success reports a default call status, and write() copies the struct fields to
            // native memory before the struct is passed by value.
            val uniffiHandleSuccess = { _: Unit ->
                val uniffiResult = UniffiForeignFutureResultVoid.UniffiByValue(UniffiRustCallStatus.ByValue())
                uniffiResult.write()
                uniffiFutureCallback.callback(uniffiCallbackData, uniffiResult)
            }
            val uniffiHandleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(uniffiCallbackData, UniffiForeignFutureResultVoid.UniffiByValue(callStatus))
            }
            // Runs the delegate call asynchronously and reports its outcome back to Rust:
            // status 1 for a PacketDeliveryException, status 2 for any other exception.
            val uniffiForeignFuture = GlobalScope.launch {
                val result = try {
                    makeCall()
                } catch (cause: Exception) {
                    when {
                        cause is PacketDeliveryException -> uniffiHandleError(UniffiRustCallStatus.create(
                            UNIFFI_CALL_ERROR,
                            FfiConverterTypePacketDeliveryError.lower(cause)
                        ))

                        else -> uniffiHandleError(UniffiRustCallStatus.create(
                            UNIFFI_CALL_UNEXPECTED_ERROR,
                            FfiConverterString.lower(cause.toString())
                        ))
                    }
                    // Returning here means the success path is not also run, so each call reports
                    // exactly one outcome.
                    return@launch
                }
                uniffiHandleSuccess(result)
            }
            // The launched job is stored in a map, and its handle goes back to Rust through the
            // out-parameter together with the dropped callback, while this method returns at once.
            uniffiForeignFutureHandleMap.insert(uniffiForeignFuture).let { handle ->
                val foreignFuture = UniffiForeignFutureDroppedCallbackStruct(
                    handle,
                    uniffiForeignFutureDroppedCallbackImpl,
                )
                uniffiOutDroppedCallback.uniffiSetValue(foreignFuture)
            }
        }
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(`handle`: Long) {
            // This releases the entry for a single handle, including any handle created by
            // uniffiClone.
            FfiConverterTypeOutgoingDataStreamManagerDelegate.handleMap.remove(handle)
        }
    }

    internal object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(`handle`: Long): Long {
            return FfiConverterTypeOutgoingDataStreamManagerDelegate.handleMap.clone(handle)
        }
    }

    /**
     * The vtable is kept in a field so these callback objects stay strongly referenced while
     * native code may call them.
     */
    internal var vtable = UniffiVTableCallbackInterfaceOutgoingDataStreamManagerDelegate.UniffiByValue(
        uniffiFree,
        uniffiClone,
        onPacketsAvailable,
    )

    internal fun register(lib: UniffiLib) {
        lib.uniffi_livekit_ffi_fn_init_callback_vtable_outgoingdatastreammanagerdelegate(vtable)
    }
}
