package io.livekit.ffi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class IncomingDataStreamManagerDelegateImpl : Disposable, AutoCloseable, IncomingDataStreamManagerDelegate {
    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    /**
     * Starts at 1 for the object's own reference. Each callWithHandle adds one for its duration.
     * For example, 1 becomes 2 during a call, destroy drops it to 1, and the call's end reaches 0
     * and frees the handle there.
     */
    private val callCounter: AtomicLong = AtomicLong(1)
    val handle: Long
    val cleanable: UniffiCleaner.Cleanable?

    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, rawHandle: Long) {
        this.handle = rawHandle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(rawHandle))
    }

    /**
     * Creates an object without a native handle: the handle is 0 and nothing is freed for it.
     * @param noHandle Marker value that keeps this constructor apart from the handle one.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        this.handle = 0L
        this.cleanable = null
    }

    @Synchronized
    override fun close() {
        destroy()
    }

    override fun destroy() {
// Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
// This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                this.cleanable?.clean()
            }
        }
    }

    internal inline fun <R> callWithHandle(block: (Long) -> R ): R {
// Check and increment the call counter, to keep the object alive.
// This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means the last count is already gone and the handle may be freed, so counting
            // up again would revive a dead handle.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Incrementing past this would wrap negative and break the zero check.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
// Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The block gets a cloned handle. The stored handle stays owned by this object and is
            // the one freed on cleanup.
            return block(this.uniffiCloneHandle())
        } finally {
// This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                this.cleanable?.clean()
            }
        }
    }

    fun uniffiCloneHandle(): Long {
        // Objects made with NoHandle hold 0 and have nothing to clone.
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        val status = UniffiRustCallStatus()
        val clonedHandle = UniffiLib.uniffi_livekit_ffi_fn_clone_incomingdatastreammanagerdelegate(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return clonedHandle
    }

// Use a static inner class instead of a closure so as not to accidentally
// capture `this` as part of the cleanable's action.
    class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
// Object created with `NoHandle`, don't try to free.
                return
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_livekit_ffi_fn_free_incomingdatastreammanagerdelegate(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    /**
     * Running inside callWithHandle keeps the handle alive for the native call. A failed status
     * raises through uniffiCheckCallStatus.
     */
    override fun onByteStreamOpened(reader: ByteStreamReader, identity: String) =
        callWithHandle {
    val status = UniffiRustCallStatus()
    UniffiLib.uniffi_livekit_ffi_fn_method_incomingdatastreammanagerdelegate_on_byte_stream_opened(it, FfiConverterTypeByteStreamReader.lower(reader), FfiConverterString.lower(identity), status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    }

    
    override fun onStreamClosed(streamId: String, identity: String) =
        callWithHandle {
    val status = UniffiRustCallStatus()
    UniffiLib.uniffi_livekit_ffi_fn_method_incomingdatastreammanagerdelegate_on_stream_closed(it, FfiConverterString.lower(streamId), FfiConverterString.lower(identity), status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    }

    
    override fun onTextStreamOpened(reader: TextStreamReader, identity: String) =
        callWithHandle {
    val status = UniffiRustCallStatus()
    UniffiLib.uniffi_livekit_ffi_fn_method_incomingdatastreammanagerdelegate_on_text_stream_opened(it, FfiConverterTypeTextStreamReader.lower(reader), FfiConverterString.lower(identity), status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    }

    companion object

}
