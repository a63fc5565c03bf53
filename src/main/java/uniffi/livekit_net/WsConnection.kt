package uniffi.livekit_net

import app.net.ffi.ResourceCleanable
import app.net.ffi.receiveMessage
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import transport.WsConnectionInterface
import transport.WsMessage

/**
 * A WebSocket connection held by the core, reached through its handle.
 */
open class WsConnection(val handle: Long) : AutoCloseable, WsConnectionInterface {
    private val wasDestroyed = AtomicBoolean(false)

    /**
     * 1 for the object's own reference, which close() drops, plus one per running call; the core
     * object is freed when it reaches zero.
     */
    val callCounter = AtomicLong(1L)

    val cleanable: ResourceCleanable? = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))

    // Each call hands the core a handle of its own, which the core frees
    fun uniffiClonePointer(): Long {
        val status = UniffiRustCallStatus()
        val cloned = UniffiLib.uniffi_livekit_net_fn_clone_wsconnection(handle, status)
        UniffiHelpers.checkCallStatus(CallErrorHandler, status)
        return cloned
    }

    @Synchronized
    override fun close() {
        if (wasDestroyed.compareAndSet(false, true) && callCounter.decrementAndGet() == 0L) {
            cleanable?.clean()
        }
    }

    override suspend fun send(frame: ByteArray) = WsSendCoroutine(this, ByteArrayConverter.lower(frame))

    override suspend fun recv(): WsMessage = receiveMessage(this) as WsMessage

    override suspend fun closeConnection() = app.net.ffi.closeConnection(this)

    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_livekit_net_fn_free_wsconnection(handle, status)
            UniffiHelpers.checkCallStatus(CallErrorHandler, status)
        }
    }
}
