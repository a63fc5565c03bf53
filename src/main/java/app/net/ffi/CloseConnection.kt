/*
 * Starts a native close on a WebSocket connection and returns what UniffiHelpers.pollRustFuture
 * produces for that future.
 * An atomic call counter keeps the native object from being cleaned while its handle is in use.
 * The slot is taken before the handle is read and returned before awaiting, so only the start of
 * the native call is guarded. The future is then handed over with void poll, complete and free
 * functions plus checkResult.
 */
package app.net.ffi

import java.util.concurrent.atomic.AtomicLong
import uniffi.livekit_net.UniffiLib
import transport.WsConnectionInterface
import uniffi.livekit_net.WsConnection
import uniffi.livekit_net.UniffiHelpers
import uniffi.livekit_net.ErrorLifter

suspend fun closeConnection(connection: WsConnectionInterface) {
    // A connection that is not a core WsConnection throws ClassCastException here.
    val impl = connection as WsConnection
    var callCounter: AtomicLong
    var cleanable: ResourceCleanable?
    var count: Long
    // Take a call slot unless the object is already destroyed or the counter would overflow.
    do {
        callCounter = impl.callCounter
        // The cleanable is read in the same pass as the counter, so the finally block cleans the
        // object the slot was taken on.
        cleanable = impl.cleanable
        // If another thread changes the count between this read and compareAndSet, the set fails
        // and the loop reads again; for example, a read of 3 retries if the counter became 2.
        count = callCounter.get()
        if (count == 0L) {
            throw IllegalStateException(WsConnection::class.java.simpleName + " object has already been destroyed")
        }
        if (count == Long.MAX_VALUE) {
            throw IllegalStateException(WsConnection::class.java.simpleName + " call counter would overflow")
        }
    } while (!callCounter.compareAndSet(count, count + 1))
    // Because the decrement is in finally, the slot is returned even if reading the handle or
    // starting the close throws.
    val future = try {
        // The handle is read only after the slot is held, so the object cannot be cleaned while
        // this native call uses it.
        val handle = impl.uniffiClonePointer()
        UniffiLib.uniffi_livekit_net_fn_method_wsconnection_close(handle)
    } finally {
        // The last finished call releases the native object.
        if (callCounter.decrementAndGet() == 0L) {
            // For example, a count of 2 becomes 3 and then drops back to 2 with no cleanup; it
            // only reaches 0 if other threads decremented meanwhile.
            cleanable?.clean()
        }
    }

    // The call slot is already released when the future is passed on, so awaiting it does not hold
    // the object alive.
    return UniffiHelpers.pollRustFuture(future,
        RustFuturePollFunction.pollVoid,
        RustFutureCompleteFunction.completeVoid,
        RustFutureFreeFunction.freeVoid,
        RustFutureFreeFunction.checkResult,
        ErrorLifter())
}
