/*
 * Adapters that forward a native future handle and a call status to the native void completion
 * function. Both instances make the same call. closeConnection passes completeVoid0 as the
 * completion step of its void future.
 */
package app.net.ffi

import uniffi.livekit_net.UniffiLib
import uniffi.livekit_net.UniffiRustCallStatus

internal fun interface RustFutureCompleteFunction : (Long, UniffiRustCallStatus) -> Unit {
    companion object {
        val completeVoid0: RustFutureCompleteFunction =
            RustFutureCompleteFunction { handle, status ->
                UniffiLib.ffi_livekit_net_rust_future_complete_void(handle, status)
            }

        val completeVoid1: RustFutureCompleteFunction =
            RustFutureCompleteFunction { handle, status ->
                UniffiLib.ffi_livekit_net_rust_future_complete_void(handle, status)
            }
    }
}
