/*
 * Pairs a by-value RustBuffer return value with a call status in JNA field order, so both are
 * embedded inline rather than held as pointers; UniffiByValue passes the whole pair by value.
 */
package uniffi.livekit_net

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureResultRustBuffer(
    @JvmField var returnValue: RustBuffer.ByValue =
        RustBuffer.ByValue(),
    @JvmField var callStatus: UniffiRustCallStatus.ByValue =
        UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Both fields are assigned by reference, so the RustBuffer and the status object are shared
     * with other, not duplicated.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultRustBuffer) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    class UniffiByValue(
        returnValue: RustBuffer.ByValue =
            RustBuffer.ByValue(),
        callStatus: UniffiRustCallStatus.ByValue =
            UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureResultRustBuffer(returnValue, callStatus),
        Structure.ByValue
}
