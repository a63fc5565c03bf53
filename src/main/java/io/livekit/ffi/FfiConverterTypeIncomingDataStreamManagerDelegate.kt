package io.livekit.ffi

import java.nio.ByteBuffer

// FfiConverter for IncomingDataStreamManagerDelegate: Handle based implementation
// * Rust implementations are wrapped in IncomingDataStreamManagerDelegateImpl and passed as their raw handle.
// * Kotlin implementations are kept in a handle map and Rust is passed their handle.
// * When lifted, a handle without the tag bit is wrapped in IncomingDataStreamManagerDelegateImpl,
//   a handle with the tag bit set is taken out of the handle map.
public object FfiConverterTypeIncomingDataStreamManagerDelegate: FfiConverter<IncomingDataStreamManagerDelegate, Long> {
    /**
     * Holds Kotlin delegates from lower until the other side's handle is lifted back here.
     */
    internal val handleMap = UniffiHandleMap<IncomingDataStreamManagerDelegate>()

    /**
     * A Kotlin delegate goes through handleMap.insert on every lower, and lift takes that entry
     * back out with remove.
     */
    override fun lower(value: IncomingDataStreamManagerDelegate): Long {
        return when (value) {
            // If value is a Rust implementation of IncomingDataStreamManagerDelegate,
            // pass a clone of its handle.
            is IncomingDataStreamManagerDelegateImpl -> value.uniffiCloneHandle()

            // If value is a foreign implementation of IncomingDataStreamManagerDelegate, insert the value in
            // the handle map and lower the handle as a Long.
            else -> handleMap.insert(value)
        }
    }

    /**
     * Only the lowest bit decides the kind. For example, handle 4 is wrapped as a Rust
     * implementation and handle 5 is taken from the map.
     */
    override fun lift(value: Long): IncomingDataStreamManagerDelegate {
        return when {
            // If the handle's tag bit is not set, it refers to a Rust implementation:
            // wrap it in an IncomingDataStreamManagerDelegateImpl.
            (1L and value) == 0L -> IncomingDataStreamManagerDelegateImpl(UniffiWithHandle, value)

            // If the handle's tag bit is set, take the Kotlin implementation out of the handle map.
            else -> handleMap.remove(value)
        }
    }

    override fun read(buf: ByteBuffer): IncomingDataStreamManagerDelegate {
        return lift(buf.getLong())
    }

    /**
     * Either kind of implementation crosses as one 8-byte Long handle.
     */
    @Suppress("UNUSED_PARAMETER")
    override fun allocationSize(value: IncomingDataStreamManagerDelegate) = 8UL

    override fun write(value: IncomingDataStreamManagerDelegate, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
