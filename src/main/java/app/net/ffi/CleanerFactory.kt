/*
 * Builds a cleanup provider each time it is invoked. It first tries to load the JDK Cleaner class
 * and falls back to the JNA registrar if that class is missing.
 */
package app.net.ffi

import uniffi.livekit_net.UniffiHelpers

internal class CleanerFactory : () -> CleanerProvider {
    override fun invoke(): CleanerProvider {
        // The bare reference initialises UniffiHelpers before the probe on every invoke.
        UniffiHelpers
        // Prefer java.lang.ref.Cleaner when the runtime has it, otherwise fall back to JNA's cleaner.
        return try {
            Class.forName("java.lang.ref.Cleaner")
            JdkCleanerRegistrar()
        } catch (_: ClassNotFoundException) {
            JnaCleanerRegistrar()
        }
    }

    companion object {
        /**
         * Only the factory is shared here; each invoke still returns a new registrar.
         */
        val instance: CleanerFactory = CleanerFactory()
    }
}
