package io.livekit.ffi

import java.nio.ByteBuffer

import l2.EncryptionProvider

import uniffi.livekit_datatrack.EncryptionProviderImpl
import uniffi.livekit_datatrack.EncryptionProviderLifter

/**
 * Providers cross as a tag byte and a 64-bit handle, not as serialized fields.
 */
internal object FfiConverterOptionalTypeEncryptionProvider : FfiConverterRustBuffer<EncryptionProvider?> {
    override fun read(buffer: ByteBuffer): EncryptionProvider? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        // The lifter maps the handle back to a provider object.
        return EncryptionProviderLifter.lift(buffer)
    }

    override fun allocationSize(provider: EncryptionProvider?): ULong {
        if (provider == null) {
            return 1UL
        } else {
            // a provider is passed as a 64-bit handle
            return 1UL + 8UL
        }
    }

    override fun write(provider: EncryptionProvider?, buffer: ByteBuffer) {
        if (provider == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            // An Impl passes a clone of its handle. Any other implementation is inserted into
            // handleMap, and the handle from that insert is written.
            buffer.putLong(
                if (provider is EncryptionProviderImpl) provider.uniffiCloneHandle()
                else EncryptionProviderLifter.handleMap.insert(provider)
            )
        }
    }
}
