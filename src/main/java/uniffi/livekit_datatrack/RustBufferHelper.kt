/*
 * Allocates and frees RustBuffers through the native library. Any failed call status is turned
 * into an exception by checkCallStatus.
 */
package uniffi.livekit_datatrack

public object RustBufferHelper {
    public fun alloc(size: ULong): RustBuffer.ByValue {
        val status = UniffiRustCallStatus()
        return UniffiLib.ffi_livekit_datatrack_rustbuffer_alloc(size.toLong(), status).also {
            RustCallHelper.checkCallStatus(UnexpectedCallErrorHandler, status)
            // A successful status can still come with a null data pointer, so that case throws its
            // own exception that names the requested size.
            if(it.data == null) {
               throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
            }
        }
    }

    public fun free(buf: RustBuffer.ByValue) {
        val status = UniffiRustCallStatus()
        UniffiLib.ffi_livekit_datatrack_rustbuffer_free(buf, status)
        RustCallHelper.checkCallStatus(UnexpectedCallErrorHandler, status)
    }
}
