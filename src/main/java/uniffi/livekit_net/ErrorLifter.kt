package uniffi.livekit_net

import livekit_net.UniffiException

class ErrorLifter : ErrorLift {

    /**
     * Throws ClassCastException if the converter yields anything but a UniffiException.
     */
    override fun liftError(value: RustBuffer.ByValue): UniffiException {
        return FfiConverterUtils.lift(
            UniffiExceptionConverter,
            value
        ) as UniffiException
    }
}
