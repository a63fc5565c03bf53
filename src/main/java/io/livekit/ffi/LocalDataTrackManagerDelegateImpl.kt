package io.livekit.ffi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

@Suppress("NAME_SHADOWING")
open class LocalDataTrackManagerDelegateImpl : Disposable, AutoCloseable, LocalDataTrackManagerDelegate {

    private val wasDestroyed = AtomicBoolean(false)
    /**
     * The counter starts at 1 for the reference the object holds on itself, which destroy()
     * releases. At 0 the handle has been freed and no new call may start.
     */
    private val callCounter = AtomicLong(1L)
    val handle: Long
    val cleanable: UniffiCleaner.Cleanable?

    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // clean() on this registration runs UniffiCleanAction, which frees this handle.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    @Suppress("UNUSED_PARAMETER")
    internal constructor(noHandle: NoHandle) {
        // A handle of 0 marks a NoHandle object. No cleaner is registered for it,
        // uniffiCloneHandle() throws, and UniffiCleanAction skips the free.
        this.handle = 0L
        this.cleanable = null
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Increment the call counter to keep the object alive, retrying on concurrent updates.
        do {
            val cnt = callCounter.get()
            if (cnt == 0L) throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            // Refusing here keeps cnt + 1 from wrapping to a negative count.
            if (cnt == Long.MAX_VALUE) throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
        } while (!callCounter.compareAndSet(cnt, cnt + 1L))
        try {
            // Make a clone of the underlying handle and use that for the FFI call.
            // This ensures that if a "destroy" occurs while the call is in-flight, the
            // underlying handle will not be invalidated.
            return block(uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (callCounter.decrementAndGet() == 0L) {
                // If destroy() ran while this call was in flight, the last call to finish frees
                // the handle.
                cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    override fun destroy() {
        // Only the first destroy releases the initial reference.
        if (wasDestroyed.compareAndSet(false, true) && callCounter.decrementAndGet() == 0L) {
            cleanable?.clean()
        }
    }

    override fun onPacketsAvailable(packets: List<ByteArray>): kotlin.Unit =
        callWithHandle {
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_livekit_ffi_fn_method_localdatatrackmanagerdelegate_on_packets_available(
                it, FfiConverterSequenceTypeBytes.lower(packets), status
            )
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }

    override fun onSignalRequest(request: ByteArray): kotlin.Unit =
        callWithHandle {
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_livekit_ffi_fn_method_localdatatrackmanagerdelegate_on_signal_request(
                it, FfiConverterByteArray.lower(request), status
            )
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }

    /**
     * Clone a handle for use in a FFI call.
     *
     * The underlying object should only be destroyed once the atomic counter returns to zero.
     * Calling this method after the counter has already reached zero is invalid.
     */
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val status = UniffiRustCallStatus()
        val clonedHandle = UniffiLib.uniffi_livekit_ffi_fn_clone_localdatatrackmanagerdelegate(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return clonedHandle
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    class UniffiCleanAction(
        private val handle: Long,
    ) : Runnable {
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_livekit_ffi_fn_free_localdatatrackmanagerdelegate(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    companion object {}
}
