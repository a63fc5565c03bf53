/*
 * Result of opening a WebSocket, carrying the connection that was opened.
 */
package app.net.ffi

data class WsConnectResult(
    val connection: WsConnection,
)
