package io.livekit.ffi

import java.nio.ByteBuffer

import l2.DecryptionProvider

import uniffi.livekit_datatrack.DecryptionProviderImpl
import uniffi.livekit_datatrack.DecryptionProviderLifter

/**
 * Providers cross as a tag byte and a 64-bit handle, not as serialized fields.
 */
internal object FfiConverterOptionalTypeDecryptionProvider : FfiConverterRustBuffer<DecryptionProvider?> {
    override fun read(buffer: ByteBuffer): DecryptionProvider? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        // The lifter turns the handle back into a provider object.
        return DecryptionProviderLifter.lift(buffer)
    }

    override fun allocationSize(provider: DecryptionProvider?): ULong {
        if (provider == null) {
            return 1UL
        } else {
            // a provider is passed as a 64-bit handle
            return 1UL + 8UL
        }
    }

    override fun write(provider: DecryptionProvider?, buffer: ByteBuffer) {
        if (provider == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            // An Impl passes a clone of the handle it holds. Any other implementation is
            // inserted into handleMap, and the handle that returns is written.
            buffer.putLong(
                if (provider is DecryptionProviderImpl) provider.uniffiCloneHandle()
                else DecryptionProviderLifter.handleMap.insert(provider)
            )
        }
    }
}
