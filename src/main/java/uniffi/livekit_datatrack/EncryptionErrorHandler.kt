/*
 * Lifts a native error buffer into an ErrorMessage through ErrorMessageConverter.
 */
package uniffi.livekit_datatrack

internal class EncryptionErrorHandler : ErrorHandler {
    override fun liftError(error_buf: RustBuffer.ByValue) = FfiHelper.lift(ErrorMessageConverter, error_buf)
}
