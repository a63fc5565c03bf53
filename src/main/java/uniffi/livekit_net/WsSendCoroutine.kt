/*
 * Sends one binary frame through a WsConnection owned by the core and suspends until the Rust send
 * future finishes. The frame buffer is lifted to bytes, and a reference is taken on the
 * connection's call counter. The Rust send method is then started with a cloned pointer, and the
 * reference is released right after. The returned future handle is polled, completed and freed
 * through pollRustFuture, with ErrorLifter turning failures into exceptions.
 */
package uniffi.livekit_net

import transport.WsConnectionInterface

suspend fun WsSendCoroutine (obj: WsConnectionInterface, frame: RustBuffer.ByValue) {
    val bytes = ByteArrayConverter.lift(frame)
    // WsConnection.send is the caller: the connection is the core's own.
    val connection = obj as WsConnection
    val callCounter = connection.callCounter
    val cleanable = connection.cleanable
    // Hold a call reference so the Rust object is not freed during the call
    do {
        val count = callCounter.get()
        if (count == 0L) {
            throw IllegalStateException("${WsConnection::class.java.simpleName} object has already been destroyed")
        }
        if (count == Long.MAX_VALUE) {
            throw IllegalStateException("${WsConnection::class.java.simpleName} call counter would overflow")
        }
    } while (!callCounter.compareAndSet(count, count + 1L))
    // The reference covers only starting the Rust future; polling afterwards uses the future
    // handle alone.
    val futureHandle = try {
        UniffiLib.uniffi_livekit_net_fn_method_wsconnection_send(
            connection.uniffiClonePointer(),
            ByteArrayConverter.lower(bytes)
        )
    } finally {
        // Reaching zero means destruction was asked for during the call, so this last holder runs
        // the cleaner.
        if (callCounter.decrementAndGet() == 0L) {
            cleanable?.clean()
        }
    }
    // Call to Rust function
    UniffiHelpers.pollRustFuture(
        futureHandle,
        { future, callback, continuation -> UniffiLib.ffi_livekit_net_rust_future_poll_void(future, callback, continuation) },
        { future, status -> UniffiLib.ffi_livekit_net_rust_future_complete_void(future, status) },
        { future -> UniffiLib.ffi_livekit_net_rust_future_free_void(future) },
        { Unit },
        ErrorLifter()
    )
}
