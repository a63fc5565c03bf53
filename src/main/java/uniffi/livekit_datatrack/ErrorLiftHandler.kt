/*
 * Lifts a native error buffer into a SingleError through SingleErrorConverter.
 */
package uniffi.livekit_datatrack

internal class ErrorLiftHandler : ErrorHandler {
    override fun liftError(error_buf: RustBuffer.ByValue) = FfiHelper.lift(SingleErrorConverter, error_buf)
}
