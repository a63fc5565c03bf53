package handles

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import uniffi.livekit_net.InternalException

/**
 * Keeps Kotlin objects the core refers to by handle. Handles are odd, so they never collide with
 * the core's own (even) handles.
 */
class UniffiHandleMap<T : Any> {
    internal val map = ConcurrentHashMap<Long, T>()
    private val counter = AtomicLong(1L)

    fun insert(obj: T): Long {
        val handle = counter.getAndAdd(2L)
        map.put(handle, obj)
        return handle
    }

    fun clone(handle: Long): Long =
        insert(map.get(handle) ?: throw InternalException("UniffiHandleMap.clone: Invalid handle"))

    fun get(handle: Long): T =
        map.get(handle) ?: throw InternalException("UniffiHandleMap.get: Invalid handle")

    fun remove(handle: Long): T =
        map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")
}
