package transport

/**
 * One WebSocket message.
 */
sealed class WsMessage {
    data class Text(val text: String) : WsMessage()
    class Binary(val data: ByteArray) : WsMessage()
}

/**
 * An open WebSocket, implemented by the core (uniffi.livekit_net.WsConnection) or by the app.
 */
interface WsConnectionInterface {
    suspend fun send(frame: ByteArray)
    suspend fun recv(): WsMessage
    suspend fun closeConnection()
}
