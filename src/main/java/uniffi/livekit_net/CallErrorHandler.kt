/*
 * Turns any error buffer into one generic InternalException, freeing the buffer first and ignoring
 * its contents.
 */
package uniffi.livekit_net

internal object CallErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun handleError(error_buf: RustBuffer.ByValue): InternalException {
        RustBufferHelper.freeRustBuffer(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
