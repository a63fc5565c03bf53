/*
 * Mirrors a native buffer record of capacity, length and data pointer in that field order for JNA,
 * with by-value and by-reference subclasses for native calls, and exposes the filled bytes for
 * reading.
 */
package uniffi.livekit_net

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue
    class ByReference : RustBuffer(), Structure.ByReference

    /**
     * Returns null when data is null; otherwise a big-endian view of the first len native bytes,
     * with capacity ignored.
     */
    fun asByteBuffer(): ByteBuffer? =
        this.data?.getByteBuffer(0, this.len)?.also { buffer ->
            buffer.order(ByteOrder.BIG_ENDIAN)
        }

    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }

    companion object
}
