/*
 * Stand-in for LiveKit's native core, component livekit_ffi (the library io.livekit.ffi.UniffiLib
 * loads through JNA; the build compiles it with gcc into target/native/liblivekit_ffi.so and the
 * tests find it through uniffi.component.livekit_ffi.libraryOverride). It is not LiveKit: it
 * exports exactly the functions UniffiLib declares, with the calling contract of the bindings
 * (contract version 30). RustBuffers are real malloc memory, the callback vtables are kept, futures
 * are ready at once, build_version gives the stand-in's version, and a RemoteDataTrackManager is a
 * counted object holding its delegate. What is the core's own work (tokens, data streams, data
 * tracks, decryption) answers with an error status whose message names the stand-in.
 */
#include "uniffi_stub.h"

#ifndef LIVEKIT_FFI_CONTRACT_VERSION
#define LIVEKIT_FFI_CONTRACT_VERSION 30
#endif

#define STAND_IN "livekit_ffi stand-in"
#define STAND_IN_VERSION "0.0.0-stand-in"

/* A foreign vtable: free and clone first, then the methods, which the stand-in never calls. */
typedef struct {
    UniffiCallbackInterfaceFree free;
    UniffiCallbackInterfaceClone clone;
} VTable;

static const VTable *vt_incoming, *vt_local, *vt_outgoing, *vt_remote_track, *vt_registry;

/* Releases a handle the caller gave away: odd handles belong to Kotlin's handle maps. */
static void release_foreign(const VTable *vt, uint64_t handle) {
    if ((handle & 1) && vt && vt->free) vt->free(handle);
}

static void not_available(RustCallStatus *status, const char *what) {
    char message[160];
    strcpy(message, STAND_IN ": ");
    strncat(message, what, 100);
    strcat(message, " not available");
    stub_fail(status, message);
}

UNIFFI_EXPORT uint32_t ffi_livekit_ffi_uniffi_contract_version(void) {
    return LIVEKIT_FFI_CONTRACT_VERSION;
}

/* A new buffer is all in use (len = size); the writer sets len to what it wrote. */
UNIFFI_EXPORT RustBuffer ffi_livekit_ffi_rustbuffer_alloc(uint64_t size, RustCallStatus *status) {
    RustBuffer b = stub_buffer_alloc(size);
    (void) status;
    b.len = size;
    return b;
}

UNIFFI_EXPORT void ffi_livekit_ffi_rustbuffer_free(RustBuffer buf, RustCallStatus *status) {
    (void) status;
    stub_buffer_free(buf);
}

/* Futures: done when made, so a poll answers READY at once. */
typedef struct {
    RustCallStatus status;
    RustBuffer result;
} Future;

static uint64_t future_new(RustBuffer result, const char *failure) {
    Future *f = calloc(1, sizeof(Future));
    f->result = result;
    if (failure) not_available(&f->status, failure);
    return (uint64_t) (uintptr_t) f;
}

static Future *future(uint64_t handle) {
    return (Future *) (uintptr_t) handle;
}

static void future_poll(uint64_t handle, UniffiRustFutureContinuationCallback callback, uint64_t data) {
    (void) handle;
    callback(data, UNIFFI_RUST_FUTURE_POLL_READY);
}

/* Hands over the result and the status; what is handed over is no longer the future's. */
static RustBuffer future_complete(uint64_t handle, RustCallStatus *status) {
    Future *f = future(handle);
    RustBuffer result = f->result;
    *status = f->status;
    memset(f, 0, sizeof(Future));
    return result;
}

static void future_free(uint64_t handle) {
    Future *f = future(handle);
    stub_buffer_free(f->result);
    stub_buffer_free(f->status.error_buf);
    free(f);
}

UNIFFI_EXPORT void ffi_livekit_ffi_rust_future_poll_rust_buffer(uint64_t h, UniffiRustFutureContinuationCallback cb, uint64_t data) { future_poll(h, cb, data); }
UNIFFI_EXPORT RustBuffer ffi_livekit_ffi_rust_future_complete_rust_buffer(uint64_t h, RustCallStatus *status) { return future_complete(h, status); }
UNIFFI_EXPORT void ffi_livekit_ffi_rust_future_free_rust_buffer(uint64_t h) { future_free(h); }
UNIFFI_EXPORT void ffi_livekit_ffi_rust_future_poll_void(uint64_t h, UniffiRustFutureContinuationCallback cb, uint64_t data) { future_poll(h, cb, data); }
UNIFFI_EXPORT void ffi_livekit_ffi_rust_future_complete_void(uint64_t h, RustCallStatus *status) { future_complete(h, status); }
UNIFFI_EXPORT void ffi_livekit_ffi_rust_future_free_void(uint64_t h) { future_free(h); }

