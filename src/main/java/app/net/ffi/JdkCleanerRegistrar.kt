/*
 * Registers cleanup actions with a java.lang.ref.Cleaner owned by this registrar and wraps each
 * registration in a CleanableAdapter.
 */
package app.net.ffi

import java.lang.ref.Cleaner
import support.CleanableAdapter

internal class JdkCleanerRegistrar : CleanerProvider {
    /**
     * Cleaner.create starts its own cleaner thread, so every registrar instance has a separate
     * one.
     */
    private val cleaner: Cleaner = Cleaner.create()

    override fun register(closeable: AutoCloseable, runnable: Runnable): ResourceCleanable =
        CleanableAdapter(cleaner.register(closeable, runnable))
}
