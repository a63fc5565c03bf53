/*
 * Converts HandleSignalResponseException between its Kotlin subclasses and a buffer form that
 * starts with a 4-byte tag: 1 Decode, 2 EmptyMessage, 3 UnsupportedType, 4 Internal. read and
 * write use the same numbering, so the tag table must change on both sides together.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeHandleSignalResponseError : FfiConverterRustBuffer<HandleSignalResponseException> {
    override fun read(buf: ByteBuffer): HandleSignalResponseException {
        
            // After the tag, read takes one string and passes it to the chosen subclass; any tag
            // outside 1 to 4 throws.
            return when(buf.getInt()) {
            1 -> HandleSignalResponseException.Decode(
                FfiConverterString.read(buf)
                )
            2 -> HandleSignalResponseException.EmptyMessage(
                FfiConverterString.read(buf)
                )
            3 -> HandleSignalResponseException.UnsupportedType(
                FfiConverterString.read(buf)
                )
            4 -> HandleSignalResponseException.Internal(
                FfiConverterString.read(buf)
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
            }
        
    }

    /**
     * The size is 4 bytes for every subclass, matching the single putInt that write performs.
     */
    @Suppress("UNUSED_PARAMETER")
    override fun allocationSize(value: HandleSignalResponseException): ULong {
        return 4UL
    }

    
    override fun write(value: HandleSignalResponseException, buf: ByteBuffer) {
        when(value) {
            is HandleSignalResponseException.Decode -> {
                buf.putInt(1)
                Unit
            }
            is HandleSignalResponseException.EmptyMessage -> {
                buf.putInt(2)
                Unit
            }
            is HandleSignalResponseException.UnsupportedType -> {
                buf.putInt(3)
                Unit
            }
            is HandleSignalResponseException.Internal -> {
                buf.putInt(4)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
        
    }

    
}
