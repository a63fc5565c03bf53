package l2

import uniffi.livekit_datatrack.RustCallHelper
import uniffi.livekit_datatrack.UniffiLib
import uniffi.livekit_datatrack.UniffiRustCallStatus
import uniffi.livekit_datatrack.UnexpectedCallErrorHandler

/**
 * The datatrack objects use the bindings' cleaner (app.net.ffi.CleanerFactory).
 */
typealias Cleanable = app.net.ffi.ResourceCleanable

/**
 * Frees the core object behind handle: kind 0 is a DecryptionProvider, 1 an EncryptionProvider.
 */
class CleanupAction(private val kind: Int, private val handle: Long) : Runnable {
    override fun run() {
        // Zero marks an object without a core handle: nothing to free.
        if (handle == 0L) return
        val status = UniffiRustCallStatus()
        if (kind == 0) {
            UniffiLib.uniffi_livekit_datatrack_fn_free_decryptionprovider(handle, status)
        } else {
            UniffiLib.uniffi_livekit_datatrack_fn_free_encryptionprovider(handle, status)
        }
        RustCallHelper.checkCallStatus(UnexpectedCallErrorHandler, status)
    }
}
