/*
 * Wraps a native decryption object, known by a Long handle, and forwards decrypt to it.
 * callCounter starts at 1 for the wrapper's own reference. Each decrypt raises it while it runs
 * and lowers it afterwards, and close drops the first reference once, so native cleanup runs when
 * the count reaches zero, whichever of these comes last. Each call passes a cloned handle, the
 * payload lowered by DecryptionInfoConverter and the identity as UTF-8, then lifts the returned
 * bytes.
 */
package uniffi.livekit_datatrack

import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import l2.Cleanable
import l2.CleanupAction
import l2.DecryptionInfo
import l2.DecryptionProvider
import l2.SingleError
import uniffi.livekit_common.FfiConverterByteArray

/**
 * [DecryptionProvider] backed by a handle to a native object.
 */
class DecryptionProviderImpl(
    val pointer: Long
) : AutoCloseable, DecryptionProvider {

    /**
     * Set by the first close only, so the initial reference is released at most once; later close
     * calls do nothing.
     */
    private val wasDestroyed = AtomicBoolean(false)

    /**
     * Once it reaches zero the native object is gone, and decrypt refuses to start.
     */
    private val callCounter = AtomicLong(1L)

    /**
     * Cleanup for the native handle, run explicitly below when the count hits zero.
     */
    private val cleanable: Cleanable? =
        UniffiLib.CLEANER.register(this, CleanupAction(0, pointer))

    /**
     * decrypt hands the native call a fresh clone of the handle rather than pointer itself; a zero
     * pointer has no native object, so it is rejected.
     */
    fun uniffiCloneHandle(): Long {
        if (pointer == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        val status = UniffiRustCallStatus()
        val handle = UniffiLib.uniffi_livekit_datatrack_fn_clone_decryptionprovider(pointer, status)
        RustCallHelper.checkCallStatus(UnexpectedCallErrorHandler, status)
        return handle
    }

    @Synchronized
    override fun close() {
        // Example: with no call running, the count goes 1 → 0 and cleanup runs here; with one
        // decrypt in flight it goes 2 → 1, and that call's finally block runs cleanup instead.
        if (wasDestroyed.compareAndSet(false, true) && callCounter.decrementAndGet() == 0L) {
            cleanable?.clean()
        }
    }

    @Throws(SingleError::class) override fun decrypt(payload: DecryptionInfo, identity: String) : ByteArray {
        // Keep the native object alive for the duration of the call
        while (true) {
            // Compare-and-set loop that increments only a nonzero count, so a call can't revive an
            // object already cleaned up; a lost race retries with the fresh value.
            val count = callCounter.get()
            if (count == 0L) {
                throw IllegalStateException(DecryptionProviderImpl::class.java.simpleName + " object has already been destroyed")
            }
            if (count == Long.MAX_VALUE) {
                throw IllegalStateException(DecryptionProviderImpl::class.java.simpleName + " call counter would overflow")
            }
            if (callCounter.compareAndSet(count, count + 1L)) {
                break
            }
        }
        val value = try {
            val handle = uniffiCloneHandle()
            val status = UniffiRustCallStatus()
            val loweredPayload = FfiHelper.lowerIntoRustBuffer(DecryptionInfoConverter, payload)
            // Strict UTF-8 encoding: malformed text such as a lone surrogate makes encode throw
            // before the native call.
            val encoder = Charsets.UTF_8.newEncoder()
            encoder.onMalformedInput(CodingErrorAction.REPORT)
            val identityBytes = encoder.encode(CharBuffer.wrap(identity))
            // Sized by encoded bytes, not characters: "é" is one char but two bytes.
            val loweredIdentity = RustBuffer.alloc(identityBytes.limit().toULong())
            loweredIdentity.asByteBuffer()!!.put(identityBytes)
            val result = UniffiLib.uniffi_livekit_datatrack_fn_method_decryptionprovider_decrypt(
                handle, loweredPayload, loweredIdentity, status
            )
            // A failed status is thrown here as SingleError; the finally block still releases this
            // call's reference.
            RustCallHelper.checkCallStatus(SingleError.errorHandler, status)
            result
        } finally {
            if (callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
        // Runs after the reference is released, as it only reads the returned buffer.
        return FfiConverterByteArray.lift(value)
    }

}
