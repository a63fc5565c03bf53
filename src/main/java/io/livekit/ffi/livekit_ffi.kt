/*
 * Exposes top-level Kotlin entry points into the livekit_ffi native library, along with the call
 * machinery they share. Each synchronous wrapper lowers its arguments through FfiConverter objects
 * and passes a fresh UniffiRustCallStatus to a UniffiLib function. It lifts the result only after
 * uniffiCheckCallStatus has turned any non-success status into an exception. Async calls suspend
 * on continuations stored in uniffiContinuationHandleMap, polling a native future until it reports
 * ready, then complete and free it. In the reverse direction, native code calls into Kotlin,
 * exceptions are written back into the status object, and async Kotlin work is tracked as Jobs in
 * uniffiForeignFutureHandleMap.
 */
package io.livekit.ffi

import android.os.Build
import com.sun.jna.Native
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Status codes used in both directions. 0 is success, 1 is an expected error whose buffer an error
 * handler lifts, and 2 is an unexpected failure or panic whose buffer, when not empty, holds a
 * message string.
 */
internal const val UNIFFI_CALL_SUCCESS: Byte = 0
internal const val UNIFFI_CALL_ERROR: Byte = 1
internal const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

/**
 * uniffiRustCallAsync keeps polling until it receives READY, so any other byte, WAKE included,
 * just triggers another poll.
 */
internal const val UNIFFI_RUST_FUTURE_POLL_READY: Byte = 0
internal const val UNIFFI_RUST_FUTURE_POLL_WAKE: Byte = 1

internal const val IDX_CALLBACK_FREE = 0
internal const val UNIFFI_CALLBACK_SUCCESS = 0
internal const val UNIFFI_CALLBACK_ERROR = 1
internal const val UNIFFI_CALLBACK_UNEXPECTED_ERROR = 2

private const val UNIFFI_HANDLEMAP_INITIAL = 1L
private const val UNIFFI_HANDLEMAP_DELTA = 2L

// Android 14 (API 34) and newer use the system cleaner, older versions fall back to JNA
private fun UniffiCleaner.Companion.create(): UniffiCleaner =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        AndroidSystemCleaner()
    } else {
        UniffiJnaCleaner()
    }

// A system property can override the name of the native library to load
@Synchronized
private fun findLibraryName(componentName: String): String {
    // For a component named foo the key is uniffi.component.foo.libraryOverride; a set value is
    // returned as is.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    // Without an override, the same fixed name is returned whatever componentName is.
    return "livekit_ffi"
}

fun `buildVersion`(): kotlin.String {
    // The returned buffer is lifted to a String only after the status check passes; a panic
    // surfaces as InternalException instead.
    return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_livekit_ffi_fn_func_build_version(_status)
})
}

/**
 * The expression body returns whatever the native function returns, with level lowered before the
 * call.
 */
fun `logForwardBootstrap`(`level`: LogForwardFilter) =

    uniffiRustCall() { _status ->
    UniffiLib.uniffi_livekit_ffi_fn_func_log_forward_bootstrap(`level`.let { FfiConverterTypeLogForwardFilter.lower(it) },_status)
}



@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
suspend fun `logForwardReceive`(): LogForwardEntry? {
        
    // The native call yields a future handle. uniffiRustCallAsync then polls, completes and frees
    // it with the rust_buffer variants matching the buffer result. A null from the optional
    // converter means no entry.
    return uniffiRustCallAsync(
        UniffiLib.uniffi_livekit_ffi_fn_func_log_forward_receive(
            
        ),
        { future, callback, continuation -> UniffiLib.ffi_livekit_ffi_rust_future_poll_rust_buffer(future, callback, continuation) },
        { future, continuation -> UniffiLib.ffi_livekit_ffi_rust_future_complete_rust_buffer(future, continuation) },
        { future -> UniffiLib.ffi_livekit_ffi_rust_future_free_rust_buffer(future) },
        // lift function
        { FfiConverterOptionalTypeLogForwardEntry.lift(it) },
        
        // Error FFI converter
        UniffiNullRustCallStatusErrorHandler,
        
    )
    }

