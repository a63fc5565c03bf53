/*
 * Wraps a java.lang.ref.Cleaner registration as the bindings' cleanable.
 */
package support

import app.net.ffi.ResourceCleanable
import java.lang.ref.Cleaner

/**
 * kind tells which registrar made it (1: JdkCleanerRegistrar) and is not needed further; clean()
 * runs the action at most once, as Cleaner.Cleanable does.
 */
class CleanableAdapter(private val cleanable: Cleaner.Cleanable, @Suppress("UNUSED_PARAMETER") kind: Int) : ResourceCleanable {
    override fun clean() = cleanable.clean()
}
