/*
 * Runtime shared by the core's components: the buffer type they exchange bytes in and the byte
 * array converter. Buffers are allocated and freed by the core through this component's UniffiLib.
 */
package uniffi.livekit_common

import com.sun.jna.Native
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

    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }

    fun asByteBuffer(): ByteBuffer? = this.data?.getByteBuffer(0, this.len)?.also {
        it.order(ByteOrder.BIG_ENDIAN)
    }
}

@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()
}

/**
 * Bytes cross as a 4-byte big-endian length and then the bytes themselves.
 */
object FfiConverterByteArray {
    fun lift(value: RustBuffer.ByValue): ByteArray {
        try {
            val buf = value.asByteBuffer()!!
            val array = ByteArray(buf.getInt())
            buf.get(array)
            if (buf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return array
        } finally {
            free(value)
        }
    }

    fun lower(value: ByteArray): RustBuffer.ByValue {
        val status = UniffiRustCallStatus()
        val rbuf = UniffiLib.ffi_livekit_common_rustbuffer_alloc(4L + value.size, status)
        check(status)
        rbuf.data!!.getByteBuffer(0, rbuf.capacity).order(ByteOrder.BIG_ENDIAN).putInt(value.size).put(value)
        rbuf.len = 4L + value.size
        return rbuf
    }

    private fun free(value: RustBuffer.ByValue) {
        val status = UniffiRustCallStatus()
        UniffiLib.ffi_livekit_common_rustbuffer_free(value, status)
        check(status)
    }

    private fun check(status: UniffiRustCallStatus) {
        if (status.code.toInt() != 0) {
            throw RuntimeException("livekit_common: buffer call failed with status ${status.code}")
        }
    }
}

// A system property can override the name of the native library to load
private fun findLibraryName(componentName: String): String =
    System.getProperty("uniffi.component.$componentName.libraryOverride") ?: "livekit_ffi"

object UniffiLib {
    init {
        Native.register(UniffiLib::class.java, findLibraryName("livekit_common"))
    }

    @JvmStatic external fun ffi_livekit_common_rustbuffer_alloc(size: Long, status: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun ffi_livekit_common_rustbuffer_free(buf: RustBuffer.ByValue, status: UniffiRustCallStatus)
}
