package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypePacketDeliveryError : FfiConverterRustBuffer<PacketDeliveryException>{
    override fun read(buf: ByteBuffer): PacketDeliveryException {
        
            // Tag 1 is Failed, followed by its reason string. Any other tag throws, because
            // nothing else was ever written.
            return when(buf.getInt()) {
                1 -> PacketDeliveryException.Failed(
                    FfiConverterString.read(buf),
                    )
                else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
            }
        
    }

    /**
     * A 4-byte tag plus the encoded reason. For example, a reason that encodes to 10 bytes needs
     * 14.
     */
    override fun allocationSize(value: PacketDeliveryException) = when(value) {
        is PacketDeliveryException.Failed -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.reason)
            )
        }
    }

    override fun write(value: PacketDeliveryException, buf: ByteBuffer) {
        when(value) {
            is PacketDeliveryException.Failed -> {
                // This tag must match the one read expects, and the reason must follow it in the
                // same order.
                buf.putInt(1)
                FfiConverterString.write(value.reason, buf)
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}
