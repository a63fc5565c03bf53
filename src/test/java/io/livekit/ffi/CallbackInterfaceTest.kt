/*
 * Calls the vtable function pointers of each callback interface directly, as the core would, after
 * lowering a Kotlin implementation into its converter's handle map. Arguments go in lowered:
 * strings and byte arrays as RustBuffers, objects as bare handles. The tests check that each
 * method receives its arguments lifted and that return values are written into the out-pointer.
 * They also check that an exception the interface does not declare leaves a panic status whose
 * buffer holds its message. The async delegate's entry takes a completer and callback data, and it
 * reports through the completer instead of the status.
 */
package io.livekit.ffi

import com.sun.jna.Memory
import com.sun.jna.ptr.IntByReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The vtable entries, called as the core calls them, with a Kotlin object in the handle map.
@RunWith(RobolectricTestRunner::class)
class CallbackInterfaceTest {
    /**
     * An 8-byte native block passed as the out-pointer for methods that return nothing; the tests
     * never read it.
     */
    private val out = Memory(8)
    private val seen = mutableListOf<String>()
    /**
     * Lowers a string into a RustBuffer in the form the core passes it.
     */
    private fun str(s: String) = FfiConverterString.lower(s)

    /**
     * An undeclared exception is reported as an unexpected error: the status is a panic and its
     * error buffer holds the exception text.
     */
    private fun assertUnexpected(status: UniffiRustCallStatus, message: String) {
        assertTrue(status.isPanic())
        assertTrue(FfiConverterString.lift(status.error_buf).contains(message))
    }

    @Test
    fun incomingDataStreamDelegateRunsAndReportsItsFailure() {
        val delegate = object : IncomingDataStreamManagerDelegate {
            override fun onByteStreamOpened(reader: ByteStreamReader, identity: String) { seen += "bytes ${reader.handle} $identity" }
            override fun onTextStreamOpened(reader: TextStreamReader, identity: String) { seen += "text ${reader.handle} $identity" }
            override fun onStreamClosed(streamId: String, identity: String) {
                // check throws IllegalStateException for the stream id "bad", which is used below
                // to force a failure.
                check(streamId != "bad") { "refused" }
                seen += "closed $streamId $identity"
            }
        }
        // Lowering stores the delegate in the handle map and returns the handle that every vtable
        // call takes first.
        val handle = FfiConverterTypeIncomingDataStreamManagerDelegate.lower(delegate)
        val vt = uniffiCallbackInterfaceIncomingDataStreamManagerDelegate.vtable
        val status = UniffiRustCallStatus()
        // Reader objects arrive as raw handles, here 20 and 22, and the delegate sees them wrapped
        // with that same handle.
        vt.onByteStreamOpened!!.callback(handle, 20L, str("alice"), out, status)
        vt.onTextStreamOpened!!.callback(handle, 22L, str("bob"), out, status)
        vt.onStreamClosed!!.callback(handle, str("s1"), str("carol"), out, status)
        // One status object is reused across the calls. It still reads success because no call so
        // far has failed.
        assertTrue(status.isSuccess())
        assertEquals(listOf("bytes 20 alice", "text 22 bob", "closed s1 carol"), seen)
        // The delegate throws here, so the same status is now set to a panic.
        vt.onStreamClosed!!.callback(handle, str("bad"), str("dave"), out, status)
        assertUnexpected(status, "refused")

        // Clone gives a second handle to the same delegate; each is freed on its own.
        val second = vt.uniffiClone!!.callback(handle)
        // Freeing the first handle leaves the clone's entry in place, still pointing at the same
        // delegate object.
        vt.uniffiFree!!.callback(handle)
        assertTrue(FfiConverterTypeIncomingDataStreamManagerDelegate.handleMap.get(second) === delegate)
        vt.uniffiFree!!.callback(second)
        // Once both handles are freed the map has no entry, and lookup throws InternalException.
        assertThrows(InternalException::class.java) { FfiConverterTypeIncomingDataStreamManagerDelegate.handleMap.get(second) }
    }

