/*
 * Holds a 16-bit result in a signed Short beside a call status, in JNA field order; an unsigned
 * native value above 32767 reads negative here, so 65535 appears as -1.
 */
package uniffi.livekit_net

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureResultU16(
    @JvmField var returnValue: Short = 0,
    @JvmField var callStatus: UniffiRustCallStatus.ByValue =
        UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * Shares callStatus with other by reference.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureResultU16) {
        returnValue = other.returnValue
        callStatus = other.callStatus
    }

    class UniffiByValue(
        returnValue: Short = 0,
        callStatus: UniffiRustCallStatus.ByValue =
            UniffiRustCallStatus.ByValue(),
    ) : UniffiForeignFutureResultU16(returnValue, callStatus), Structure.ByValue
}
