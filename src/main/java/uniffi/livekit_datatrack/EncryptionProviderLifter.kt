package uniffi.livekit_datatrack

import java.nio.ByteBuffer
import handles.UniffiHandleMap
import l2.EncryptionProvider

public object EncryptionProviderLifter {
    internal val handleMap = UniffiHandleMap<EncryptionProvider>()

    // Even values are native handles; odd values are looked up in the handle map
    fun lift(buf: ByteBuffer): EncryptionProvider {
        // This reads one 8-byte value whose low bit picks the branch. handleMap is consulted only
        // for odd values.
        val value = buf.getLong()
        return if ((1.toLong() and value) == 0.toLong()) {
            EncryptionProviderImpl(value)
        } else {
            handleMap.get(value)
        }
    }
}
