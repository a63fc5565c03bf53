/*
 * Drives the net bindings' async callback entries the way the core would. Objects go into handle
 * maps, and entries are called through JNA function pointers. Results come back through completer
 * callbacks, which push them onto blocking queues that the test polls with a five-second limit.
 * Every call passes 42 as callback data, and the completers check it. A WebSocket client hands
 * back a connection whose own entries then serve send, recv and close. Each call also fills a
 * dropped-future struct, which lets the test cancel running Kotlin work.
 */
package uniffi.livekit_net

import app.net.ffi.Header
import com.sun.jna.Callback
import com.sun.jna.CallbackReference
import com.sun.jna.Function
import app.net.ffi.WsConnectResult
import http.HttpMethod
import http.InternalException as HttpException
import http.ReturnValue
import http.StringPair
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.awaitCancellation
import livekit_net.HttpClient
import livekit_net.UniffiException
import livekit_net.WsClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import transport.WsConnectionInterface
import transport.WsMessage

/**
 * The core's calls into Kotlin: each vtable entry runs the Kotlin object in its handle
 * map and completes the core's future with the value, the typed error or the unexpected error.
 */
class NetCallbacksTest {
    // Calls a vtable entry through its native function pointer, as the core does
    private fun Callback.core(vararg args: Any) {
        // Void.TYPE: these entries return nothing and report through the completer instead.
        Function.getFunction(CallbackReference.getFunctionPointer(this)).invoke(Void.TYPE, args)
    }

    /**
     * The clone entry returns the new handle directly as a long.
     */
    private fun Callback.coreClone(handle: Long) =
        Function.getFunction(CallbackReference.getFunctionPointer(this)).invoke(java.lang.Long.TYPE, arrayOf(handle)) as Long

    /**
     * Completions may arrive on other threads, so they are queued for the test thread to take in
     * order.
     */
    private val buffers = LinkedBlockingQueue<UniffiForeignFutureResultRustBuffer.UniffiByValue>()
    private val voids = LinkedBlockingQueue<UniffiForeignFutureResultVoid.UniffiByValue>()
    private val bufferCompleter = object : UniffiForeignFutureCompleteRustBuffer {
        override fun callback(callbackData: Long, result: UniffiForeignFutureResultRustBuffer.UniffiByValue) {
            // 42 is the callback data each call passes; any other value means a result reached the
            // wrong completer.
            assertEquals(42L, callbackData)
            buffers.put(result)
        }
    }
    private val voidCompleter = object : UniffiForeignFutureCompleteVoid {
        override fun callback(callbackData: Long, result: UniffiForeignFutureResultVoid.UniffiByValue) {
            assertEquals(42L, callbackData)
            voids.put(result)
        }
    }

    /**
     * poll returns null after five seconds, and !! turns that into a failure rather than a hang.
     */
    private fun nextBuffer() = buffers.poll(5, TimeUnit.SECONDS)!!
    private fun nextVoid() = voids.poll(5, TimeUnit.SECONDS)!!

    private fun request(client: HttpClient): UniffiForeignFutureResultRustBuffer {
        // Each call registers a new client and leaves it in the map; the request itself is the
        // same fixed POST every time.
        val handle = HttpClientHandleMap.insert(client)
        uniffiCallbackInterfaceHttpClient.request.core(
            handle,
            HttpMethodConverter.lower(HttpMethod.POST),
            FfiConverterString.lower("https://sfu.test/rtc/validate"),
            StringPairListConverter.lower(listOf(StringPair("Authorization", "Bearer t"))),
            RawBytesConverter.lower(byteArrayOf(1, 2, 3)),
            bufferCompleter, 42L, UniffiForeignFutureDroppedCallbackStruct(),
        )
        // Blocks until the entry completes the future through bufferCompleter.
        return nextBuffer()
    }

