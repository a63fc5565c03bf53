/*
 * Adapter that forwards a native future handle and a call status to the native void completion
 * function. closeConnection passes completeVoid as the completion step of its void future.
 */
package app.net.ffi

import uniffi.livekit_net.UniffiLib
import uniffi.livekit_net.UniffiRustCallStatus

internal fun interface RustFutureCompleteFunction : (Long, UniffiRustCallStatus) -> Unit {
    companion object {
        val completeVoid: RustFutureCompleteFunction =
            RustFutureCompleteFunction { handle, status ->
                UniffiLib.ffi_livekit_net_rust_future_complete_void(handle, status)
            }
    }
}
