/*
 * Mirrors for JNA a native struct of a 64-bit return value kept in a signed Long, followed by a
 * call status.
 */
package uniffi.livekit_datatrack

import com.sun.jna.Structure

/**
 * Values at or above 2^63 read here as negative numbers.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultU64(
    @JvmField var returnValue: Long = 0.toLong(),
    @JvmField var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue(
        returnValue: Long = 0.toLong(),
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultU64(returnValue,callStatus,), Structure.ByValue

   internal fun uniffiSetValue(other: UniffiForeignFutureResultU64) {
        returnValue = other.returnValue
        callStatus = other.callStatus
   }

}
