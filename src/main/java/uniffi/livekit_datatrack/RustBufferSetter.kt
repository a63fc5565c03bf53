/*
 * Callback that lowers a DecryptionInfo into a new RustBuffer and stores it in target.
 */
package uniffi.livekit_datatrack

import l2.DecryptionInfo

internal class RustBufferSetter(private val target: RustBuffer) : (DecryptionInfo) -> Unit {
    override fun invoke(value: DecryptionInfo) {
        target.setValue(FfiHelper.lowerIntoRustBuffer(DecryptionInfoConverter, value))
    }
}
