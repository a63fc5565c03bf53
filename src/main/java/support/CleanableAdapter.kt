/*
 * Wraps a java.lang.ref.Cleaner registration as the bindings' cleanable.
 */
package support

import app.net.ffi.ResourceCleanable
import java.lang.ref.Cleaner

/**
 * clean() runs the action at most once, as Cleaner.Cleanable does.
 */
class CleanableAdapter(private val cleanable: Cleaner.Cleanable) : ResourceCleanable {
    override fun clean() = cleanable.clean()
}
