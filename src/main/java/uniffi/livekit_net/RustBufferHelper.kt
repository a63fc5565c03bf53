/*
 * Allocates and frees native Rust buffers through the livekit_net FFI, checking each call's status
 * and turning a failed status into an exception.
 */
package uniffi.livekit_net

object RustBufferHelper {
    fun allocRustBuffer(size: ULong): RustBuffer.ByValue {
        val status = UniffiRustCallStatus()
        val buffer = UniffiLib.ffi_livekit_net_rustbuffer_alloc(size.toLong(), status)
        UniffiHelpers.checkCallStatus(CallErrorHandler, status)
        // A null data pointer is rejected even when the call status reported success.
        if (buffer.data == null) {
            throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
        }
        return buffer
    }
    
    fun freeRustBuffer(buf: RustBuffer.ByValue) {
        val status = UniffiRustCallStatus()
        UniffiLib.ffi_livekit_net_rustbuffer_free(buf, status)
        UniffiHelpers.checkCallStatus(CallErrorHandler, status)
    }
}
