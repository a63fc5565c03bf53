/*
 * Completes the core future of a handle, returning its RustBuffer result as an untyped value.
 */
package uniffi.livekit_net

internal object RustFutureCompleteUntypedBufferFn : (Long, UniffiRustCallStatus) -> Any? {
    override operator fun invoke(handle: Long, status: UniffiRustCallStatus) =
        UniffiLib.ffi_livekit_net_rust_future_complete_rust_buffer(handle, status)
}
