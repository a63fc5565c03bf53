/*
 * Resolves the native library name and turns the status left by a native call into a normal return
 * or an exception. Error codes go to the caller's handler, panics become InternalException with
 * any message from error_buf, and unknown codes also become InternalException.
 */
package uniffi.livekit_datatrack


public object RustCallHelper {
    /**
     * When the system property is set, it replaces the default name.
     */
    public fun `libraryName`(): String = synchronized(RustCallHelper::class.java) { System.getProperty("uniffi.component.livekit_datatrack.libraryOverride") ?: "livekit_ffi"}
    public fun <E : Throwable> checkCallStatus(
        errorHandler: CallErrorHandler<E>,
        status: UniffiRustCallStatus,
    ) {
        if (status.isSuccess()) {
            return
        } else if (status.isError()) {
            // The handler receives error_buf and is responsible for it; UnexpectedCallErrorHandler
            // frees it.
            throw errorHandler.handleError(status.error_buf)
        } else if (status.isPanic()) {
            // The panic message, if any, is carried in error_buf
            if (status.error_buf.len > 0) {
              val errorBuf = status.error_buf
              // The finally block frees the panic buffer even if copying or decoding throws, and
              // only after the bytes have been copied out.
              val message = try {
                  val bytes = ByteArray(errorBuf.len.toInt())
                  errorBuf.asByteBuffer()!!.get(bytes)
                  String(bytes, Charsets.UTF_8)
              } finally {
                  RustBufferHelper.free(errorBuf)
              }
              throw InternalException(message)
            } else {
              throw InternalException("Rust panic")
            }
        } else {
            throw InternalException("Unknown rust call status: ${status.code}")
        }
    }
}
