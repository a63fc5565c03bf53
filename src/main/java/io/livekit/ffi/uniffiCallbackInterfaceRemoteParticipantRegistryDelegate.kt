/*
 * Lets native code call a Kotlin implementation of the remote participant registry delegate
 * through a table of callback objects. The native side holds only a Long handle, and every
 * callback resolves it through the shared handleMap in
 * FfiConverterTypeRemoteParticipantRegistryDelegate. Each method callback turns native arguments
 * into Kotlin values, calls the delegate, and writes the lowered result into an out-parameter. A
 * thrown exception instead sets the unexpected-error code and carries its stack trace back. The
 * native library sees none of this until register hands it the vtable.
 */
package io.livekit.ffi

import com.sun.jna.ptr.IntByReference

internal object uniffiCallbackInterfaceRemoteParticipantRegistryDelegate {
  /**
   * Removes the handle's entry from the same map the method callbacks read, so a handle used after
   * this no longer resolves through it.
   */
  internal object uniffiFree: UniffiCallbackInterfaceFree {
    override fun callback(handle: Long) {
      FfiConverterTypeRemoteParticipantRegistryDelegate.handleMap.remove(handle)
    }
  }

  internal object uniffiClone: UniffiCallbackInterfaceClone {
    /**
     * Gives the native side an extra handle from handleMap.clone for the same delegate object.
     */
    @Throws(InternalException::class)override fun callback(handle: Long): Long {
      return FfiConverterTypeRemoteParticipantRegistryDelegate.handleMap.clone(handle)
    }
  }

  internal object remoteClientProtocol: UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod0 {
    override fun callback(`handle`: Long,`identity`: RustBuffer.ByValue,
      uniffiOutReturn: IntByReference,
      uniffiCallStatus: UniffiRustCallStatus,
    ) {
      val uniffiObj = FfiConverterTypeRemoteParticipantRegistryDelegate.handleMap.get(handle)
      // The call sits in a lambda so that both the delegate method and the result lowering run
      // inside the try below.
      val makeCall = { ->
          uniffiObj.remoteClientProtocol(
              FfiConverterString.lift(`identity`),
          )
      }
      // On success only the IntByReference out-value is set, and the call status is left
      // unchanged.
      val writeReturn = { value: Int -> uniffiOutReturn.setValue(FfiConverterInt.lower(value)) }
      try {
          writeReturn(makeCall())
      } catch (e: Exception) {
          // Formatting the stack trace is guarded too, so an exception there still sends the error
          // code, with an empty message.
          val err = try { e.stackTraceToString() } catch (t: Throwable) { "" }
          // 2: unexpected error, the message goes back in error_buf
          uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
          uniffiCallStatus.error_buf = FfiConverterString.lower(err)
      }
    }
  }
  internal object remoteIdentities: UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod2 {
    override fun callback(`handle`: Long,
      uniffiOutReturn: RustBuffer,
      uniffiCallStatus: UniffiRustCallStatus,
    ) {
      val uniffiObj = FfiConverterTypeRemoteParticipantRegistryDelegate.handleMap.get(handle)
      val makeCall = { ->
          uniffiObj.remoteIdentities(
          )
      }
      val writeReturn = { value: List<String> -> uniffiOutReturn.setValue(FfiConverterSequenceString.lower(value)) }
      try {
          writeReturn(makeCall())
      } catch (e: Exception) {
          val err = try { e.stackTraceToString() } catch (t: Throwable) { "" }
          // 2: unexpected error, the message goes back in error_buf
          uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
          uniffiCallStatus.error_buf = FfiConverterString.lower(err)
      }
    }
  }
  internal object remoteCapabilities: UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod1 {
    override fun callback(`handle`: Long,`identity`: RustBuffer.ByValue,
      uniffiOutReturn: RustBuffer,
      uniffiCallStatus: UniffiRustCallStatus,
    ) {
      val uniffiObj = FfiConverterTypeRemoteParticipantRegistryDelegate.handleMap.get(handle)
      val makeCall = { ->
          uniffiObj.remoteCapabilities(
              FfiConverterString.lift(`identity`),
          )
      }
      val writeReturn = { value: List<ClientCapability> -> uniffiOutReturn.setValue(FfiConverterSequenceTypeClientCapability.lower(value)) }
      try {
          writeReturn(makeCall())
      } catch (e: Exception) {
          val err = try { e.stackTraceToString() } catch (t: Throwable) { "" }
          // 2: unexpected error, the message goes back in error_buf
          uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
          uniffiCallStatus.error_buf = FfiConverterString.lower(err)
      }
    }
  }

  /**
   * Positions follow the interface method numbers Method0, Method1, Method2, so remoteCapabilities
   * comes before remoteIdentities here. Swapping them would send native calls to the wrong
   * callback.
   */
  internal var vtable = UniffiVTableCallbackInterfaceRemoteParticipantRegistryDelegate.UniffiByValue(
    uniffiFree,
    uniffiClone,
      remoteClientProtocol,
      remoteCapabilities,
      remoteIdentities,
  )

  /**
   * This must run before native code invokes any callback in this object.
   */
  internal fun register(lib: UniffiLib) {
      lib.uniffi_livekit_ffi_fn_init_callback_vtable_remoteparticipantregistrydelegate(vtable)
  }
}
