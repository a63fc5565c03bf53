/*
 * Wraps FfiConverterTypeWsMessage.lift as a function value that turns a RustBuffer into a
 * WsMessage.
 */
package uniffi.livekit_net

import transport.WsMessage

internal object RustBufferLiftFn : (RustBuffer.ByValue) -> WsMessage {
    override operator fun invoke(value: RustBuffer.ByValue) = FfiConverterTypeWsMessage.lift(value)
}
