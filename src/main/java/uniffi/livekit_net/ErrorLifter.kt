/*
 * Implements ErrorLift by lifting a Rust error buffer into a UniffiException through
 * UniffiExceptionConverter.
 */
package uniffi.livekit_net

import livekit_net.UniffiException

class ErrorLifter : ErrorLift {
    override fun liftError(value: RustBuffer.ByValue): UniffiException {
        return FfiConverterUtils.lift(
            UniffiExceptionConverter,
            value
        )
    }
}
