/*
 * Declares the JNA callback interfaces and C-layout structures the native library uses to call
 * back into Kotlin: future continuations, dropped foreign futures, completion of void futures, and
 * the method slots of each delegate. The two Impl objects look up a Long handle in
 * uniffiContinuationHandleMap or uniffiForeignFutureHandleMap and remove the entry as they use it.
 * @Structure.FieldOrder fixes each structure's field order as its memory layout, so reordering,
 * adding or renaming fields breaks how the native side reads it. Every structure that is passed by
 * value has a UniffiByValue subclass that implements Structure.ByValue.
 */
package io.livekit.ffi

import com.sun.jna.Callback
import com.sun.jna.Pointer
import com.sun.jna.Structure
import com.sun.jna.ptr.IntByReference
import kotlin.coroutines.resume

// The native library calls this with the continuation's handle once a polled future can go on.
interface UniffiRustFutureContinuationCallback : Callback {
    /**
     * data is the key under which the continuation was stored in uniffiContinuationHandleMap;
     * pollResult is passed through unchanged to that continuation.
     */
    fun callback(data: Long, pollResult: Byte)
}

internal object uniffiRustFutureContinuationCallbackImpl : UniffiRustFutureContinuationCallback {
    override fun callback(data: Long, pollResult: Byte) {
        // The continuation is removed before it is resumed, so the map holds it only while the
        // poll is pending. The pollResult byte becomes the value of the suspended call.
        uniffiContinuationHandleMap.remove(data).resume(pollResult)
    }
}

// The native library calls this when it drops a future that Kotlin is still completing.
interface UniffiForeignFutureDroppedCallback : Callback {
    /**
     * handle is the key of a Job in uniffiForeignFutureHandleMap.
     */
    fun callback(handle: Long)
}

internal object uniffiForeignFutureDroppedCallbackImpl : UniffiForeignFutureDroppedCallback {
    override fun callback(handle: Long) {
        // Removing the job first keeps the map from holding a future the native side has dropped.
        val job = uniffiForeignFutureHandleMap.remove(handle)
        // A job that has already finished is only removed from the map; one still running is
        // cancelled, because no one is waiting for its result any more.
        if (!job.isCompleted) {
            job.cancel()
        }
    }
}

/**
 * Pairs a future's handle with the callback that receives that handle when the future is dropped.
 * It is handed out through the uniffiOutDroppedCallback parameter of the outgoing-stream method.
 */