    @Test
    fun httpRequestRunsTheClientAndCompletesWithItsResultOrError() {
        val seen = LinkedBlockingQueue<String>()
        val ok = request(object : HttpClient {
            override suspend fun request(method: HttpMethod, url: String, headers: List<StringPair>, body: ByteArray): ReturnValue {
                // Records the decoded arguments so the next assertion checks that every lowered
                // value reached the client intact.
                seen.put("$method $url ${headers.single().value} ${body.toList()}")
                return ReturnValue(201u, listOf(StringPair("a", "b")), byteArrayOf(9))
            }
        })
        assertEquals("POST https://sfu.test/rtc/validate Bearer t [1, 2, 3]", seen.poll())
        assertEquals(0.toByte(), ok.callStatus.code)
        // returnValue holds the serialized ReturnValue; only status and body are checked.
        val value = ReturnValueConverter.lift(ok.returnValue)
        assertEquals(201.toUShort(), value.status)
        assertArrayEquals(byteArrayOf(9), value.body)

        val typed = request(object : HttpClient {
            override suspend fun request(method: HttpMethod, url: String, headers: List<StringPair>, body: ByteArray): ReturnValue =
                throw HttpException("refused")
        })
        // HttpException is this interface's typed error, so it comes back as code 1 with the error
        // serialized in error_buf.
        assertEquals(1.toByte(), typed.callStatus.code)
        assertEquals("refused", InternalExceptionConverter.lift(typed.callStatus.error_buf).message)

        val unexpected = request(object : HttpClient {
            override suspend fun request(method: HttpMethod, url: String, headers: List<StringPair>, body: ByteArray): ReturnValue =
                throw IllegalStateException("boom")
        })
        // Any other exception is code 2, with its toString as a string buffer.
        assertEquals(2.toByte(), unexpected.callStatus.code)
        assertEquals("java.lang.IllegalStateException: boom", FfiConverterString.lift(unexpected.callStatus.error_buf))
    }

    @Test
    fun wsConnectHandsTheCoreTheKotlinConnection() {
        val sent = LinkedBlockingQueue<ByteArray>()
        val connection = object : WsConnectionInterface {
            // send queues each frame so the test can check what arrived.
            override suspend fun send(frame: ByteArray) = sent.put(frame)
            override suspend fun recv(): WsMessage = WsMessage.Text("hello")
            // closeConnection fails with an untyped exception, used below to check code 2 from a
            // connection entry.
            override suspend fun closeConnection() = throw IllegalStateException("already closed")
        }
        val client = object : WsClient {
            override suspend fun connect(url: String, headers: List<Header>, onEvent: Long): WsConnectResult {
                assertEquals("wss://sfu.test/rtc", url)
                assertEquals(listOf(Header("k", "v")), headers)
                assertEquals(7L, onEvent)
                return WsConnectResult(connection)
            }
        }
        val clientHandle = WsClientHandleMap.insert(client)
        val dropped = UniffiForeignFutureDroppedCallbackStruct()
        // onEvent 7 passes through as a plain long, and connect checks it along with the URL and
        // headers.
        uniffiCallbackInterfaceWsClient.connect.core(
            clientHandle, FfiConverterString.lower("wss://sfu.test/rtc"),
            StringPairListConverter.lower(listOf(StringPair("k", "v"))), 7L, bufferCompleter, 42L, dropped,
        )
        val result = nextBuffer()
        assertEquals(0.toByte(), result.callStatus.code)
        // The connect result starts with the connection's handle as a long, and the connection
        // entries below take that handle.
        val handle = result.returnValue.asByteBuffer()!!.getLong()
        // Lifting maps the handle back to the very Kotlin connection object.
        assertSame(connection, WsConnectResultConverter.lift(result.returnValue).connection)
        // The call's job stays in jobHandleMap after completion until the core calls free on the
        // dropped struct.
        assertTrue(UniffiHelpers.jobHandleMap.map.containsKey(dropped.handle))
        dropped.free!!.core(dropped.handle)

        // The core then writes, reads and closes through the connection's own vtable entries
        uniffiCallbackInterfaceWsConnection.send.core(handle, ByteArrayConverter.lower(byteArrayOf(0x0A, 0x02, 0x08, 0x01)), voidCompleter, 42L, UniffiForeignFutureDroppedCallbackStruct())
        // Code 0 with a void result means success without a value.
        assertEquals(0.toByte(), nextVoid().callStatus.code)
        assertArrayEquals(byteArrayOf(0x0A, 0x02, 0x08, 0x01), sent.poll())
        uniffiCallbackInterfaceWsConnection.recv.core(handle, bufferCompleter, 42L, UniffiForeignFutureDroppedCallbackStruct())
        assertEquals(WsMessage.Text("hello"), FfiConverterTypeWsMessage.lift(nextBuffer().returnValue))
        uniffiCallbackInterfaceWsConnection.closeConnection.core(handle, voidCompleter, 42L, UniffiForeignFutureDroppedCallbackStruct())
        val closed = nextVoid().callStatus
        // The untyped close failure arrives as code 2 with the exception's text.
        assertEquals(2.toByte(), closed.code)
        assertEquals("java.lang.IllegalStateException: already closed", FfiConverterString.lift(closed.error_buf))

        // Cloning, then freeing the original handle, leaves the connection reachable only through
        // the clone.
        val cloned = uniffiCallbackInterfaceWsConnection.uniffiClone.coreClone(handle)
        uniffiCallbackInterfaceWsConnection.uniffiFree.core(handle)
        assertSame(connection, FfiConverterTypeWsConnection.handleMap.get(cloned))
        assertTrue(!FfiConverterTypeWsConnection.handleMap.map.containsKey(handle))
        // The client's own clone entry resolves to the same client object.
        assertSame(client, WsClientHandleMap.get(uniffiCallbackInterfaceWsClient.uniffiClone.coreClone(clientHandle)))
    }

