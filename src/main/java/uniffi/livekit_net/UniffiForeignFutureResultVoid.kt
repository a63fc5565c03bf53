/*
 * JNA structure holding only a call status, used as the result of a foreign future that returns no
 * value. UniffiByValue is the variant passed by value across the native boundary. uniffiSetValue
 * copies the status from another instance.
 */
package uniffi.livekit_net

import com.sun.jna.Structure

/**
 * The result of a foreign future operation.
 */
@Structure.FieldOrder("callStatus")
open class UniffiForeignFutureResultVoid(
    @JvmField var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue(
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultVoid(callStatus), Structure.ByValue

    /**
     * @suppress
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultVoid) {
        callStatus = other.callStatus
    }

}
