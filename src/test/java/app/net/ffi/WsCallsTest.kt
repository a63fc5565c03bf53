package app.net.ffi

import kotlinx.coroutines.runBlocking
import livekit_net.UniffiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import uniffi.livekit_net.WsConnection

/**
 * The WebSocket calls into the core: each takes a call slot on the connection, hands the
 * core a cloned handle, awaits the core's future and throws the error it gives.
 */
class WsCallsTest {
    private val standIn = "livekit_net stand-in: no WebSocket I/O"

    @Test
    fun wsCallsAwaitTheCoreFutureAndThrowItsError() = runBlocking {
        val connection = WsConnection(6L)
        assertEquals(standIn, assertThrows(UniffiException::class.java) { runBlocking { connection.recv() } }.message)
        assertEquals(standIn, assertThrows(UniffiException::class.java) { runBlocking { closeConnection(connection) } }.message)
        assertEquals(standIn, assertThrows(UniffiException::class.java) {
            runBlocking { connection.send(byteArrayOf(1, 2)) }
        }.message)
        // Each call gave its slot back: only the object's own reference is left
        assertEquals(1L, connection.callCounter.get())
        connection.close()
        assertEquals(0L, connection.callCounter.get())
        assertEquals("WsConnection object has already been destroyed", assertThrows(IllegalStateException::class.java) {
            runBlocking { receiveMessage(connection) }
        }.message)
    }
}
