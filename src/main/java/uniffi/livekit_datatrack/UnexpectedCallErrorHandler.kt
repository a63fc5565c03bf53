/*
 * Frees the error buffer of a call error and reports it only as a generic InternalException.
 */
package uniffi.livekit_datatrack


public object UnexpectedCallErrorHandler : CallErrorHandler<InternalException> {
    override fun handleError(error_buf: RustBuffer.ByValue): InternalException {
        RustBufferHelper.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
