/*
 * Registers cleanup actions with JNA's shared cleaner obtained from getCleaner and wraps the
 * result in JnaCleanable.
 */
package app.net.ffi

import com.sun.jna.internal.Cleaner

internal class JnaCleanerRegistrar : CleanerProvider {
    private val cleaner: Cleaner = Cleaner.getCleaner()

    override fun register(closeable: AutoCloseable, runnable: Runnable): ResourceCleanable =
        JnaCleanable(cleaner.register(closeable, runnable))
}
