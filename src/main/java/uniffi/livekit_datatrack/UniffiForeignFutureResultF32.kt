/*
 * Mirrors for JNA a native struct of a Float return value followed by a call status, each new
 * instance getting its own default status.
 */
package uniffi.livekit_datatrack

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultF32(
    @JvmField var returnValue: Float = 0.0f,
    @JvmField var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue(
        returnValue: Float = 0.0f,
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultF32(returnValue,callStatus,), Structure.ByValue

   /**
    * Assignment shares other's callStatus object rather than copying it.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureResultF32) {
        returnValue = other.returnValue
        callStatus = other.callStatus
   }

}