@Structure.FieldOrder("handle", "free")
open class UniffiForeignFutureDroppedCallbackStruct(
    @JvmField var handle: Long = 0,
    @JvmField var free: UniffiForeignFutureDroppedCallback? = null,
) : Structure() {
    /**
     * Copies both fields into this instance rather than replacing the object, so the values land
     * in the structure whose memory the native caller reads.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureDroppedCallbackStruct) {
        handle = other.handle
        free = other.free
    }
}

/**
 * A void result has no value, so the structure holds only the call status that reports success or
 * an error.
 */
@Structure.FieldOrder("callStatus")
open class UniffiForeignFutureResultVoid(
    @JvmField var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue(callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue()) :
        UniffiForeignFutureResultVoid(callStatus), Structure.ByValue
}

// Completes a void future the native library handed to Kotlin.
interface UniffiForeignFutureCompleteVoid : Callback {
    /**
     * callbackData is passed back exactly as the native side supplied it, so the native side can
     * tell which pending future is being completed.
     */
    fun callback(callbackData: Long, result: UniffiForeignFutureResultVoid.UniffiByValue)
}

interface UniffiCallbackInterfaceFree : Callback {
    /**
     * Releases the Kotlin object behind handle once the native side holds no further reference to
     * it.
     */
    fun callback(handle: Long)
}

interface UniffiCallbackInterfaceClone : Callback {
    /**
     * Returns a new handle for the same object, which the native side owns and must later free.
     */
    fun callback(handle: Long): Long
}

interface UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod0 : Callback {
    /**
     * Like the other synchronous methods, this writes its return value through uniffiOutReturn and
     * reports failure through uniffiCallStatus instead of throwing across the boundary.
     */
    fun callback(uniffiHandle: Long, reader: Long, identity: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod1 : Callback {
    fun callback(uniffiHandle: Long, reader: Long, identity: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod2 : Callback {
    /**
     * Unlike Method0 and Method1, this passes the stream as a streamId buffer instead of a reader
     * handle.
     */
    fun callback(uniffiHandle: Long, streamId: RustBuffer.ByValue, identity: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod0 : Callback {
    fun callback(uniffiHandle: Long, request: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod1 : Callback {
    fun callback(uniffiHandle: Long, packets: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceOutgoingDataStreamManagerDelegateMethod0 : Callback {
    /**
     * This is the only asynchronous method slot here. It has no out return or call status; it
     * finishes by calling uniffiFutureCallback with uniffiCallbackData, and it fills
     * uniffiOutDroppedCallback so that dropping the future cancels the Kotlin job.
     */
    fun callback(handle: Long, packets: RustBuffer.ByValue, uniffiFutureCallback: UniffiForeignFutureCompleteVoid, uniffiCallbackData: Long, uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct)
}

interface UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod0 : Callback {
    fun callback(uniffiHandle: Long, request: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod1 : Callback {
    /**
     * The track arrives as a Long handle rather than as a serialized buffer.
     */
    fun callback(uniffiHandle: Long, track: Long, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod2 : Callback {
    fun callback(uniffiHandle: Long, sid: RustBuffer.ByValue, uniffiOutReturn: Pointer, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod0 : Callback {
    /**
     * The result is a 32-bit int written through IntByReference, while Method1 and Method2 return
     * RustBuffers.
     */
    fun callback(handle: Long, identity: RustBuffer.ByValue, uniffiOutReturn: IntByReference, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod1 : Callback {
    fun callback(handle: Long, identity: RustBuffer.ByValue, uniffiOutReturn: RustBuffer, uniffiCallStatus: UniffiRustCallStatus)
}

interface UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod2 : Callback {
    /**
     * Takes no argument besides the handle.
     */
    fun callback(handle: Long, uniffiOutReturn: RustBuffer, uniffiCallStatus: UniffiRustCallStatus)
}

// The vtables below: free and clone first, then the methods in their MethodN order.
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onByteStreamOpened", "onTextStreamOpened", "onStreamClosed")
open class UniffiVTableCallbackInterfaceIncomingDataStreamManagerDelegate(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onByteStreamOpened: UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod0? = null,
    @JvmField var onTextStreamOpened: UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod1? = null,
    @JvmField var onStreamClosed: UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod2? = null,
) : Structure() {
    /**
     * Passes the same five callbacks by value. Each one defaults to null, so a table built without
     * arguments has empty slots.
     */
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onByteStreamOpened: UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod0? = null,
        onTextStreamOpened: UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod1? = null,
        onStreamClosed: UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod2? = null,
    ) : UniffiVTableCallbackInterfaceIncomingDataStreamManagerDelegate(uniffiFree, uniffiClone, onByteStreamOpened, onTextStreamOpened, onStreamClosed), Structure.ByValue
}

/**
 * onSignalRequest fills the Method0 slot and onPacketsAvailable the Method1 slot.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onSignalRequest", "onPacketsAvailable")
open class UniffiVTableCallbackInterfaceLocalDataTrackManagerDelegate(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onSignalRequest: UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod0? = null,
    @JvmField var onPacketsAvailable: UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod1? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onSignalRequest: UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod0? = null,
        onPacketsAvailable: UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod1? = null,
    ) : UniffiVTableCallbackInterfaceLocalDataTrackManagerDelegate(uniffiFree, uniffiClone, onSignalRequest, onPacketsAvailable), Structure.ByValue
}

/**
 * Has a single method slot, the asynchronous onPacketsAvailable that completes through a
 * UniffiForeignFutureCompleteVoid.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onPacketsAvailable")
open class UniffiVTableCallbackInterfaceOutgoingDataStreamManagerDelegate(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onPacketsAvailable: UniffiCallbackInterfaceOutgoingDataStreamManagerDelegateMethod0? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onPacketsAvailable: UniffiCallbackInterfaceOutgoingDataStreamManagerDelegateMethod0? = null,
    ) : UniffiVTableCallbackInterfaceOutgoingDataStreamManagerDelegate(uniffiFree, uniffiClone, onPacketsAvailable), Structure.ByValue
}

/**
 * onSignalRequest, onTrackPublished and onTrackUnpublished fill Method0, Method1 and Method2, in
 * that order.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onSignalRequest", "onTrackPublished", "onTrackUnpublished")
open class UniffiVTableCallbackInterfaceRemoteDataTrackManagerDelegate(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onSignalRequest: UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod0? = null,
    @JvmField var onTrackPublished: UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod1? = null,
    @JvmField var onTrackUnpublished: UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod2? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onSignalRequest: UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod0? = null,
        onTrackPublished: UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod1? = null,
        onTrackUnpublished: UniffiCallbackInterfaceRemoteDataTrackManagerDelegateMethod2? = null,
    ) : UniffiVTableCallbackInterfaceRemoteDataTrackManagerDelegate(uniffiFree, uniffiClone, onSignalRequest, onTrackPublished, onTrackUnpublished), Structure.ByValue
}

/**
 * remoteClientProtocol is Method0, the slot with the int result. remoteCapabilities and
 * remoteIdentities are Method1 and Method2, which return buffers.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "remoteClientProtocol", "remoteCapabilities", "remoteIdentities")
open class UniffiVTableCallbackInterfaceRemoteParticipantRegistryDelegate(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var remoteClientProtocol: UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod0? = null,
    @JvmField var remoteCapabilities: UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod1? = null,
    @JvmField var remoteIdentities: UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod2? = null,
) : Structure() {
    /**
     * Passes the registry's five callbacks by value, in the same order as the fields of the parent
     * structure.
     */
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        remoteClientProtocol: UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod0? = null,
        remoteCapabilities: UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod1? = null,
        remoteIdentities: UniffiCallbackInterfaceRemoteParticipantRegistryDelegateMethod2? = null,
    ) : UniffiVTableCallbackInterfaceRemoteParticipantRegistryDelegate(uniffiFree, uniffiClone, remoteClientProtocol, remoteCapabilities, remoteIdentities), Structure.ByValue
}
