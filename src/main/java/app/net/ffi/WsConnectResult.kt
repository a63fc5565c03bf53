/*
 * Result of opening a WebSocket, carrying the connection that was opened.
 */
package app.net.ffi

import transport.WsConnectionInterface

data class WsConnectResult(
    val connection: WsConnectionInterface,
)
