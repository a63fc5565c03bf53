/*
 * Encodes an optional DataTrackFrameEncoding inline: a presence byte, then a 4-byte tag, 1 to 8
 * for the fixed encodings or 9 for CustomFrameEncoding. A tag of 9 is followed by a 4-byte byte
 * count and the UTF-8 bytes of the name. read, allocationSize and write each switch on the same
 * tags, so adding a variant means changing all three.
 */
package io.livekit.ffi

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction

import datatrack.CustomFrameEncoding
import datatrack.DataTrackFrameEncoding
import datatrack.FrameEncodingEight
import datatrack.FrameEncodingFive
import datatrack.FrameEncodingFour
import datatrack.FrameEncodingOne
import datatrack.FrameEncodingSeven
import datatrack.FrameEncodingSix
import datatrack.FrameEncodingThree
import datatrack.FrameEncodingTwo

internal object FfiConverterOptionalTypeDataTrackFrameEncoding : FfiConverterRustBuffer<DataTrackFrameEncoding?> {
    override fun read(buffer: ByteBuffer): DataTrackFrameEncoding? {
        if (buffer.get().toInt() == 0) {
            return null
        }
        // Tags outside 1 to 9 throw a RuntimeException instead of returning a value.
        return when (buffer.getInt()) {
            1 -> FrameEncodingOne
            2 -> FrameEncodingTwo
            3 -> FrameEncodingThree
            4 -> FrameEncodingFour
            5 -> FrameEncodingFive
            6 -> FrameEncodingSix
            7 -> FrameEncodingSeven
            8 -> FrameEncodingEight
            9 -> {
                val bytes = ByteArray(buffer.getInt())
                buffer.get(bytes)
                // Decoding with String(bytes, UTF_8) replaces malformed sequences rather than
                // failing.
                CustomFrameEncoding(String(bytes, Charsets.UTF_8))
            }
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: DataTrackFrameEncoding?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // 4-byte tag; the custom variant adds a length-prefixed string of at most 3 UTF-8 bytes per char
            val size = when (value) {
                is FrameEncodingOne,
                is FrameEncodingTwo,
                is FrameEncodingThree,
                is FrameEncodingFour,
                is FrameEncodingFive,
                is FrameEncodingSix,
                is FrameEncodingSeven,
                is FrameEncodingEight -> 4UL
                is CustomFrameEncoding -> 8UL + value.name.length.toULong() * 3UL
            }
            // For example, the custom name "abc" reserves 1 + 8 + 3 * 3 = 18 bytes, while write
            // emits 1 + 4 + 4 + 3 = 12, so the result is an upper bound and not the exact size.
            return 1UL + size
        }
    }

    override fun write(value: DataTrackFrameEncoding?, buffer: ByteBuffer) {
        if (value == null) {
            buffer.put(0)
        } else {
            buffer.put(1)
            when (value) {
                is FrameEncodingOne -> buffer.putInt(1)
                is FrameEncodingTwo -> buffer.putInt(2)
                is FrameEncodingThree -> buffer.putInt(3)
                is FrameEncodingFour -> buffer.putInt(4)
                is FrameEncodingFive -> buffer.putInt(5)
                is FrameEncodingSix -> buffer.putInt(6)
                is FrameEncodingSeven -> buffer.putInt(7)
                is FrameEncodingEight -> buffer.putInt(8)
                is CustomFrameEncoding -> {
                    buffer.putInt(9)
                    // A fresh encoder set to report malformed input, such as a lone surrogate,
                    // throws a CharacterCodingException from encode instead of substituting bytes.
                    val encoder = Charsets.UTF_8.newEncoder()
                    encoder.onMalformedInput(CodingErrorAction.REPORT)
                    val encoded = encoder.encode(CharBuffer.wrap(value.name))
                    // encode returns a buffer positioned at 0, so limit is the encoded byte count.
                    buffer.putInt(encoded.limit())
                    buffer.put(encoded)
                }
            }
        }
    }
}
