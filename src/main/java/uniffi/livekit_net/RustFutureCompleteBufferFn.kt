package uniffi.livekit_net

// Completes a Rust future whose result is a RustBuffer.
object RustFutureCompleteBufferFn : (Long, UniffiRustCallStatus) -> RustBuffer.ByValue {
    /**
     * Takes the future's handle; any error is reported through the passed call status.
     */
    override fun invoke(future: Long, status: UniffiRustCallStatus): RustBuffer.ByValue =
        UniffiLib.ffi_livekit_net_rust_future_complete_rust_buffer(future, status)
}
