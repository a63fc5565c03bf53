/*
 * Turns a RemoteParticipantRegistryDelegate into a 64-bit handle and back, as a raw Long or as
 * eight bytes in a ByteBuffer. A Rust-backed impl passes on a cloned handle. Any other
 * implementation is stored in handleMap, and lift takes it out again.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeRemoteParticipantRegistryDelegate :
    FfiConverter<RemoteParticipantRegistryDelegate, Long> {
    internal val handleMap: UniffiHandleMap<RemoteParticipantRegistryDelegate> = UniffiHandleMap()

    // Handles with the low bit clear come from Rust; the others were issued by handleMap.
    public override fun lift(`value`: Long): RemoteParticipantRegistryDelegate =
        if ((1.toLong() and `value`) == 0.toLong()) {
            RemoteParticipantRegistryDelegateImpl(UniffiWithHandle, `value`)
        } else {
            handleMap.remove(`value`)
        }

    public override fun lower(`value`: RemoteParticipantRegistryDelegate): Long =
        if (`value` is RemoteParticipantRegistryDelegateImpl) {
            `value`.uniffiCloneHandle()
        } else {
            handleMap.insert(`value`)
        }

    public override fun read(`buf`: ByteBuffer): RemoteParticipantRegistryDelegate = lift(`buf`.getLong())

    public override fun write(`value`: RemoteParticipantRegistryDelegate, `buf`: ByteBuffer) {
        `buf`.putLong(lower(`value`))
    }

    public override fun allocationSize(`value`: RemoteParticipantRegistryDelegate): ULong = 8UL
}