/**
 * A null delegate is lowered as an absent optional rather than a value.
 */
fun `polledIncomingDataStreamManager`(`delegate`: kotlin.ULong?): io.livekit.ffi.PolledIncomingDataStreamManager {
    return FfiConverterTypePolledIncomingDataStreamManager.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_livekit_ffi_fn_func_polled_incoming_data_stream_manager(FfiConverterOptionalULong.lower(`delegate`),_status)
})
}

fun `polledOutgoingDataStreamManager`(`registry`: io.livekit.ffi.RemoteParticipantRegistryDelegate): io.livekit.ffi.PolledOutgoingDataStreamManager {
    return FfiConverterTypePolledOutgoingDataStreamManager.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_livekit_ffi_fn_func_polled_outgoing_data_stream_manager(FfiConverterTypeRemoteParticipantRegistryDelegate.lower(`registry`),_status)
})
}

fun `tokenClaimsFromUnverified`(`token`: kotlin.String): io.livekit.ffi.Claims {
    // A status flagged as an error is lifted through AccessTokenException.ErrorHandler and thrown,
    // so FfiConverterTypeClaims only ever sees buffers from successful calls.
    return FfiConverterTypeClaims.lift(
    uniffiRustCallWithError(AccessTokenException.ErrorHandler) { _status ->
    UniffiLib.uniffi_livekit_ffi_fn_func_token_claims_from_unverified(FfiConverterString.lower(`token`),_status)
})
}

/**
 * deprecatedCredentials may be null and is lowered as an empty optional; options are lowered by
 * value.
 */
fun `tokenGenerate`(`options`: io.livekit.ffi.TokenOptions, `deprecatedCredentials`: io.livekit.ffi.ApiCredentials?): kotlin.String {
    return FfiConverterString.lift(
    uniffiRustCallWithError(AccessTokenException.ErrorHandler) { _status ->
    UniffiLib.uniffi_livekit_ffi_fn_func_token_generate(`options`.let { FfiConverterTypeTokenOptions.lower(it) },FfiConverterOptionalTypeApiCredentials.lower(`deprecatedCredentials`),_status)
})
}

fun `tokenVerify`(`token`: kotlin.String, `deprecatedCredentials`: io.livekit.ffi.ApiCredentials?): io.livekit.ffi.Claims {
    return FfiConverterTypeClaims.lift(
    uniffiRustCallWithError(AccessTokenException.ErrorHandler) { _status ->
    UniffiLib.uniffi_livekit_ffi_fn_func_token_verify(FfiConverterString.lower(`token`),FfiConverterOptionalTypeApiCredentials.lower(`deprecatedCredentials`),_status)
})
}


private fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // Contract version these bindings were generated for
    val bindings_contract_version = 30
    // Contract version reported by the native library
    val scaffolding_contract_version = lib.ffi_livekit_ffi_uniffi_contract_version()
    // Any mismatch throws immediately, rather than letting later calls run against a native
    // library expecting a different calling contract.
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

// Referencing the objects forces their initialization
fun uniffiEnsureInitialized() {
    // The bare references only force both objects to initialize, integrity-checking object first.
    IntegrityCheckingUniffiLib
    UniffiLib
}

// Calls Rust and checks the returned status with the given error handler
internal inline fun <U, E: Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    // A new status per call keeps one call's error from leaking into the next.
    val status = UniffiRustCallStatus()
    val returnValue = callback(status)
    // On a non-success status this throws, so the caller's lift never runs on a failed call's
    // return value.
    uniffiCheckCallStatus(errorHandler, status)
    return returnValue
}

// Calls Rust for functions that have no error type
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

