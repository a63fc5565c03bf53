package uniffi.livekit_datatrack

import com.sun.jna.Callback
import com.sun.jna.Structure
import java.nio.ByteBuffer

/**
 * Outcome of a call across the FFI: 0 success, 1 a declared error lowered in error_buf, 2 an
 * unexpected error or panic with its message (if any) in error_buf.
 */
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    class ByValue : UniffiRustCallStatus(), Structure.ByValue

    fun isSuccess(): Boolean = code == 0.toByte()
    fun isError(): Boolean = code == 1.toByte()
    fun isPanic(): Boolean = code == 2.toByte()
}

/**
 * Raised for failures the bindings or the core did not declare: panics and broken contracts.
 */
class InternalException(message: String) : kotlin.Exception(message)

/**
 * Moves a Kotlin value K across the FFI as F; values that travel in a RustBuffer are read and
 * written in its serialized form.
 */
interface FfiConverter<K, F> {
    fun lift(value: F): K

    @Suppress("UNCHECKED_CAST")
    fun lower(value: K): F = lowerIntoRustBuffer(value) as F

    fun read(buffer: ByteBuffer): K

    fun allocationSize(value: K): ULong

    fun write(value: K, buffer: ByteBuffer)

    @Suppress("UNCHECKED_CAST")
    fun liftFromRustBuffer(rbuf: RustBuffer.ByValue): K =
        FfiHelper.liftFromRustBuffer(this as FfiConverter<K, RustBuffer.ByValue>, rbuf)

    @Suppress("UNCHECKED_CAST")
    fun lowerIntoRustBuffer(value: K): RustBuffer.ByValue =
        FfiHelper.lowerIntoRustBuffer(this as FfiConverter<K, RustBuffer.ByValue>, value)
}

interface FfiConverterRustBuffer<K> : FfiConverter<K, RustBuffer.ByValue>

/**
 * Turns the error buffer of a status with code 1 into the declared exception.
 */
interface ErrorHandler {
    fun liftError(error_buf: RustBuffer.ByValue): Exception
}

interface CallErrorHandler<E : Throwable> {
    fun handleError(error_buf: RustBuffer.ByValue): E
}

fun RustBuffer.Companion.alloc(size: ULong): RustBuffer.ByValue = RustBufferHelper.alloc(size)

fun RustBuffer.Companion.free(buf: RustBuffer.ByValue) = RustBufferHelper.free(buf)

interface UniffiForeignFutureDroppedCallback : Callback {
    fun callback(handle: Long)
}

interface UniffiCallbackInterfaceFree : Callback {
    fun callback(handle: Long)
}

interface UniffiCallbackInterfaceClone : Callback {
    fun callback(handle: Long): Long
}

interface UniffiCallbackInterfaceDecryptionProviderMethod0 : Callback {
    fun callback(uniffiHandle: Long, payload: RustBuffer.ByValue, senderIdentity: RustBuffer.ByValue, uniffiOutReturn: uniffi.livekit_common.RustBuffer, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceEncryptionProviderMethod0 : Callback {
    fun callback(uniffiHandle: Long, payload: uniffi.livekit_common.RustBuffer.ByValue, uniffiOutReturn: RustBuffer, uniffiCallStatus: UniffiRustCallStatus)
}
