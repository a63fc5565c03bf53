package livekit_net

/**
 * The error the net core reports for failed HTTP and WebSocket work: one variant carrying the
 * core's message.
 */
open class UniffiException(override val message: String) : Exception(message)