// Async support
@Suppress("NAME_SHADOWING")
 suspend fun <T, F, E: Exception> uniffiRustCallAsync(
    rustFuture: Long,
    pollFunc: (Long, UniffiRustFutureContinuationCallback, Long) -> Unit,
    completeFunc: (Long, UniffiRustCallStatus) -> F,
    freeFunc: (Long) -> Unit,
    liftFunc: (F) -> T,
    errorHandler: UniffiRustCallStatusErrorHandler<E>
): T {
    try {
        do {
            // Each pass inserts the continuation into the handle map and hands that handle to
            // pollFunc. The coroutine stays suspended until the continuation is resumed with a
            // poll byte.
            val pollResult = suspendCancellableCoroutine<Byte> { continuation ->
                pollFunc(
                    rustFuture,
                    uniffiRustFutureContinuationCallbackImpl,
                    uniffiContinuationHandleMap.insert(continuation)
                )
            }
        } while (pollResult != UNIFFI_RUST_FUTURE_POLL_READY)

        // completeFunc runs only after READY. Its status goes through errorHandler, so an error
        // throws before liftFunc is reached.
        return liftFunc(
            uniffiRustCallWithError(errorHandler, { status -> completeFunc(rustFuture, status) })
        )
    } finally {
        // The future is freed on every exit path, including cancellation while suspended and
        // errors from completion or lifting.
        freeFunc(rustFuture)
    }
}

// uniffiContinuationHandleMap is used to retrieve the Kotlin continuation
internal val uniffiContinuationHandleMap = UniffiHandleMap<CancellableContinuation<Byte>>()

/**
 * Holds Jobs launched for async calls made from native code into Kotlin; their handles go back in
 * the dropped-callback struct.
 */
internal val uniffiForeignFutureHandleMap = UniffiHandleMap<Job>()


internal fun <E: Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    when {
        // Checks run in order: success, then expected error, then panic. For example, a panic with
        // a zero-length buffer throws InternalException("Rust panic").
        status.isSuccess() -> return
        status.isError() -> throw errorHandler.lift(status.error_buf)
        status.isPanic() -> {
            // a panic carries its message in the buffer, or an empty buffer if there is none
            if (status.error_buf.len > 0) {
                throw InternalException(FfiConverterString.lift(status.error_buf))
            } else {
                throw InternalException("Rust panic")
            }
        }
        else -> throw InternalException("Unknown rust call status: ${status.code}")
    }
}


/**
 * Any Exception from makeCall or writeReturn becomes code 2 with the stack trace as its message.
 * Throwables that are not Exceptions propagate unchanged.
 */
fun <T> uniffiTraitInterfaceCall(callStatus: UniffiRustCallStatus, makeCall: () -> T, writeReturn: (T) -> Unit) {
    try {
        writeReturn(makeCall())
    } catch(e: Exception) {
        // The inner catch covers Throwable, so building the message cannot throw, and falls back
        // to an empty string.
        val err = try { e.stackTraceToString() } catch (ignored: Throwable) { "" }
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(err)
    }
}

