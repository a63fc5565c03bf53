/*
 * Starts a native receive on a WebSocket connection and returns the nullable value produced by
 * UniffiHelpers.pollRustFuture. It uses the same guarded call pattern as closeConnection: it takes a
 * slot on the connection's atomic counter, reads the native handle and starts the receive. It then
 * returns the slot, cleaning the object if the count reaches zero. The resulting future is passed
 * on with the buffer poll and free functions, RustFutureCompleteBufferFn, RustBufferLiftFn and
 * ErrorLifter.
 */
package app.net.ffi

import java.util.concurrent.atomic.AtomicLong
import uniffi.livekit_net.UniffiLib
import uniffi.livekit_net.ErrorLifter
import uniffi.livekit_net.RustBufferLiftFn
import uniffi.livekit_net.RustFutureCompleteBufferFn
import transport.WsConnectionInterface
import uniffi.livekit_net.WsConnection
import uniffi.livekit_net.UniffiHelpers

suspend fun receiveMessage(connection: WsConnectionInterface): Any? {
    // Any connection other than a core WsConnection fails this cast with ClassCastException.
    val impl = connection as WsConnection
    var callCounter: AtomicLong
    var cleanable: ResourceCleanable?
    var count: Long
    // Take a call slot unless the object is already destroyed or the counter would overflow.
    do {
        callCounter = impl.callCounter
        cleanable = impl.cleanable
        // Zero is treated as destroyed, and Long.MAX_VALUE is rejected so that count + 1 cannot
        // wrap to a negative value.
        count = callCounter.get()
        if (count == 0L) {
            throw IllegalStateException(WsConnection::class.java.simpleName + " object has already been destroyed")
        }
        if (count == Long.MAX_VALUE) {
            throw IllegalStateException(WsConnection::class.java.simpleName + " call counter would overflow")
        }
    } while (!callCounter.compareAndSet(count, count + 1))
    // The finally block runs whether or not the recv call throws, so a failed start still gives
    // the slot back.
    val future = try {
        // The handle is fetched while the slot is held, which keeps cleanup from running during
        // the native recv call.
        val handle = impl.uniffiClonePointer()
        UniffiLib.uniffi_livekit_net_fn_method_wsconnection_recv(handle)
    } finally {
        // The last finished call releases the native object.
        if (callCounter.decrementAndGet() == 0L) {
            // The cleanable is called only when this decrement is the one that brings the counter
            // to zero.
            cleanable?.clean()
        }
    }

    // The future's result is a buffer, so the buffer variants pollBuffer and freeBuffer are
    // used, and ErrorLifter is passed as the last argument.
    return UniffiHelpers.pollRustFuture(future,
        RustFuturePollFunction.pollBuffer,
        RustFutureCompleteBufferFn,
        RustFutureFreeFunction.freeBuffer,
        RustBufferLiftFn,
        ErrorLifter())
}