    @Test
    fun dataTrackDelegatesRunWithLiftedArguments() {
        val local = object : LocalDataTrackManagerDelegate {
            override fun onSignalRequest(request: ByteArray) { seen += "signal ${request.toList()}" }
            override fun onPacketsAvailable(packets: List<ByteArray>) { seen += "packets ${packets.map { it.toList() }}" }
        }
        val lvt = uniffiCallbackInterfaceLocalDataTrackManagerDelegate.vtable
        val lh = FfiConverterTypeLocalDataTrackManagerDelegate.lower(local)
        val status = UniffiRustCallStatus()
        // The byte array is lowered to a RustBuffer and lifted back to [1, 2] for the delegate.
        lvt.onSignalRequest!!.callback(lh, FfiConverterByteArray.lower(byteArrayOf(1, 2)), out, status)
        // The empty element checks that zero-length entries survive the sequence converter: the
        // delegate sees [[3], []].
        lvt.onPacketsAvailable!!.callback(lh, FfiConverterSequenceTypeBytes.lower(listOf(byteArrayOf(3), byteArrayOf())), out, status)

        val remote = object : RemoteDataTrackManagerDelegate {
            override fun onSignalRequest(request: ByteArray) { seen += "remote signal ${request.size}" }
            override fun onTrackPublished(track: RemoteDataTrack) { seen += "published ${track.handle}" }
            // Throws an exception the interface does not declare, which the vtable entry turns
            // into a panic status.
            override fun onTrackUnpublished(sid: String) = throw IllegalArgumentException("unknown $sid")
        }
        val rvt = uniffiCallbackInterfaceRemoteDataTrackManagerDelegate.vtable
        val rh = FfiConverterTypeRemoteDataTrackManagerDelegate.lower(remote)
        rvt.onSignalRequest!!.callback(rh, FfiConverterByteArray.lower(byteArrayOf(9)), out, status)
        // The track object is passed as handle 30 and lifted to a RemoteDataTrack holding that
        // handle.
        rvt.onTrackPublished!!.callback(rh, 30L, out, status)
        assertTrue(status.isSuccess())
        assertEquals(listOf("signal [1, 2]", "packets [[3], []]", "remote signal 1", "published 30"), seen)
        rvt.onTrackUnpublished!!.callback(rh, str("TR_1"), out, status)
        assertUnexpected(status, "unknown TR_1")
    }

    @Test
    fun participantRegistryWritesItsReturnValues() {
        val registry = object : RemoteParticipantRegistryDelegate {
            // Returns 16 for alice and throws IllegalStateException, through error(), for any
            // other identity.
            override fun remoteClientProtocol(identity: String) = if (identity == "alice") 16 else error("no $identity")
            override fun remoteCapabilities(identity: String) = listOf(ClientCapability.COMPRESSION_DEFLATE_RAW)
            override fun remoteIdentities() = listOf("alice", "bob")
        }
        val vt = uniffiCallbackInterfaceRemoteParticipantRegistryDelegate.vtable
        val handle = FfiConverterTypeRemoteParticipantRegistryDelegate.lower(registry)
        val status = UniffiRustCallStatus()
        // The out-pointer for an Int return; the entry writes the method's result into it.
        val protocol = IntByReference()
        vt.remoteClientProtocol!!.callback(handle, str("alice"), protocol, status)
        assertEquals(16, protocol.value)
        // A single RustBuffer serves as the out-pointer for both list-returning calls, and each
        // call overwrites it.
        val buf = RustBuffer()
        vt.remoteCapabilities!!.callback(handle, str("alice"), buf, status)
        // The written struct is copied into a by-value buffer so the sequence converter can lift
        // it.
        assertEquals(listOf(ClientCapability.COMPRESSION_DEFLATE_RAW), FfiConverterSequenceTypeClientCapability.lift(RustBuffer.ByValue().apply { setValue(buf) }))
        vt.remoteIdentities!!.callback(handle, buf, status)
        assertEquals(listOf("alice", "bob"), FfiConverterSequenceString.lift(RustBuffer.ByValue().apply { setValue(buf) }))
        assertTrue(status.isSuccess())
        // The identity eve makes the method throw, so the status becomes a panic carrying "no
        // eve".
        vt.remoteClientProtocol!!.callback(handle, str("eve"), protocol, status)
        assertUnexpected(status, "no eve")
    }

