package uniffi.livekit_datatrack

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A buffer handed across the FFI: its capacity, the length in use and a pointer to the data.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue
    class ByReference : RustBuffer(), Structure.ByReference

    /**
     * Copies the fields only, so both structs then point at the same data.
     */
    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }

    // Views the used part of the data as a big-endian ByteBuffer, or null if there is no data
    fun asByteBuffer(): ByteBuffer? = this.data?.getByteBuffer(0, this.len)?.also {
        it.order(ByteOrder.BIG_ENDIAN)
    }

    /**
     * Empty, so extension functions can be declared on the RustBuffer companion.
     */
    companion object
}
