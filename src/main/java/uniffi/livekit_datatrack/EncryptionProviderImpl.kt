/*
 * Wraps a native encryption provider handle in a reference count, so the handle is freed only
 * after close() and all running calls have finished. encrypt raises the count, calls the core with
 * a cloned handle, then lowers the count. Whichever of close() or the last call brings the count
 * to zero runs the cleanable.
 */
package uniffi.livekit_datatrack

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import l2.Cleanable
import l2.CleanupAction
import l2.DecryptionInfo
import l2.EncryptionProvider
import l2.ErrorMessage
import uniffi.livekit_common.FfiConverterByteArray

/**
 * [EncryptionProvider] backed by a handle to a native object.
 */
class EncryptionProviderImpl(
    val pointer: Long
) : AutoCloseable, EncryptionProvider {

    /**
     * Lets close() drop the object's own count only once, however often close() is called.
     */
    private val wasDestroyed = AtomicBoolean(false)

    // 1 for the object's own reference, which close() drops, plus one per running call
    private val callCounter = AtomicLong(1L)

    private val cleanable: Cleanable? =
        UniffiLib.CLEANER.register(this, CleanupAction(1, pointer))

    /**
     * Returns a fresh handle from the core; encrypt passes this to the core instead of pointer.
     */
    fun uniffiCloneHandle(): Long {
        if (pointer == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        val status = UniffiRustCallStatus()
        val handle = UniffiLib.uniffi_livekit_datatrack_fn_clone_encryptionprovider(pointer, status)
        RustCallHelper.checkCallStatus(UnexpectedCallErrorHandler, status)
        return handle
    }

    @Synchronized
    override fun close() {
        if (wasDestroyed.compareAndSet(false, true) && callCounter.decrementAndGet() == 0L) {
            cleanable?.clean()
        }
    }

    @Throws(ErrorMessage::class) override fun encrypt(payload: ByteArray): DecryptionInfo {
        // Retries the compare-and-set until it raises a count it has checked: 0 means closed and
        // drained, and Long.MAX_VALUE would overflow.
        do {
            val count = callCounter.get()
            if (count == 0L) {
                throw IllegalStateException(EncryptionProviderImpl::class.java.simpleName + " object has already been destroyed")
            }
            if (count == Long.MAX_VALUE) {
                throw IllegalStateException(EncryptionProviderImpl::class.java.simpleName + " call counter would overflow")
            }
        } while (!callCounter.compareAndSet(count, count + 1L))
        val value = try {
            val status = UniffiRustCallStatus()
            val result = UniffiLib.uniffi_livekit_datatrack_fn_method_encryptionprovider_encrypt(
                uniffiCloneHandle(), FfiConverterByteArray.lower(payload), status
            )
            RustCallHelper.checkCallStatus(ErrorMessage.errorHandler, status)
            result
        } finally {
            // If close() ran during the call, this decrement, e.g. from 1 to 0, frees the handle.
            if (callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
        // Lifting runs after the count drops and reads only the returned buffer, not the handle.
        return DecryptionInfoConverter.lift(value)
    }
}