internal inline fun <T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    try {
        writeReturn(makeCall())
    } catch(e: Exception) {
        // The reified E allows this runtime check. Only Exceptions reach it, even if E names a
        // broader Throwable.
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            // Unlike uniffiTraitInterfaceCall, the message here is e.toString(), not the stack
            // trace.
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

fun <T> uniffiTraitInterfaceCallAsync(
    makeCall: suspend () -> T,
    handleSuccess: (T) -> Unit,
    handleError: (UniffiRustCallStatus) -> Unit,
    uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct
) {
    // The coroutine runs in GlobalScope, and this function returns once the handle is stored,
    // usually before makeCall finishes. An exception thrown inside handleSuccess is also caught
    // and reported through handleError.
    val job = GlobalScope.launch {
        // Launch the coroutine.
        try {
            // Call the suspend function and get the result
            val result = makeCall()
            // Handle the successful result
            handleSuccess(result)
        } catch (e: Exception) {
            // If an exception is thrown, handle the error
            val errorStatus = UniffiRustCallStatus.create(
                UNIFFI_CALL_UNEXPECTED_ERROR,
                FfiConverterString.lower(e.toString())
            )
            handleError(errorStatus)
        }
    }

    // The handle and uniffiForeignFutureDroppedCallbackImpl are written into the out struct, so
    // native code can refer to this Job later.
    val handle = uniffiForeignFutureHandleMap.insert(job)
    uniffiOutDroppedCallback.uniffiSetValue(
        UniffiForeignFutureDroppedCallbackStruct(
            handle,
            uniffiForeignFutureDroppedCallbackImpl
        )
    )
}

internal inline fun <T, reified E : Throwable> uniffiTraitInterfaceCallAsyncWithError(
    crossinline makeCall: suspend () -> T,
    crossinline handleSuccess: (T) -> Unit,
    crossinline handleError: (UniffiRustCallStatus) -> Unit,
    crossinline lowerError: (E) -> RustBuffer.ByValue,
    uniffiOutDroppedCallback: UniffiForeignFutureDroppedCallbackStruct
) {
    // Same flow as uniffiTraitInterfaceCallAsync, except an exception of type E is lowered with
    // lowerError as code 1, and anything else becomes code 2.
    val job = GlobalScope.launch {
        try {
            // Call the suspend function and get the result
            val result = makeCall()
            // Handle the successful result
            handleSuccess(result)
        } catch (e: Exception) {
            if (e is E) {
                val errorStatus = UniffiRustCallStatus.create(
                    UNIFFI_CALL_ERROR,
                    lowerError(e)
                )
                // Report the expected error
                handleError(errorStatus)
            } else {
                // Report any other exception as an unexpected error
                val errorStatus = UniffiRustCallStatus.create(
                    UNIFFI_CALL_UNEXPECTED_ERROR,
                    FfiConverterString.lower(e.toString())
                )
                handleError(errorStatus)
            }
        }
    }

    val handle = uniffiForeignFutureHandleMap.insert(job)
    uniffiOutDroppedCallback.uniffiSetValue(
        UniffiForeignFutureDroppedCallbackStruct(
            handle,
            uniffiForeignFutureDroppedCallbackImpl
        )
    )
}

/**
 * Reports how many Job entries uniffiForeignFutureHandleMap currently holds; each async call above
 * adds one.
 */
fun uniffiForeignFutureHandleCount() : Int {
    return uniffiForeignFutureHandleMap.size
}

/**
 * destroy runs in finally even when block throws, and a null receiver skips it. Exceptions from
 * destroy are swallowed, so they never replace block's result or its exception.
 */
inline fun <T : Disposable?, R> T.use(block: (T) -> R) =
    try {
        block(this)
    } finally {
        try {
            // N.B. our implementation is on the nullable type `Disposable?`.
            this?.destroy()
        } catch (e: Throwable) {
            // swallow
        }
    }


// Keeps Kotlin objects the native library refers to by handle. Handles are odd, so they never
// clash with the even handles of objects the native library holds.
internal class UniffiHandleMap<T: Any> {
    private val map = ConcurrentHashMap<Long, T>()
    private val counter = AtomicLong(UNIFFI_HANDLEMAP_INITIAL)

    val size: Int
        get() = map.size

    fun insert(obj: T): Long {
        val handle = counter.getAndAdd(UNIFFI_HANDLEMAP_DELTA)
        map.put(handle, obj)
        return handle
    }

    // A second handle to the same object; each handle is removed on its own.
    fun clone(handle: Long): Long = insert(get(handle))

    fun get(handle: Long): T = map.get(handle) ?: throw InternalException("UniffiHandleMap.get: Invalid handle")

    fun remove(handle: Long): T = map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")
}

// Runs a cleanup task once the registered object is unreachable, or earlier through clean().
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable

    companion object
}

