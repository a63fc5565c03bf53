/*
 * Moves an opened stream through a byte buffer as an identity string followed by an optional byte
 * reader and an optional text reader. Each reader goes through its own optional converter, so
 * either one may be absent in the data.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterTypeOpenedStream: FfiConverterRustBuffer<OpenedStream> {
    override fun read(buf: ByteBuffer): OpenedStream {
        return OpenedStream(
            identity = FfiConverterString.read(buf),
            byteReader = FfiConverterOptionalTypeByteStreamReader.read(buf),
            textReader = FfiConverterOptionalTypeTextStreamReader.read(buf),
        )
    }

    override fun allocationSize(value: OpenedStream) = (
            FfiConverterString.allocationSize(value.identity)
            + FfiConverterOptionalTypeByteStreamReader.allocationSize(value.byteReader)
            + FfiConverterOptionalTypeTextStreamReader.allocationSize(value.textReader)
    )

    /**
     * The order here matches read's order, since the fields are laid out back to back with no
     * tags.
     */
    override fun write(value: OpenedStream, buf: ByteBuffer) {
            FfiConverterString.write(value.identity, buf)
            FfiConverterOptionalTypeByteStreamReader.write(value.byteReader, buf)
            FfiConverterOptionalTypeTextStreamReader.write(value.textReader, buf)
    }
}
