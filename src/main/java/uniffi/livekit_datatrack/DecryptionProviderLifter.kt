package uniffi.livekit_datatrack

import java.nio.ByteBuffer
import handles.UniffiHandleMap
import l2.DecryptionProvider

public object DecryptionProviderLifter {
    internal val handleMap = UniffiHandleMap<DecryptionProvider>()

    // Even values are native handles; odd values are looked up in the handle map
    fun lift(buf: ByteBuffer): DecryptionProvider {
        val value = buf.getLong()
        return if ((1.toLong() and value) == 0.toLong()) {
            // The new wrapper holds this handle and registers its own native cleanup.
            DecryptionProviderImpl(value)
        } else {
            handleMap.get(value)
        }
    }
}
