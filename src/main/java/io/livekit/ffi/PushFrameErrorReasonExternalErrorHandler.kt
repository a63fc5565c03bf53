/*
 * Turns the error buffer from a failed Rust call into a PushFrameErrorReason, using the datatrack
 * bindings' converter.
 */
package io.livekit.ffi

import datatrack.PushFrameErrorReason

object PushFrameErrorReasonExternalErrorHandler: UniffiRustCallStatusErrorHandler<PushFrameErrorReason> {
    override fun lift(error_buf: RustBuffer.ByValue): PushFrameErrorReason {
        // Copy the buffer into the RustBuffer type of the datatrack bindings
        val converted = uniffi.livekit_datatrack.RustBuffer.ByValue()
        // Only the fields are copied, so both structs point at the same native data.
        converted.capacity = error_buf.capacity
        converted.len = error_buf.len
        converted.data = error_buf.data
        return uniffi.livekit_datatrack.PushFrameErrorReasonConverter.lift(converted)
    }
}