internal class AndroidSystemCleaner : UniffiCleaner {
    private val cleaner = java.lang.ref.Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable {
        val cleanable = cleaner.register(value, cleanUpTask)
        return object : UniffiCleaner.Cleanable {
            override fun clean() = cleanable.clean()
        }
    }
}

internal class UniffiJnaCleaner : UniffiCleaner {
    private val cleaner = com.sun.jna.internal.Cleaner.getCleaner()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable {
        val cleanable = cleaner.register(value, cleanUpTask)
        return object : UniffiCleaner.Cleanable {
            override fun clean() = cleanable.clean()
        }
    }
}

// Loaded first: refuses a native library built for another contract version.
internal object IntegrityCheckingUniffiLib {
    init {
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "livekit_ffi"))
        uniffiCheckContractApiVersion(this)
    }

    @JvmStatic external fun ffi_livekit_ffi_uniffi_contract_version(): Int
}

// The native functions of livekit_ffi, bound by JNA direct mapping. Loading registers the
// callback vtables, so the library can call Kotlin from the first call on.
internal object UniffiLib {
    val CLEANER: UniffiCleaner = UniffiCleaner.create()

    init {
        IntegrityCheckingUniffiLib
        // Loaded first: the core calls the providers handed to it here through the vtables that
        // the datatrack component registers.
        uniffi.livekit_datatrack.UniffiLib
        Native.register(UniffiLib::class.java, findLibraryName(componentName = "livekit_ffi"))
        uniffiCallbackInterfaceIncomingDataStreamManagerDelegate.register(this)
        uniffiCallbackInterfaceLocalDataTrackManagerDelegate.register(this)
        uniffiCallbackInterfaceOutgoingDataStreamManagerDelegate.register(this)
        uniffiCallbackInterfaceRemoteDataTrackManagerDelegate.register(this)
        uniffiCallbackInterfaceRemoteParticipantRegistryDelegate.register(this)
    }

