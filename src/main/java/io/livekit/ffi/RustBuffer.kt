package io.livekit.ffi

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A byte buffer owned by the native library: its capacity, the length in use and the data
 * pointer. Memory is taken and given back only through UniffiLib's rustbuffer functions.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue

    // Copies the fields, so this struct then describes the same memory as other.
    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }

    // The used part of the data as a big-endian view, or null when there is no data.
    fun asByteBuffer(): ByteBuffer? = data?.getByteBuffer(0, len)?.also { it.order(ByteOrder.BIG_ENDIAN) }

    companion object {
        internal fun alloc(size: ULong): ByValue = uniffiRustCall { status ->
            UniffiLib.ffi_livekit_ffi_rustbuffer_alloc(size.toLong(), status)
        }.also {
            if (it.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=$size)")
            }
        }

        internal fun free(buf: ByValue) = uniffiRustCall { status ->
            UniffiLib.ffi_livekit_ffi_rustbuffer_free(buf, status)
        }
    }
}

/**
 * The status every call carries across the boundary in both directions; see the UNIFFI_CALL_*
 * codes in livekit_ffi.kt.
 */
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = UNIFFI_CALL_SUCCESS
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    class ByValue : UniffiRustCallStatus(), Structure.ByValue

    fun isSuccess() = code == UNIFFI_CALL_SUCCESS
    fun isError() = code == UNIFFI_CALL_ERROR
    fun isPanic() = code == UNIFFI_CALL_UNEXPECTED_ERROR

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): ByValue = ByValue().also {
            it.code = code
            it.error_buf = errorBuf
        }
    }
}

class InternalException(message: String) : kotlin.Exception(message)

// Turns the buffer of a status with code 1 into the call's typed exception.
interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E
}

// For calls that declare no error type: code 1 is not expected from them.
object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}

// Marks the constructor that wraps a handle the native library gave.
object UniffiWithHandle

// Marks the constructor of an object that has no native counterpart.
object NoHandle

interface Disposable {
    fun destroy()

    companion object {
        // Destroys every Disposable among args.
        fun destroy(vararg args: Any?) {
            for (arg in args) if (arg is Disposable) arg.destroy()
        }
    }
}
