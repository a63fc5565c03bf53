/*
 * Holds a 64-bit Long return value and a call status in JNA field order, with UniffiByValue for
 * passing both by value in native calls.
 */
package uniffi.livekit_net

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureResultI64(
    @JvmField var returnValue: Long = 0,
    @JvmField var callStatus: UniffiRustCallStatus.ByValue =
        UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * returnValue is copied, while callStatus becomes the same object as other's.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultI64) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    class UniffiByValue(
        returnValue: Long = 0,
        callStatus: UniffiRustCallStatus.ByValue =
            UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureResultI64(returnValue, callStatus), Structure.ByValue
}
