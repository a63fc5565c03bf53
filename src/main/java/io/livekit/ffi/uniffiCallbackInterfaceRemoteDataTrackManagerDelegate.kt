/*
 * Gives Rust a table of Kotlin callbacks so native code can call into a Kotlin
 * RemoteDataTrackManagerDelegate implementation. register must hand the vtable to the library
 * before Rust can invoke any of it. Each method callback resolves its handle through the
 * converter's handleMap, lifts the native arguments into Kotlin types, calls the delegate and
 * turns any exception into an unexpected-error call status. The clone and free entries act on that
 * same handleMap, so Rust decides how long each handle stays valid.
 */
package io.livekit.ffi

import com.sun.jna.Pointer

// Callback Interface Implementation for RemoteDataTrackManagerDelegate
internal object uniffiCallbackInterfaceRemoteDataTrackManagerDelegate {
    /**
     * Arguments are passed by position, so their order must match the field order of the vtable
     * structure: free, clone, then the three methods.
     */
    internal var vtable = UniffiVTableCallbackInterfaceRemoteDataTrackManagerDelegate.UniffiByValue(
        uniffiFree,
        uniffiClone,
        onSignalRequest,
        onTrackPublished,
        onTrackUnpublished,
    )

    internal fun register(lib: UniffiLib) {
        // Until this runs, the native side has no pointers to any callback in this object.
        lib.uniffi_livekit_ffi_fn_init_callback_vtable_remotedatatrackmanagerdelegate(vtable)
    }

    object onSignalRequest : UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `request`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The handle is a Long key into the converter's handleMap; get maps it back to the
            // Kotlin delegate.
            val uniffiObj = FfiConverterTypeRemoteDataTrackManagerDelegate.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.onSignalRequest(
                        FfiConverterByteArray.lift(`request`),
                )
                Unit
            }
            // The delegate methods return Unit, so nothing is written to uniffiOutReturn.
            val writeReturn = { _: Unit -> Unit }
            // Only Exception subclasses are caught here; anything else thrown propagates out of
            // the callback.
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                // If building the stack trace fails, an empty string is sent, so reporting the
                // error cannot throw again.
                val err = try { e.stackTraceToString() } catch (ignored: Throwable) { "" }
                // Unexpected error: report the stack trace back to Rust
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(err)
            }
        }
    }

    object onTrackPublished : UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            `track`: Long,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeRemoteDataTrackManagerDelegate.handleMap.get(uniffiHandle)
            // The track argument arrives as a Long and FfiConverterTypeRemoteDataTrack.lift turns
            // it into a RemoteDataTrack.
            val makeCall = { ->
                uniffiObj.onTrackPublished(
                        FfiConverterTypeRemoteDataTrack.lift(`track`),
                )
                Unit
            }
            val writeReturn = { _: Unit -> Unit }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                val err = try { e.stackTraceToString() } catch (ignored: Throwable) { "" }
                // Unexpected error: report the stack trace back to Rust
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(err)
            }
        }
    }

    object onTrackUnpublished : UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod2 {
        override fun callback(
            `uniffiHandle`: Long,
            `sid`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeRemoteDataTrackManagerDelegate.handleMap.get(uniffiHandle)
            // The sid arrives as a RustBuffer and is lifted into a Kotlin String.
            val makeCall = { ->
                uniffiObj.onTrackUnpublished(
                        FfiConverterString.lift(`sid`),
                )
                Unit
            }
            val writeReturn = { _: Unit -> Unit }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                val err = try { e.stackTraceToString() } catch (ignored: Throwable) { "" }
                // Unexpected error: report the stack trace back to Rust
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(err)
            }
        }
    }

    // The callback to be called by the scaffolding
    // when a foreign handle is cloned
    object uniffiClone : UniffiCallbackInterfaceClone {
        @Throws(InternalException::class)
        override fun callback(handle: Long) : Long {
            // Returns the handle Rust will use for its new copy, taken from the same handleMap.
            return FfiConverterTypeRemoteDataTrackManagerDelegate.handleMap.clone(handle)
        }
    }

    // The callback to be called by the scaffolding
    // when a foreign handle is freed
    //
    // Definition: `void (*UniffiCallbackInterfaceFree)(uint64_t);`
    object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Drops this handle's entry from the handleMap, so a later get with the same handle no
            // longer resolves through it.
            FfiConverterTypeRemoteDataTrackManagerDelegate.handleMap.remove(handle)
        }
    }
}