    @JvmStatic external fun ffi_livekit_ffi_rustbuffer_alloc(size: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun ffi_livekit_ffi_rustbuffer_free(buf: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun ffi_livekit_ffi_rust_future_poll_rust_buffer(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    @JvmStatic external fun ffi_livekit_ffi_rust_future_complete_rust_buffer(handle: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun ffi_livekit_ffi_rust_future_free_rust_buffer(handle: Long)
    @JvmStatic external fun ffi_livekit_ffi_rust_future_poll_void(handle: Long, callback: UniffiRustFutureContinuationCallback, callbackData: Long)
    @JvmStatic external fun ffi_livekit_ffi_rust_future_complete_void(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun ffi_livekit_ffi_rust_future_free_void(handle: Long)

    @JvmStatic external fun uniffi_livekit_ffi_fn_func_build_version(uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun uniffi_livekit_ffi_fn_func_log_forward_bootstrap(level: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_func_log_forward_receive(): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_func_polled_incoming_data_stream_manager(delegate: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun uniffi_livekit_ffi_fn_func_polled_outgoing_data_stream_manager(registry: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun uniffi_livekit_ffi_fn_func_token_claims_from_unverified(token: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun uniffi_livekit_ffi_fn_func_token_generate(options: RustBuffer.ByValue, deprecatedCredentials: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun uniffi_livekit_ffi_fn_func_token_verify(token: RustBuffer.ByValue, deprecatedCredentials: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    @JvmStatic external fun uniffi_livekit_ffi_fn_init_callback_vtable_incomingdatastreammanagerdelegate(vtable: UniffiVTableCallbackInterfaceIncomingDataStreamManagerDelegate)
    @JvmStatic external fun uniffi_livekit_ffi_fn_init_callback_vtable_localdatatrackmanagerdelegate(vtable: UniffiVTableCallbackInterfaceLocalDataTrackManagerDelegate)
    @JvmStatic external fun uniffi_livekit_ffi_fn_init_callback_vtable_outgoingdatastreammanagerdelegate(vtable: UniffiVTableCallbackInterfaceOutgoingDataStreamManagerDelegate)
    @JvmStatic external fun uniffi_livekit_ffi_fn_init_callback_vtable_remotedatatrackmanagerdelegate(vtable: UniffiVTableCallbackInterfaceRemoteDataTrackManagerDelegate)
    @JvmStatic external fun uniffi_livekit_ffi_fn_init_callback_vtable_remoteparticipantregistrydelegate(vtable: UniffiVTableCallbackInterfaceRemoteParticipantRegistryDelegate)

    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_remotedatatrackmanager(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_remotedatatrackmanager(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_constructor_remotedatatrackmanager_new(delegate: Long, decryptionProvider: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_packet_received(handle: Long, packet: uniffi.livekit_common.RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_sfu_join_response(handle: Long, res: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_sfu_participant_update(handle: Long, res: RustBuffer.ByValue, localParticipantIdentity: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_subscriber_handles(handle: Long, res: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remotedatatrackmanager_resend_subscription_updates(handle: Long, uniffi_out_err: UniffiRustCallStatus)

    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_incomingdatastreammanagerdelegate(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_incomingdatastreammanagerdelegate(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_incomingdatastreammanagerdelegate_on_byte_stream_opened(handle: Long, reader: Long, identity: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_incomingdatastreammanagerdelegate_on_stream_closed(handle: Long, streamId: RustBuffer.ByValue, identity: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_incomingdatastreammanagerdelegate_on_text_stream_opened(handle: Long, reader: Long, identity: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)

    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_localdatatrackmanagerdelegate(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_localdatatrackmanagerdelegate(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_localdatatrackmanagerdelegate_on_packets_available(handle: Long, packets: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_localdatatrackmanagerdelegate_on_signal_request(handle: Long, request: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)

    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_outgoingdatastreammanagerdelegate(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_outgoingdatastreammanagerdelegate(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_outgoingdatastreammanagerdelegate_on_packets_available(handle: Long, packets: RustBuffer.ByValue): Long

    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_remotedatatrackmanagerdelegate(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_remotedatatrackmanagerdelegate(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remotedatatrackmanagerdelegate_on_signal_request(handle: Long, request: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remotedatatrackmanagerdelegate_on_track_published(handle: Long, track: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remotedatatrackmanagerdelegate_on_track_unpublished(handle: Long, sid: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)

    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_remoteparticipantregistrydelegate(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_remoteparticipantregistrydelegate(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remoteparticipantregistrydelegate_remote_client_protocol(handle: Long, identity: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Int
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remoteparticipantregistrydelegate_remote_capabilities(handle: Long, identity: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    @JvmStatic external fun uniffi_livekit_ffi_fn_method_remoteparticipantregistrydelegate_remote_identities(handle: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_bytestreamreader(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_bytestreamreader(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_bytestreamwriter(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_bytestreamwriter(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_textstreamreader(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_textstreamreader(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_textstreamwriter(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_textstreamwriter(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_datatrackstream(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_datatrackstream(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_incomingdatastreammanager(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_incomingdatastreammanager(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_incomingstreamqueue(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_incomingstreamqueue(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_localdatatrack(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_localdatatrack(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_localdatatrackmanager(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_localdatatrackmanager(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_outgoingdatastreammanager(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_outgoingdatastreammanager(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_outgoingpacketqueue(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_outgoingpacketqueue(handle: Long, uniffi_out_err: UniffiRustCallStatus)
    @JvmStatic external fun uniffi_livekit_ffi_fn_clone_remotedatatrack(handle: Long, uniffi_out_err: UniffiRustCallStatus): Long
    @JvmStatic external fun uniffi_livekit_ffi_fn_free_remotedatatrack(handle: Long, uniffi_out_err: UniffiRustCallStatus)
}
