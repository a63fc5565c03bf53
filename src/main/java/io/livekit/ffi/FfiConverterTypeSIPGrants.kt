/*
 * Writes a SipGrants as its two booleans, admin then call, and reads them back in that order.
 * allocationSize is the sum of both, and because the two share a type, a swap would go unnoticed.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeSIPGrants : FfiConverterRustBuffer<SipGrants> {
    public override fun read(`buf`: ByteBuffer): SipGrants =
        io.livekit.ffi.SipGrants(
            FfiConverterBoolean.read(`buf`),
            FfiConverterBoolean.read(`buf`),
        )

    public override fun allocationSize(`value`: SipGrants): ULong =
        (
            FfiConverterBoolean.allocationSize(`value`.`admin`)
                + FfiConverterBoolean.allocationSize(`value`.`call`)
        )

    public override fun write(`value`: SipGrants, `buf`: ByteBuffer) {
        FfiConverterBoolean.write(`value`.`admin`, `buf`)
        FfiConverterBoolean.write(`value`.`call`, `buf`)
    }
}
