/*
 * Checks the net bindings' converters by lowering values and lifting them back. It also checks how
 * UniffiHelpers.checkCallStatus turns each status code into a normal return, the typed
 * UniffiException or an InternalException.
 */
package uniffi.livekit_net

import app.net.ffi.WsConnectResult
import http.HttpMethod
import http.ReturnValue
import http.StringPair
import livekit_net.UniffiException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import transport.WsConnectionInterface
import transport.WsMessage

class NetRuntimeTest {
    /**
     * Lowers, then lifts with the same converter; getting the value back shows both sides agree on
     * the layout.
     */
    private fun <T> roundTrip(converter: FfiConverter<T>, value: T): T = converter.lift(converter.lower(value))

    @Test
    fun convertersWriteAndReadBackTheValuesTheCallsPass() {
        // Non-ASCII and empty header strings and a body of 0 and -1 check multi-byte text, zero
        // lengths and signed bytes.
        val response = roundTrip(ReturnValueConverter, ReturnValue(404u, listOf(StringPair("é", "ü€"), StringPair("", "x")), byteArrayOf(0, -1)))
        assertEquals(404.toUShort(), response.status)
        assertEquals(listOf(StringPair("é", "ü€"), StringPair("", "x")), response.headers)
        assertArrayEquals(byteArrayOf(0, -1), response.body)
        assertEquals(HttpMethod.DELETE, roundTrip(HttpMethodConverter, HttpMethod.DELETE))
        assertEquals(WsMessage.Text("ok"), roundTrip(FfiConverterTypeWsMessage, WsMessage.Text("ok")))
        assertArrayEquals(byteArrayOf(5), (roundTrip(FfiConverterTypeWsMessage, WsMessage.Binary(byteArrayOf(5))) as WsMessage.Binary).data)
        assertEquals("closed", roundTrip(UniffiExceptionConverter, UniffiException("closed")).message)
        assertArrayEquals(byteArrayOf(1, 2), roundTrip(RawBytesConverter, byteArrayOf(1, 2)))
        val kotlinConnection = object : WsConnectionInterface {
            override suspend fun send(frame: ByteArray) = Unit
            override suspend fun recv(): WsMessage = WsMessage.Text("")
            override suspend fun closeConnection() = Unit
        }
        // A Kotlin connection comes back as the same object.
        assertSame(kotlinConnection, roundTrip(WsConnectResultConverter, WsConnectResult(kotlinConnection)).connection)
        // A WsConnection keeps its core handle through the round trip instead.
        val coreConnection = roundTrip(WsConnectResultConverter, WsConnectResult(WsConnection(4L))).connection
        assertEquals(4L, (coreConnection as WsConnection).handle)
        // A buffer written from the bytes 0, 0, 0, 9 holds no method the converter accepts, so
        // lift throws.
        assertThrows(RuntimeException::class.java) { HttpMethodConverter.lift(FfiConverterUtils.lowerIntoRustBuffer(RawBytesConverter, byteArrayOf(0, 0, 0, 9))) }
    }

    /**
     * Builds a status from a code and a buffer; by default the buffer is an empty ByValue.
     */
    private fun status(code: Int, buf: RustBuffer.ByValue = RustBuffer.ByValue()) = UniffiRustCallStatus.create(code.toByte(), buf)

    @Test
    fun callStatusBecomesTheTypedErrorOrAnInternalException() {
        val typed = assertThrows(UniffiException::class.java) {
            // ErrorLifter handles code 1 by lifting a UniffiException from error_buf.
            UniffiHelpers.checkCallStatus(ErrorLifter(), status(1, UniffiExceptionConverter.lower(UniffiException("refused"))))
        }
        assertEquals("refused", typed.message)
        assertEquals("core panicked", assertThrows(InternalException::class.java) {
            // Code 2 reads the buffer as a lowered string for the message.
            UniffiHelpers.checkCallStatus(ErrorLifter(), status(2, FfiConverterString.lower("core panicked")))
        }.message)
        assertEquals("Rust panic", assertThrows(InternalException::class.java) {
            // Code 2 with an empty buffer gives the fixed text.
            UniffiHelpers.checkCallStatus(ErrorLifter(), status(2))
        }.message)
        assertEquals("Unknown rust call status: 7", assertThrows(InternalException::class.java) {
            // Codes other than 0, 1 and 2 are reported as unknown, with the number in the message.
            UniffiHelpers.checkCallStatus(ErrorLifter(), status(7))
        }.message)
        assertEquals("Unexpected CALL_ERROR", assertThrows(InternalException::class.java) {
            // CallErrorHandler has no typed error, so code 1 is itself an internal error.
            UniffiHelpers.checkCallStatus(CallErrorHandler, status(1, FfiConverterString.lower("x")))
        }.message)
        // Code 0 returns normally; the test passes by not throwing.
        UniffiHelpers.checkCallStatus(CallErrorHandler, status(0))
    }
}
