/*
 * Callbacks that take an untyped argument and either release a native future or check a result.
 * The free variants cast the argument to Number and pass its Long value to the matching native
 * free function. checkResult only casts to Unit. closeConnection pairs freeVoid with
 * checkResult, and receiveMessage uses freeBuffer.
 */
package app.net.ffi

import uniffi.livekit_net.UniffiLib

internal fun interface RustFutureFreeFunction : (Any) -> Unit {
    companion object {
        /**
         * A handle that is not a Number throws ClassCastException before the native call is
         * reached.
         */
        val freeBuffer: RustFutureFreeFunction =
            RustFutureFreeFunction { handle ->
                UniffiLib.ffi_livekit_net_rust_future_free_rust_buffer((handle as Number).toLong())
            }

        val freeVoid: RustFutureFreeFunction =
            RustFutureFreeFunction { handle ->
                UniffiLib.ffi_livekit_net_rust_future_free_void((handle as Number).toLong())
            }

        /**
         * Anything other than Unit throws ClassCastException; Unit passes through with no effect.
         */
        val checkResult: RustFutureFreeFunction =
            RustFutureFreeFunction { status ->
                status as Unit
            }
    }
}
