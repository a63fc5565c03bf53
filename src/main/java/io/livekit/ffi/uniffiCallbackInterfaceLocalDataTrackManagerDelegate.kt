/*
 * Routes calls from the Rust library to a Kotlin LocalDataTrackManagerDelegate. Each callback
 * resolves the delegate from its handle in
 * FfiConverterTypeLocalDataTrackManagerDelegate.handleMap, lifts the byte arguments, and invokes
 * the matching method. Any Exception is returned to Rust as status code 2 with a stack trace. The
 * vtable built here must be handed over by register before Rust calls in.
 */
package io.livekit.ffi

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceLocalDataTrackManagerDelegate {

    /**
     * The signal request arrives as a RustBuffer and is lifted to a ByteArray before the delegate
     * sees it.
     */
    internal object onSignalRequest: UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod0 {
        override fun callback(`uniffiHandle`: Long,`request`: RustBuffer.ByValue,uniffiOutReturn: Pointer,uniffiCallStatus: UniffiRustCallStatus,) {
            val uniffiObj = FfiConverterTypeLocalDataTrackManagerDelegate.handleMap.get(uniffiHandle)
            // Lifting inside the lambda puts conversion failures under the same catch as delegate
            // failures.
            val makeCall = { ->
                uniffiObj.`onSignalRequest`(
                    FfiConverterByteArray.lift(`request`),
                )
            }
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the unexpected error with its stack trace to the Rust side
                val err = try { e.stackTraceToString() } catch (ignored: Throwable) { "" }
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(err)
            }
        }
    }
    /**
     * packets is lifted through FfiConverterSequenceTypeBytes, so the delegate receives the whole
     * batch as a sequence of byte payloads in a single call.
     */
    internal object onPacketsAvailable: UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod1 {
        override fun callback(`uniffiHandle`: Long,`packets`: RustBuffer.ByValue,uniffiOutReturn: Pointer,uniffiCallStatus: UniffiRustCallStatus,) {
            val uniffiObj = FfiConverterTypeLocalDataTrackManagerDelegate.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`onPacketsAvailable`(
                    FfiConverterSequenceTypeBytes.lift(`packets`),
                )
            }
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the unexpected error with its stack trace to the Rust side
                val err = try { e.stackTraceToString() } catch (ignored: Throwable) { "" }
                // error_buf holds the stack trace lowered to a Rust string, and only Exception
                // subclasses reach this handler.
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(err)
            }
        }
    }

    /**
     * Removing the entry stops this handle from resolving to the delegate.
     */
    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeLocalDataTrackManagerDelegate.handleMap.remove(handle)
        }
    }

    internal object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            return FfiConverterTypeLocalDataTrackManagerDelegate.handleMap.clone(handle)
        }
    }

    /**
     * The positional order fills the slots as free, clone, onSignalRequest, then
     * onPacketsAvailable.
     */
    internal var vtable = UniffiVTableCallbackInterfaceLocalDataTrackManagerDelegate.UniffiByValue(
        uniffiFree,
        uniffiClone,
        onSignalRequest,
        onPacketsAvailable,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_livekit_ffi_fn_init_callback_vtable_localdatatrackmanagerdelegate(vtable)
    }
}
