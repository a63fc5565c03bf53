/*
 * The bindings' cleaner: registers an action to run once its object is unreachable or closed.
 * CleanerFactory picks the implementation.
 */
package app.net.ffi

internal interface CleanerProvider {
    fun register(closeable: AutoCloseable, runnable: Runnable): ResourceCleanable
}

interface ResourceCleanable {
    fun clean()
}

internal class JnaCleanable(private val cleanable: com.sun.jna.internal.Cleaner.Cleanable) : ResourceCleanable {
    override fun clean() = cleanable.clean()
}
