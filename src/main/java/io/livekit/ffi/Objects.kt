/*
 * Wraps native core objects in Kotlin classes that share one lifetime scheme from
 * UniffiHandleObject. In that scheme, a cleaner registration, a call counter and a destroy flag
 * together decide when the handle is freed. The plain wrapper classes only supply their clone and
 * free functions. The Impl classes implement the delegate interfaces by forwarding each method to
 * the core. In each method, callWithHandle takes a call slot and a cloned handle, arguments are
 * lowered with the FfiConverter objects inside that call, and results are lifted after the slot is
 * returned.
 */
package io.livekit.ffi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * What every object below shares with RemoteDataTrackManager: the native handle, its cleaner
 * registration, and a call counter that starts at 1 for the object's own reference. Each call
 * raises it and passes a cloned handle; the last of destroy() and the running calls frees the
 * handle. A handle of 0 marks an object with no native counterpart.
 */
abstract class UniffiHandleObject internal constructor(
    val handle: Long,
    private val cloneFn: (Long, UniffiRustCallStatus) -> Long,
    freeFn: (Long, UniffiRustCallStatus) -> Unit,
) : Disposable, AutoCloseable {
    /**
     * The free action is registered against this object, and clean() is the explicit way to run
     * it; a handle of 0 registers nothing, so cleanable?.clean() then does nothing.
     */
    val cleanable: UniffiCleaner.Cleanable? =
        if (handle == 0L) null else UniffiLib.CLEANER.register(this, UniffiCleanAction(handle, freeFn))
    /**
     * Makes destroy give up the object's own reference only once; a second destroy or close fails
     * the compareAndSet and leaves the counter alone.
     */
    private val wasDestroyed = AtomicBoolean(false)
    /**
     * The count reaches 0 only after destroy has removed the initial 1 and every call has given
     * back its slot. For example, with one call running the count is 2; destroy drops it to 1, and
     * the call's finally drops it to 0 and frees the handle.
     */
    private val callCounter = AtomicLong(1)

    /**
     * callWithHandle passes this clone, obtained through cloneFn inside uniffiRustCall, to native
     * methods rather than the stored handle.
     */
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
        return uniffiRustCall { status -> cloneFn(handle, status) }
    }

    internal fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // The counter is read, checked and raised with one compareAndSet, retrying if another
        // thread changed it in between. 0 means the handle is already freed or being freed, and
        // Long.MAX_VALUE is refused so that c + 1 cannot wrap.
        do {
            val c = callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${javaClass.simpleName} call counter would overflow")
            }
        } while (!callCounter.compareAndSet(c, c + 1L))
        try {
            // The clone is taken only after the slot is held, so the stored handle cannot be freed
            // between the check and the clone.
            return block(uniffiCloneHandle())
        } finally {
            // The slot is returned even when cloning or block throws; if destroy already ran and
            // this was the last call, this thread frees the handle.
            if (callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    /**
     * close lets the object be used with use {} and does the same as destroy.
     */
    @Synchronized
    override fun close() {
        destroy()
    }

    override fun destroy() {
        // The && short-circuits, so only the first destroy decrements; the handle is freed here
        // only when no call holds a slot.
        if (wasDestroyed.compareAndSet(false, true) && callCounter.decrementAndGet() == 0L) {
            cleanable?.clean()
        }
    }

    // Holds no reference to the object, so the object can still be collected.
    private class UniffiCleanAction(
        private val handle: Long,
        private val freeFn: (Long, UniffiRustCallStatus) -> Unit,
    ) : Runnable {
        /**
         * Frees the handle it was created with through freeFn, with the status handled by
         * uniffiRustCall.
         */
        override fun run() {
            uniffiRustCall { status -> freeFn(handle, status) }
        }
    }
}

// Objects of the core that these bindings only pass along.

@Suppress("UNUSED_PARAMETER")
open class ByteStreamReader(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_bytestreamreader, UniffiLib::uniffi_livekit_ffi_fn_free_bytestreamreader)

/**
 * As in every wrapper here, withHandle only picks this constructor and is otherwise unused, which
 * the suppression covers; the handle and the two functions go to UniffiHandleObject.
 */
@Suppress("UNUSED_PARAMETER")
open class ByteStreamWriter(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_bytestreamwriter, UniffiLib::uniffi_livekit_ffi_fn_free_bytestreamwriter)

@Suppress("UNUSED_PARAMETER")
open class TextStreamReader(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_textstreamreader, UniffiLib::uniffi_livekit_ffi_fn_free_textstreamreader)

@Suppress("UNUSED_PARAMETER")
open class TextStreamWriter(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_textstreamwriter, UniffiLib::uniffi_livekit_ffi_fn_free_textstreamwriter)

@Suppress("UNUSED_PARAMETER")
open class DataTrackStream(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_datatrackstream, UniffiLib::uniffi_livekit_ffi_fn_free_datatrackstream)

@Suppress("UNUSED_PARAMETER")
open class IncomingDataStreamManager(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_incomingdatastreammanager, UniffiLib::uniffi_livekit_ffi_fn_free_incomingdatastreammanager)

@Suppress("UNUSED_PARAMETER")
open class IncomingStreamQueue(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_incomingstreamqueue, UniffiLib::uniffi_livekit_ffi_fn_free_incomingstreamqueue)

@Suppress("UNUSED_PARAMETER")
open class LocalDataTrack(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_localdatatrack, UniffiLib::uniffi_livekit_ffi_fn_free_localdatatrack)

@Suppress("UNUSED_PARAMETER")
open class LocalDataTrackManager(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_localdatatrackmanager, UniffiLib::uniffi_livekit_ffi_fn_free_localdatatrackmanager)

@Suppress("UNUSED_PARAMETER")
open class OutgoingDataStreamManager(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_outgoingdatastreammanager, UniffiLib::uniffi_livekit_ffi_fn_free_outgoingdatastreammanager)

@Suppress("UNUSED_PARAMETER")
open class OutgoingPacketQueue(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_outgoingpacketqueue, UniffiLib::uniffi_livekit_ffi_fn_free_outgoingpacketqueue)

@Suppress("UNUSED_PARAMETER")
open class RemoteDataTrack(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_remotedatatrack, UniffiLib::uniffi_livekit_ffi_fn_free_remotedatatrack)

// Interfaces the core calls back into: Kotlin implementations live in their converter's
// handleMap; the Impl classes are implementations held by the core.

interface IncomingDataStreamManagerDelegate {
    fun onByteStreamOpened(reader: ByteStreamReader, identity: String)
    fun onTextStreamOpened(reader: TextStreamReader, identity: String)
    fun onStreamClosed(streamId: String, identity: String)

}

interface LocalDataTrackManagerDelegate {
    fun onSignalRequest(request: ByteArray)
    fun onPacketsAvailable(packets: List<ByteArray>)

}

interface OutgoingDataStreamManagerDelegate {
    @Throws(PacketDeliveryException::class)
    suspend fun onPacketsAvailable(packets: List<ByteArray>)

}

interface RemoteDataTrackManagerDelegate {
    fun onSignalRequest(request: ByteArray)
    fun onTrackPublished(track: RemoteDataTrack)
    fun onTrackUnpublished(sid: String)

}

interface RemoteParticipantRegistryDelegate {
    fun remoteClientProtocol(identity: String): Int
    fun remoteCapabilities(identity: String): List<ClientCapability>
    fun remoteIdentities(): List<String>

}

interface RemoteDataTrackManagerInterface {
    fun handlePacketReceived(packet: ByteArray)

    @Throws(HandleSignalResponseException::class)
    fun handleSfuJoinResponse(res: ByteArray)

    @Throws(HandleSignalResponseException::class)
    fun handleSfuParticipantUpdate(res: ByteArray, localParticipantIdentity: String)

    @Throws(HandleSignalResponseException::class)
    fun handleSubscriberHandles(res: ByteArray)

    fun resendSubscriptionUpdates()

}

@Suppress("UNUSED_PARAMETER")
open class OutgoingDataStreamManagerDelegateImpl(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_outgoingdatastreammanagerdelegate, UniffiLib::uniffi_livekit_ffi_fn_free_outgoingdatastreammanagerdelegate),
    OutgoingDataStreamManagerDelegate {
    /**
     * callWithHandle runs while the arguments of uniffiRustCallAsync are evaluated, so the call
     * slot covers only the start of the native method. The slot is back before the returned future
     * is polled.
     */
    @Throws(PacketDeliveryException::class)
    override suspend fun onPacketsAvailable(packets: List<ByteArray>) = uniffiRustCallAsync(
        callWithHandle {
            // packets are lowered inside the block, after the slot is taken. The void poll,
            // complete and free functions that follow match a method returning no value, and
            // PacketDeliveryException.ErrorHandler is passed for errors.
            UniffiLib.uniffi_livekit_ffi_fn_method_outgoingdatastreammanagerdelegate_on_packets_available(it, FfiConverterSequenceTypeBytes.lower(packets))
        },
        { future, callback, continuation -> UniffiLib.ffi_livekit_ffi_rust_future_poll_void(future, callback, continuation) },
        { future, status -> UniffiLib.ffi_livekit_ffi_rust_future_complete_void(future, status) },
        { future -> UniffiLib.ffi_livekit_ffi_rust_future_free_void(future) },
        { },
        PacketDeliveryException.ErrorHandler,
    )
}

@Suppress("UNUSED_PARAMETER")
open class RemoteDataTrackManagerDelegateImpl(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_remotedatatrackmanagerdelegate, UniffiLib::uniffi_livekit_ffi_fn_free_remotedatatrackmanagerdelegate),
    RemoteDataTrackManagerDelegate {
    /**
     * Each method here holds one call slot across the whole uniffiRustCall and lowers its argument
     * inside the block, so a destroyed object fails before anything is lowered.
     */
    override fun onSignalRequest(request: ByteArray) = callWithHandle {
        uniffiRustCall { status ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remotedatatrackmanagerdelegate_on_signal_request(it, FfiConverterByteArray.lower(request), status)
        }
    }

    override fun onTrackPublished(track: RemoteDataTrack) = callWithHandle {
        uniffiRustCall { status ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remotedatatrackmanagerdelegate_on_track_published(it, FfiConverterTypeRemoteDataTrack.lower(track), status)
        }
    }

    override fun onTrackUnpublished(sid: String) = callWithHandle {
        uniffiRustCall { status ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remotedatatrackmanagerdelegate_on_track_unpublished(it, FfiConverterString.lower(sid), status)
        }
    }
}

@Suppress("UNUSED_PARAMETER")
open class RemoteParticipantRegistryDelegateImpl(withHandle: UniffiWithHandle, handle: Long) :
    UniffiHandleObject(handle, UniffiLib::uniffi_livekit_ffi_fn_clone_remoteparticipantregistrydelegate, UniffiLib::uniffi_livekit_ffi_fn_free_remoteparticipantregistrydelegate),
    RemoteParticipantRegistryDelegate {
    /**
     * callWithHandle has returned its slot before the result is lifted; FfiConverterInt.lift
     * passes the int through unchanged.
     */
    override fun remoteClientProtocol(identity: String) = FfiConverterInt.lift(callWithHandle {
        uniffiRustCall { status ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remoteparticipantregistrydelegate_remote_client_protocol(it, FfiConverterString.lower(identity), status)
        }
    })

    /**
     * The native result is lifted by FfiConverterSequenceTypeClientCapability only after the call
     * slot is returned.
     */
    override fun remoteCapabilities(identity: String) = FfiConverterSequenceTypeClientCapability.lift(callWithHandle {
        uniffiRustCall { status ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remoteparticipantregistrydelegate_remote_capabilities(it, FfiConverterString.lower(identity), status)
        }
    })

    /**
     * Takes no argument, so only the cloned handle and the status reach the native method.
     */
    override fun remoteIdentities() = FfiConverterSequenceString.lift(callWithHandle {
        uniffiRustCall { status ->
            UniffiLib.uniffi_livekit_ffi_fn_method_remoteparticipantregistrydelegate_remote_identities(it, status)
        }
    })
}
