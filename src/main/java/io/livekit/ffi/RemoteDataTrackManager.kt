package io.livekit.ffi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import l2.DecryptionProvider

open class RemoteDataTrackManager: Disposable, AutoCloseable, RemoteDataTrackManagerInterface
{

    // Frees the Rust object when the registered cleanable is cleaned; a zero handle marks a fake
    // object with nothing to free.
    class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0.toLong()) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_livekit_ffi_fn_free_remotedatatrackmanager(handle, status)
            }
        }
    }

    val handle: Long
    val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    // Starts at 1 for the object's own reference, which destroy() removes. Each running call adds
    // one, so the handle is freed only after destroy() and every in-flight call have finished.
    private val callCounter = AtomicLong(1)

    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // Zero marks a fake object; uniffiCloneHandle and the clean action both check for it.
        this.handle = 0
        this.cleanable = null
    }

    

    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            // Note: it's important to call the primitive rust function here, not the non-primitive
            // version in `callWithHandle`.  That's because `callWithHandle` uses this method, so
            // calling `callWithHandle` would cause an infinite loop.
            UniffiLib.uniffi_livekit_ffi_fn_clone_remotedatatrackmanager(handle, status)
        }
    }

    // Use a helper method to do the work of calling a method so we can ensure that the handle is
    // alive while the work is happening.
    //
    // The general approach is to do a compareAndSet to atomically check if the handle is alive
    // and increment `callCounter` if it is not 0.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Retry until the counter is raised from a value seen as live. Once a destroy has brought
        // it to 0, every later call throws.
        do {
            val c = callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${javaClass.simpleName} object has already been destroyed")
            }
            // Stops c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${javaClass.simpleName} call counter would overflow")
            }
        } while (! callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently
        try {
            // Rust receives a fresh clone of the handle, not this.handle itself.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (callCounter.decrementAndGet() == 0L) {
                // If destroy() ran while this call was active, the last call to finish frees the
                // handle.
                cleanable?.clean()
            }
        }
    }

    // Destroy this object
    // A caller should use this as soon as it finishes using
    // an [AutoCloseable] object. Using this will release native
    // resources immediately without relying on GC.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Calls after the first do nothing, so repeated destroys cannot drop the count below the
    // number of running calls.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement aligns with the initial count of 1 in the constructor.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    
// The Rust constructor returns the handle. If it fails, uniffiRustCall throws before the
// delegating constructor runs, so no cleaner registration happens.
constructor(
    delegate: RemoteDataTrackManagerDelegate, 
    `decryptionProvider`: DecryptionProvider?)
        : this(UniffiWithHandle, uniffiRustCall() { uniffiRustCallStatus ->
            UniffiLib.uniffi_livekit_ffi_fn_constructor_remotedatatrackmanager_new(FfiConverterTypeRemoteDataTrackManagerDelegate.lower(delegate),FfiConverterOptionalTypeDecryptionProvider.lower(decryptionProvider),uniffiRustCallStatus)
        })
    // Unlike the signal handlers below, this call declares no error type to lift.
    override fun handlePacketReceived(`packet`: kotlin.ByteArray): Unit =
        callWithHandle {
    uniffiRustCall { uniffiRustCallStatus ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_packet_received(
                it,uniffi.livekit_common.FfiConverterByteArray.lower(`packet`),uniffiRustCallStatus)
    }
}
    override fun handleSfuJoinResponse(`res`: kotlin.ByteArray): Unit =
        callWithHandle {
    // Failures are lifted as HandleSignalResponseException; callWithHandle still decrements the
    // counter in its finally block.
    uniffiRustCallWithError(HandleSignalResponseException) { uniffiRustCallStatus ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_sfu_join_response(
                it,FfiConverterByteArray.lower(`res`),uniffiRustCallStatus)
    }
}
    override fun handleSfuParticipantUpdate(`res`: kotlin.ByteArray, `localParticipantIdentity`: kotlin.String): Unit =
        callWithHandle {
    uniffiRustCallWithError(HandleSignalResponseException) { uniffiRustCallStatus ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_sfu_participant_update(
                it,FfiConverterByteArray.lower(`res`),FfiConverterString.lower(`localParticipantIdentity`),uniffiRustCallStatus)
    }
}
    override fun handleSubscriberHandles(`res`: kotlin.ByteArray): Unit =
        callWithHandle {
    uniffiRustCallWithError(HandleSignalResponseException) { uniffiRustCallStatus ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_subscriber_handles(
                it,FfiConverterByteArray.lower(`res`),uniffiRustCallStatus)
    }
}
    override fun resendSubscriptionUpdates(): Unit =
        callWithHandle {
    uniffiRustCall { uniffiRustCallStatus ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remotedatatrackmanager_resend_subscription_updates(
                it,uniffiRustCallStatus)
    }
}
    
    companion object
    
}