    @Test
    fun sendOnACoreConnectionReportsTheCoreErrorAsUnexpected() {
        // WsConnection(2L) holds a core handle, so its send goes to the core, and the core's
        // UniffiException comes back to the completer as code 2 with its toString text.
        val handle = FfiConverterTypeWsConnection.handleMap.insert(WsConnection(2L))
        uniffiCallbackInterfaceWsConnection.send.core(handle, ByteArrayConverter.lower(byteArrayOf(1)), voidCompleter, 42L, UniffiForeignFutureDroppedCallbackStruct())
        val status = nextVoid().callStatus
        assertEquals(2.toByte(), status.code)
        assertEquals("livekit_net.UniffiException: livekit_net stand-in: no WebSocket I/O", FfiConverterString.lift(status.error_buf))
    }

    @Test
    fun droppingAFutureCancelsTheKotlinCall() {
        val started = java.util.concurrent.CountDownLatch(1)
        val handle = FfiConverterTypeWsConnection.handleMap.insert(object : WsConnectionInterface {
            // recv signals that it has started, then suspends until it is cancelled.
            override suspend fun recv(): WsMessage {
                started.countDown()
                awaitCancellation()
            }
            override suspend fun send(frame: ByteArray) = Unit
            override suspend fun closeConnection() = Unit
        })
        val dropped = UniffiForeignFutureDroppedCallbackStruct()
        // The entry fills the dropped struct with a job handle and a free function.
        uniffiCallbackInterfaceWsConnection.recv.core(handle, bufferCompleter, 42L, dropped)
        // Waiting for started makes sure the job is running, so the free below cancels a live
        // call.
        assertTrue(started.await(5, TimeUnit.SECONDS))
        // Calling free, as the core does when it drops its future, cancels the job.
        dropped.free!!.core(dropped.handle)
        // The cancelled call still completes, with code 2 and the cancellation's text.
        val result = nextBuffer()
        assertEquals(2.toByte(), result.callStatus.code)
        assertTrue(FfiConverterString.lift(result.callStatus.error_buf).contains("CancellationException"))
        // free also removes the job from jobHandleMap.
        assertTrue(!UniffiHelpers.jobHandleMap.map.containsKey(dropped.handle))
    }
}
