/*
 * Builds a cleanup provider each time it is invoked. It first tries to load the JDK Cleaner class
 * and falls back to the JNA registrar if that class is missing.
 */
package app.net.ffi

import uniffi.livekit_net.s_2

internal class CleanerFactory : () -> CleanerProvider {
    override fun invoke(): CleanerProvider {
        // This access to s_2.a_3 happens before the probe on every invoke.
        s_2.a_3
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
