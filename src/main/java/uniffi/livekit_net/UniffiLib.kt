/*
 * Loads the net component of the native core and binds its functions onto UniffiLib by JNA direct
 * mapping. The library name comes from findLibraryName, so a system property can point the binding
 * at another file. Initializing the object registers the library first, then passes the core three
 * vtables, for HttpClient, WsClient and WsConnection, built from the callback objects in this
 * package. The externals allocate RustBuffers, poll, complete and free futures that yield nothing
 * or a RustBuffer, and clone, free and call methods on WsConnection handles.
 */
package uniffi.livekit_net

import app.net.ffi.CleanerFactory
import app.net.ffi.CleanerProvider
import com.sun.jna.Native

// A system property can override the name of the native library to load
@Synchronized
private fun findLibraryName(componentName: String): String {
    // With componentName "livekit_net" this reads uniffi.component.livekit_net.libraryOverride;
    // when it is unset, the shared name below is used.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "livekit_ffi"
}

/**
 * The net component of the native core, bound through JNA direct mapping. Loading it registers
 * the vtables through which the core calls the Kotlin HttpClient, WsClient and WsConnection.
 */
object UniffiLib {
    internal val CLEANER: CleanerProvider = CleanerFactory.instance()

    // Kept here so the core can call through them for as long as the library is loaded
    private val vtableHttpClient = UniffiVTableCallbackInterfaceHttpClient(
        uniffiCallbackInterfaceHttpClient.uniffiFree,
        uniffiCallbackInterfaceHttpClient.uniffiClone,
        uniffiCallbackInterfaceHttpClient.request,
    )
    private val vtableWsClient = UniffiVTableCallbackInterfaceWsClient(
        uniffiCallbackInterfaceWsClient.uniffiFree,
        uniffiCallbackInterfaceWsClient.uniffiClone,
        uniffiCallbackInterfaceWsClient.connect,
    )
    private val vtableWsConnection = UniffiVTableCallbackInterfaceWsConnection(
        uniffiCallbackInterfaceWsConnection.uniffiFree,
        uniffiCallbackInterfaceWsConnection.uniffiClone,
        uniffiCallbackInterfaceWsConnection.send,
        uniffiCallbackInterfaceWsConnection.recv,
        uniffiCallbackInterfaceWsConnection.closeConnection,
    )

    /**
     * The property initializers above run before this block, so all three vtables exist when they
     * are handed over. Registration must come before the three setup calls, because those are
     * external as well.
     */
    init {
        Native.register(UniffiLib::class.java, findLibraryName("livekit_net"))
        uniffi_livekit_net_fn_init_callback_vtable_httpclient(vtableHttpClient)
        uniffi_livekit_net_fn_init_callback_vtable_wsclient(vtableWsClient)
        uniffi_livekit_net_fn_init_callback_vtable_wsconnection(vtableWsConnection)
    }

    @JvmStatic external fun ffi_livekit_net_rustbuffer_alloc(size: Long, status: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun ffi_livekit_net_rustbuffer_free(buf: RustBuffer.ByValue, status: UniffiRustCallStatus)
    /**
     * A poll passes callbackData back through the continuation callback, whose implementation
     * resumes the waiter stored under that value in the continuation handle map.
     */
    @JvmStatic external fun ffi_livekit_net_rust_future_poll_void(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    @JvmStatic external fun ffi_livekit_net_rust_future_complete_void(handle: Long, status: UniffiRustCallStatus)
    @JvmStatic external fun ffi_livekit_net_rust_future_free_void(handle: Long)
    @JvmStatic external fun ffi_livekit_net_rust_future_poll_rust_buffer(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    /**
     * Unlike complete_void, this also returns the future's buffer;
     * RustFutureCompleteUntypedBufferFn calls it.
     */
    @JvmStatic external fun ffi_livekit_net_rust_future_complete_rust_buffer(handle: Long, status: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun ffi_livekit_net_rust_future_free_rust_buffer(handle: Long)
    @JvmStatic external fun uniffi_livekit_net_fn_clone_wsconnection(handle: Long, status: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_net_fn_free_wsconnection(handle: Long, status: UniffiRustCallStatus)
    /**
     * send, recv and close return a Long and take no call status, unlike clone and free.
     */
    @JvmStatic external fun uniffi_livekit_net_fn_method_wsconnection_send(handle: Long, frame: RustBuffer.ByValue): Long
    @JvmStatic external fun uniffi_livekit_net_fn_method_wsconnection_recv(handle: Long): Long
    @JvmStatic external fun uniffi_livekit_net_fn_method_wsconnection_close(handle: Long): Long
    @JvmStatic external fun uniffi_livekit_net_fn_init_callback_vtable_httpclient(vtable: UniffiVTableCallbackInterfaceHttpClient)
    @JvmStatic external fun uniffi_livekit_net_fn_init_callback_vtable_wsclient(vtable: UniffiVTableCallbackInterfaceWsClient)
    @JvmStatic external fun uniffi_livekit_net_fn_init_callback_vtable_wsconnection(vtable: UniffiVTableCallbackInterfaceWsConnection)
}
