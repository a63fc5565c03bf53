package livekit_net

import app.net.ffi.Header
import app.net.ffi.WsConnectResult

/**
 * WebSocket transport the core calls into; onEvent is the handle of the core's event sink for
 * this connection.
 */
interface WsClient {
    suspend fun connect(url: String, headers: List<Header>, onEvent: Long): WsConnectResult
}
