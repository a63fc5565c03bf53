/*
 * Binds the datatrack core's native functions onto UniffiLib by JNA direct mapping. When the
 * object is first initialized, it gives the core one vtable for decryption providers and one for
 * encryption providers, built from the callback objects in this package. The init block must
 * register the library before it calls the two vtable setup functions, because those are external
 * too. The other externals allocate and free RustBuffers and clone, free or call a provider by
 * handle, each reporting failure through the UniffiRustCallStatus it is passed.
 */
package uniffi.livekit_datatrack

import app.net.ffi.CleanerFactory
import com.sun.jna.Native

/**
 * The datatrack component of the native core, bound through JNA direct mapping. Loading it
 * registers the vtables through which the core calls Kotlin encryption and decryption providers.
 */
internal object UniffiLib {
    internal val CLEANER = CleanerFactory.instance()

    // Kept here so the core can call through them for as long as the library is loaded
    private val vtableDecryptionProvider = UniffiVTableCallbackInterfaceDecryptionProvider(
        uniffiCallbackInterfaceDecryptionProvider.uniffiFree,
        uniffiCallbackInterfaceDecryptionProvider.uniffiClone,
        uniffiCallbackInterfaceDecryptionProvider.decrypt,
    )
    private val vtableEncryptionProvider = UniffiVTableCallbackInterfaceEncryptionProvider(
        uniffiCallbackInterfaceEncryptionProvider.uniffiFree,
        uniffiCallbackInterfaceEncryptionProvider.uniffiClone,
        uniffiCallbackInterfaceEncryptionProvider.encrypt,
    )

    init {
        // Binds every external function of this object to the library named by RustCallHelper. It
        // has to come first in the block, because both calls below go through that binding.
        Native.register(UniffiLib::class.java, RustCallHelper.libraryName())
        // Both vtable fields already exist here, since Kotlin runs property initializers and init
        // blocks in declaration order.
        uniffi_livekit_datatrack_fn_init_callback_vtable_decryptionprovider(vtableDecryptionProvider)
        uniffi_livekit_datatrack_fn_init_callback_vtable_encryptionprovider(vtableEncryptionProvider)
    }

    @JvmStatic external fun ffi_livekit_datatrack_rustbuffer_alloc(size: Long, status: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun ffi_livekit_datatrack_rustbuffer_free(buf: RustBuffer.ByValue, status: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_datatrack_fn_clone_decryptionprovider(handle: Long, status: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_datatrack_fn_free_decryptionprovider(handle: Long, status: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_datatrack_fn_method_decryptionprovider_decrypt(handle: Long, payload: RustBuffer.ByValue, senderIdentity: RustBuffer.ByValue, status: UniffiRustCallStatus): uniffi.livekit_common.RustBuffer.ByValue
    @JvmStatic external fun uniffi_livekit_datatrack_fn_clone_encryptionprovider(handle: Long, status: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_datatrack_fn_free_encryptionprovider(handle: Long, status: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_datatrack_fn_method_encryptionprovider_encrypt(handle: Long, payload: uniffi.livekit_common.RustBuffer.ByValue, status: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun uniffi_livekit_datatrack_fn_init_callback_vtable_decryptionprovider(vtable: UniffiVTableCallbackInterfaceDecryptionProvider)
    @JvmStatic external fun uniffi_livekit_datatrack_fn_init_callback_vtable_encryptionprovider(vtable: UniffiVTableCallbackInterfaceEncryptionProvider)
}