/* Top-level functions. */

UNIFFI_EXPORT RustBuffer uniffi_livekit_ffi_fn_func_build_version(RustCallStatus *status) {
    (void) status;
    return stub_buffer_from(STAND_IN_VERSION, strlen(STAND_IN_VERSION));
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_func_log_forward_bootstrap(RustBuffer level, RustCallStatus *status) {
    (void) status;
    stub_buffer_free(level);
}

/* The stand-in forwards no log entries: the future gives None. */
UNIFFI_EXPORT uint64_t uniffi_livekit_ffi_fn_func_log_forward_receive(void) {
    static const uint8_t none = 0;
    return future_new(stub_buffer_from(&none, 1), NULL);
}

UNIFFI_EXPORT RustBuffer uniffi_livekit_ffi_fn_func_polled_incoming_data_stream_manager(RustBuffer delegate, RustCallStatus *status) {
    stub_buffer_free(delegate);
    not_available(status, "data streams are");
    return (RustBuffer) { 0, 0, NULL };
}

UNIFFI_EXPORT RustBuffer uniffi_livekit_ffi_fn_func_polled_outgoing_data_stream_manager(uint64_t registry, RustCallStatus *status) {
    release_foreign(vt_registry, registry);
    not_available(status, "data streams are");
    return (RustBuffer) { 0, 0, NULL };
}

/* Token work answers AccessTokenError variant 2 (InvalidEnv). */
static RustBuffer token_error(RustCallStatus *status) {
    stub_error(status, 2, STAND_IN ": tokens are not available");
    return (RustBuffer) { 0, 0, NULL };
}

UNIFFI_EXPORT RustBuffer uniffi_livekit_ffi_fn_func_token_claims_from_unverified(RustBuffer token, RustCallStatus *status) {
    stub_buffer_free(token);
    return token_error(status);
}

UNIFFI_EXPORT RustBuffer uniffi_livekit_ffi_fn_func_token_generate(RustBuffer options, RustBuffer credentials, RustCallStatus *status) {
    stub_buffer_free(options);
    stub_buffer_free(credentials);
    return token_error(status);
}

UNIFFI_EXPORT RustBuffer uniffi_livekit_ffi_fn_func_token_verify(RustBuffer token, RustBuffer credentials, RustCallStatus *status) {
    stub_buffer_free(token);
    stub_buffer_free(credentials);
    return token_error(status);
}

/* Vtable registration keeps the Kotlin structure, which Kotlin keeps alive. */
UNIFFI_EXPORT void uniffi_livekit_ffi_fn_init_callback_vtable_incomingdatastreammanagerdelegate(const VTable *vt) { vt_incoming = vt; }
UNIFFI_EXPORT void uniffi_livekit_ffi_fn_init_callback_vtable_localdatatrackmanagerdelegate(const VTable *vt) { vt_local = vt; }
UNIFFI_EXPORT void uniffi_livekit_ffi_fn_init_callback_vtable_outgoingdatastreammanagerdelegate(const VTable *vt) { vt_outgoing = vt; }
UNIFFI_EXPORT void uniffi_livekit_ffi_fn_init_callback_vtable_remotedatatrackmanagerdelegate(const VTable *vt) { vt_remote_track = vt; }
UNIFFI_EXPORT void uniffi_livekit_ffi_fn_init_callback_vtable_remoteparticipantregistrydelegate(const VTable *vt) { vt_registry = vt; }

/*
 * RemoteDataTrackManager: a counted object holding its delegate; the last release gives the
 * delegate back through its vtable. Handles are even: 0x10000 + 2 * slot.
 */
#define MANAGERS 256
static struct { int64_t refs; uint64_t delegate; } managers[MANAGERS];
static int manager_count;

static int manager_slot(uint64_t handle) {
    uint64_t slot = (handle - 0x10000) / 2;
    if (handle < 0x10000 || (handle & 1) || slot >= MANAGERS || managers[slot].refs <= 0) return -1;
    return (int) slot;
}

static void manager_release(uint64_t handle) {
    int slot = manager_slot(handle);
    if (slot >= 0 && --managers[slot].refs == 0) release_foreign(vt_remote_track, managers[slot].delegate);
}

UNIFFI_EXPORT uint64_t uniffi_livekit_ffi_fn_constructor_remotedatatrackmanager_new(uint64_t delegate, RustBuffer decryption_provider, RustCallStatus *status) {
    int has_provider = decryption_provider.len > 0 && decryption_provider.data[0] != 0;
    if (has_provider && decryption_provider.len >= 9) {
        /* Some(provider): the big-endian handle after the tag is given back with the refusal. */
        uint64_t provider = 0;
        for (int i = 1; i <= 8; i++) provider = provider << 8 | decryption_provider.data[i];
        stub_release_decryption_provider(provider);
    }
    stub_buffer_free(decryption_provider);
    if (has_provider || manager_count == MANAGERS) {
        release_foreign(vt_remote_track, delegate);
        not_available(status, has_provider ? "decryption is" : "another manager is");
        return 0;
    }
    managers[manager_count].refs = 1;
    managers[manager_count].delegate = delegate;
    return 0x10000 + 2 * (uint64_t) manager_count++;
}

UNIFFI_EXPORT uint64_t uniffi_livekit_ffi_fn_clone_remotedatatrackmanager(uint64_t handle, RustCallStatus *status) {
    int slot = manager_slot(handle);
    if (slot < 0) {
        stub_fail(status, STAND_IN ": unknown RemoteDataTrackManager handle");
        return 0;
    }
    managers[slot].refs++;
    return handle;
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_free_remotedatatrackmanager(uint64_t handle, RustCallStatus *status) {
    if (manager_slot(handle) < 0) stub_fail(status, STAND_IN ": unknown RemoteDataTrackManager handle");
    else manager_release(handle);
}

/* Methods take over the handle they are given, and their buffers. */
UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_packet_received(uint64_t self, RustBuffer packet, RustCallStatus *status) {
    manager_release(self);
    stub_buffer_free(packet);
    not_available(status, "data tracks are");
}

static void signal_error(uint64_t self, RustCallStatus *status) {
    manager_release(self);
    /* HandleSignalResponseError variant 4 (Internal) */
    stub_error(status, 4, STAND_IN ": data tracks are not available");
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_sfu_join_response(uint64_t self, RustBuffer res, RustCallStatus *status) {
    stub_buffer_free(res);
    signal_error(self, status);
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_sfu_participant_update(uint64_t self, RustBuffer res, RustBuffer identity, RustCallStatus *status) {
    stub_buffer_free(res);
    stub_buffer_free(identity);
    signal_error(self, status);
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_remotedatatrackmanager_handle_subscriber_handles(uint64_t self, RustBuffer res, RustCallStatus *status) {
    stub_buffer_free(res);
    signal_error(self, status);
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_remotedatatrackmanager_resend_subscription_updates(uint64_t self, RustCallStatus *status) {
    manager_release(self);
    not_available(status, "data tracks are");
}

/*
 * Objects the stand-in never makes (readers, writers, queues, tracks, the core's delegates): a
 * handle is a plain even number; clone gives it back, free has nothing to release.
 */
#define OPAQUE_OBJECT(name) \
    UNIFFI_EXPORT uint64_t uniffi_livekit_ffi_fn_clone_##name(uint64_t handle, RustCallStatus *status) { \
        if (handle == 0 || (handle & 1)) stub_fail(status, STAND_IN ": not a handle of the core"); \
        return handle; \
    } \
    UNIFFI_EXPORT void uniffi_livekit_ffi_fn_free_##name(uint64_t handle, RustCallStatus *status) { \
        (void) handle; (void) status; \
    }

OPAQUE_OBJECT(bytestreamreader)
OPAQUE_OBJECT(bytestreamwriter)
OPAQUE_OBJECT(textstreamreader)
OPAQUE_OBJECT(textstreamwriter)
OPAQUE_OBJECT(datatrackstream)
OPAQUE_OBJECT(incomingdatastreammanager)
OPAQUE_OBJECT(incomingstreamqueue)
OPAQUE_OBJECT(localdatatrack)
OPAQUE_OBJECT(localdatatrackmanager)
OPAQUE_OBJECT(outgoingdatastreammanager)
OPAQUE_OBJECT(outgoingpacketqueue)
OPAQUE_OBJECT(remotedatatrack)
OPAQUE_OBJECT(incomingdatastreammanagerdelegate)
OPAQUE_OBJECT(localdatatrackmanagerdelegate)
OPAQUE_OBJECT(outgoingdatastreammanagerdelegate)
OPAQUE_OBJECT(remotedatatrackmanagerdelegate)
OPAQUE_OBJECT(remoteparticipantregistrydelegate)

/* The core's own delegates: data streams and data tracks. */
UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_incomingdatastreammanagerdelegate_on_byte_stream_opened(uint64_t self, uint64_t reader, RustBuffer identity, RustCallStatus *status) {
    (void) self; (void) reader;
    stub_buffer_free(identity);
    not_available(status, "data streams are");
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_incomingdatastreammanagerdelegate_on_stream_closed(uint64_t self, RustBuffer stream_id, RustBuffer identity, RustCallStatus *status) {
    (void) self;
    stub_buffer_free(stream_id);
    stub_buffer_free(identity);
    not_available(status, "data streams are");
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_incomingdatastreammanagerdelegate_on_text_stream_opened(uint64_t self, uint64_t reader, RustBuffer identity, RustCallStatus *status) {
    (void) self; (void) reader;
    stub_buffer_free(identity);
    not_available(status, "data streams are");
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_localdatatrackmanagerdelegate_on_packets_available(uint64_t self, RustBuffer packets, RustCallStatus *status) {
    (void) self;
    stub_buffer_free(packets);
    not_available(status, "data tracks are");
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_localdatatrackmanagerdelegate_on_signal_request(uint64_t self, RustBuffer request, RustCallStatus *status) {
    (void) self;
    stub_buffer_free(request);
    not_available(status, "data tracks are");
}

UNIFFI_EXPORT uint64_t uniffi_livekit_ffi_fn_method_outgoingdatastreammanagerdelegate_on_packets_available(uint64_t self, RustBuffer packets) {
    (void) self;
    stub_buffer_free(packets);
    return future_new((RustBuffer) { 0, 0, NULL }, "data streams are");
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_remotedatatrackmanagerdelegate_on_signal_request(uint64_t self, RustBuffer request, RustCallStatus *status) {
    (void) self;
    stub_buffer_free(request);
    not_available(status, "data tracks are");
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_remotedatatrackmanagerdelegate_on_track_published(uint64_t self, uint64_t track, RustCallStatus *status) {
    (void) self; (void) track;
    not_available(status, "data tracks are");
}

UNIFFI_EXPORT void uniffi_livekit_ffi_fn_method_remotedatatrackmanagerdelegate_on_track_unpublished(uint64_t self, RustBuffer sid, RustCallStatus *status) {
    (void) self;
    stub_buffer_free(sid);
    not_available(status, "data tracks are");
}

UNIFFI_EXPORT int32_t uniffi_livekit_ffi_fn_method_remoteparticipantregistrydelegate_remote_client_protocol(uint64_t self, RustBuffer identity, RustCallStatus *status) {
    (void) self;
    stub_buffer_free(identity);
    not_available(status, "data streams are");
    return 0;
}

UNIFFI_EXPORT RustBuffer uniffi_livekit_ffi_fn_method_remoteparticipantregistrydelegate_remote_capabilities(uint64_t self, RustBuffer identity, RustCallStatus *status) {
    (void) self;
    stub_buffer_free(identity);
    not_available(status, "data streams are");
    return (RustBuffer) { 0, 0, NULL };
}

UNIFFI_EXPORT RustBuffer uniffi_livekit_ffi_fn_method_remoteparticipantregistrydelegate_remote_identities(uint64_t self, RustCallStatus *status) {
    (void) self;
    not_available(status, "data streams are");
    return (RustBuffer) { 0, 0, NULL };
}
