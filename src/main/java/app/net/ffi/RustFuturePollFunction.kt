/*
 * Named adapters that let Kotlin code hand a native future handle, a continuation callback and a
 * data word to the native poll entry points. Each instance forwards its three arguments unchanged
 * to either the rust_buffer or the void poll function. Callers pick the variant that matches the
 * future's result type: closeConnection uses pollVoid and receiveMessage uses pollBuffer.
 */
package app.net.ffi

import uniffi.livekit_net.UniffiLib
import uniffi.livekit_net.UniffiRustFutureContinuationCallback

internal fun interface RustFuturePollFunction : (Long, UniffiRustFutureContinuationCallback, Long) -> Unit {
    companion object {
        /**
         * Buffer-result futures go to the rust_buffer poll entry point.
         */
        val pollBuffer: RustFuturePollFunction =
            RustFuturePollFunction { handle, callback, data ->
                UniffiLib.ffi_livekit_net_rust_future_poll_rust_buffer(handle, callback, data)
            }

        /**
         * Void futures go to the void poll entry point, as in closeConnection.
         */
        val pollVoid: RustFuturePollFunction =
            RustFuturePollFunction { handle, callback, data ->
                UniffiLib.ffi_livekit_net_rust_future_poll_void(handle, callback, data)
            }
    }
}
