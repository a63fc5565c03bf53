/*
 * Encodes a list of StringPair as a 4-byte count, then each pair's name and value through
 * FfiConverterString. Read decodes that same layout, and lift consumes a whole RustBuffer and
 * frees it.
 */
package uniffi.livekit_net

import java.nio.ByteBuffer
import http.StringPair

object StringPairListConverter : FfiConverter<List<StringPair>> {
    // Each string takes up to 3 bytes per UTF-16 char plus a 4-byte length prefix.
    private fun computeSize(list: List<StringPair>): ULong {
        // Example: one pair ("ab", "xyz") gives 2*3+4 = 10 plus 3*3+4 = 13, plus 4 for the count,
        // so 27.
        var size = 0UL
        for (item in list) {
            size += item.name.length.toULong() * 3UL + 4UL
            size += item.value.length.toULong() * 3UL + 4UL
        }
        // The extra 4 bytes hold the element count.
        return size + 4UL
    }

    override fun lift(value: RustBuffer.ByValue): List<StringPair> {
        return FfiConverterUtils.liftFromRustBuffer(this, value)
    }

    override fun allocationSize(value: List<StringPair>): ULong {
        // This is an upper bound; lowerIntoRustBuffer records the bytes actually written as len.
        return computeSize(value)
    }

    override fun read(buffer: ByteBuffer): List<StringPair> {
        var len = buffer.getInt()
        // Name is read before value, matching the order write uses.
        return List<StringPair>(len) {
            StringPair(
                FfiConverterString.read(buffer),
                FfiConverterString.read(buffer),
            )
        }
    }

    override fun write(value: List<StringPair>, buffer: ByteBuffer) {
        buffer.putInt(value.size)
        value.forEach {
            FfiConverterString.write(it.name, buffer)
            FfiConverterString.write(it.value, buffer)
        }
    }
}