    @Test
    fun asyncDelegateCompletesItsFutureOnceAndStopsWhenDropped() {
        // Picks its outcome from the text of the first packet: success, a declared error, an
        // undeclared exception, or suspending until cancelled.
        val delegate = object : OutgoingDataStreamManagerDelegate {
            override suspend fun onPacketsAvailable(packets: List<ByteArray>) {
                when (String(packets[0])) {
                    "full" -> throw PacketDeliveryException.Failed("queue full")
                    "boom" -> throw IllegalStateException("boom")
                    "hang" -> awaitCancellation()
                }
            }
        }
        // Completions are collected in a blocking queue as pairs of callback data and status, and
        // the test waits on the queue for each one.
        val results = LinkedBlockingQueue<Pair<Long, UniffiRustCallStatus>>()
        val completer = object : UniffiForeignFutureCompleteVoid {
            override fun callback(callbackData: Long, result: UniffiForeignFutureResultVoid.UniffiByValue) {
                results.put(callbackData to result.callStatus)
            }
        }
        val vt = uniffiCallbackInterfaceOutgoingDataStreamManagerDelegate.vtable
        val handle = FfiConverterTypeOutgoingDataStreamManagerDelegate.lower(delegate)
        // Each call passes a fresh dropped-callback struct, which the entry fills with a handle
        // and a free function for the pending future.
        fun call(packet: String, data: Long) = UniffiForeignFutureDroppedCallbackStruct().also {
            vt.onPacketsAvailable!!.callback(handle, FfiConverterSequenceTypeBytes.lower(listOf(packet.toByteArray())), completer, data, it)
        }
        // Waits up to five seconds for the next completion; the !! fails the test if none arrives.
        fun next() = results.poll(5, TimeUnit.SECONDS)!!

        // Callback data 1 comes back unchanged, with a success status.
        call("ok", 1)
        next().let { assertEquals(1L, it.first); assertTrue(it.second.isSuccess()) }
        // A declared PacketDeliveryException is reported as an error status whose buffer lifts
        // back to the same variant and reason.
        call("full", 2)
        next().let {
            assertTrue(it.second.isError())
            assertEquals("queue full", (FfiConverterTypePacketDeliveryError.lift(it.second.error_buf) as PacketDeliveryException.Failed).reason)
        }
        // An undeclared IllegalStateException becomes a panic that carries its message.
        call("boom", 3)
        next().let { assertUnexpected(it.second, "boom") }

        // The core drops a pending future: its job is cancelled and forgotten.
        val count = uniffiForeignFutureHandleCount()
        // The hanging call keeps its future registered, which raises the count by one.
        val dropped = call("hang", 4)
        assertEquals(count + 1, uniffiForeignFutureHandleCount())
        // Nothing completes while the delegate is suspended in awaitCancellation.
        assertNull(results.poll(100, TimeUnit.MILLISECONDS))
        // Calling the free function the entry handed back removes the future's handle and cancels
        // its job.
        dropped.free!!.callback(dropped.handle)
        assertEquals(count, uniffiForeignFutureHandleCount())
        // The cancelled job still completes once, with callback data 4 and a panic naming
        // CancellationException.
        next().let { assertEquals(4L, it.first); assertUnexpected(it.second, "CancellationException") }
    }
}
