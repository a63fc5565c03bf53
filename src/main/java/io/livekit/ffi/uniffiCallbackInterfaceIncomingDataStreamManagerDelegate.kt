/*
 * Routes calls from the Rust library to a Kotlin IncomingDataStreamManagerDelegate. Each method
 * callback looks up the delegate by handle in
 * FfiConverterTypeIncomingDataStreamManagerDelegate.handleMap, lifts the raw arguments into Kotlin
 * values, calls the matching method, and reports any Exception through the call status. The free
 * and clone callbacks maintain the same handle map. All five callbacks go into one vtable, which
 * register passes to the library before Rust can invoke them.
 */
package io.livekit.ffi

import com.sun.jna.Pointer

internal object uniffiCallbackInterfaceIncomingDataStreamManagerDelegate {

    /**
     * The reader arrives as a Long handle and is lifted to a ByteStreamReader, and the sender
     * identity arrives as a RustBuffer and is lifted to a String.
     */
    internal object onByteStreamOpened: UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod0 {
        override fun callback(`uniffiHandle`: Long,`reader`: Long,`identity`: RustBuffer.ByValue,uniffiOutReturn: Pointer,uniffiCallStatus: UniffiRustCallStatus,) {
            val uniffiObj = FfiConverterTypeIncomingDataStreamManagerDelegate.handleMap.get(uniffiHandle)
            // Lifting happens inside this lambda, so a failure while converting reader or identity
            // is caught by the same handler as a failure in the delegate.
            val makeCall = { ->
                uniffiObj.`onByteStreamOpened`(
                    FfiConverterTypeByteStreamReader.lift(`reader`),
                    FfiConverterString.lift(`identity`),
                )
            }
            // The delegate methods return Unit, so nothing is ever written to uniffiOutReturn.
            val writeReturn = { _: Unit -> }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // Report the unexpected error with its stack trace to the Rust side
                val err = try { e.stackTraceToString() } catch (ignored: Throwable) { "" }
                // Only Exception is caught here; the status code becomes 2 and error_buf carries
                // the stack trace lowered to a Rust string, which is how the Rust caller sees the
                // failure.
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(err)
            }
        }
    }
    /**
     * Same flow as onByteStreamOpened, except the reader handle is lifted to a TextStreamReader.
     */
    internal object onTextStreamOpened: UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod1 {
        override fun callback(`uniffiHandle`: Long,`reader`: Long,`identity`: RustBuffer.ByValue,uniffiOutReturn: Pointer,uniffiCallStatus: UniffiRustCallStatus,) {
            val uniffiObj = FfiConverterTypeIncomingDataStreamManagerDelegate.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`onTextStreamOpened`(
                    FfiConverterTypeTextStreamReader.lift(`reader`),
                    FfiConverterString.lift(`identity`),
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
     * streamId and identity both arrive as RustBuffers and are lifted to Strings, so no reader
     * object is created.
     */
    internal object onStreamClosed: UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod2 {
        override fun callback(`uniffiHandle`: Long,`streamId`: RustBuffer.ByValue,`identity`: RustBuffer.ByValue,uniffiOutReturn: Pointer,uniffiCallStatus: UniffiRustCallStatus,) {
            val uniffiObj = FfiConverterTypeIncomingDataStreamManagerDelegate.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`onStreamClosed`(
                    FfiConverterString.lift(`streamId`),
                    FfiConverterString.lift(`identity`),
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
     * Rust calls this when it releases a handle; after removal, that handle no longer resolves to
     * a delegate in handleMap.
     */
    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeIncomingDataStreamManagerDelegate.handleMap.remove(handle)
        }
    }

    internal object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            return FfiConverterTypeIncomingDataStreamManagerDelegate.handleMap.clone(handle)
        }
    }

    /**
     * The arguments are positional, so their order decides which callback fills each vtable slot:
     * free, then clone, then the three methods.
     */
    internal var vtable = UniffiVTableCallbackInterfaceIncomingDataStreamManagerDelegate.UniffiByValue(
        uniffiFree,
        uniffiClone,
        onByteStreamOpened,
        onTextStreamOpened,
        onStreamClosed,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_livekit_ffi_fn_init_callback_vtable_incomingdatastreammanagerdelegate(vtable)
    }
}
