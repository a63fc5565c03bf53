/*
 * Stand-in for the net component of LiveKit's native core (the livekit_net symbols of
 * liblivekit_ffi), for tests and runs where the core is not built. It exports exactly what
 * uniffi.livekit_net.UniffiLib declares. RustBuffer memory is real; the vtables the bindings
 * register are kept; futures are ready at once. WebSocket I/O is the core's own work: a send,
 * recv or close future completes with a typed net error (variant 1) naming this stand-in.
 */
#include "uniffi_stub.h"

#define NET_STUB_MESSAGE "livekit_net stand-in: no WebSocket I/O"

typedef struct { void *fns[3]; } VTableHttpClient;
typedef struct { void *fns[3]; } VTableWsClient;
typedef struct { void *fns[5]; } VTableWsConnection;

static const VTableHttpClient *vtable_httpclient;
static const VTableWsClient *vtable_wsclient;
static const VTableWsConnection *vtable_wsconnection;

/* A future of this stand-in: it is ready at once and only holds its outcome. */
typedef struct { RustCallStatus status; } StubFuture;

static uint64_t net_future_failing(void) {
    StubFuture *f = calloc(1, sizeof *f);
    stub_error(&f->status, 1, NET_STUB_MESSAGE);
    return (uint64_t) (uintptr_t) f;
}

static void net_future_complete(uint64_t handle, RustCallStatus *out) {
    StubFuture *f = (StubFuture *) (uintptr_t) handle;
    *out = f->status;
    f->status.code = UNIFFI_CALL_SUCCESS;
    f->status.error_buf = (RustBuffer) { 0, 0, NULL };
}

static void net_future_free(uint64_t handle) {
    StubFuture *f = (StubFuture *) (uintptr_t) handle;
    stub_buffer_free(f->status.error_buf);
    free(f);
}

UNIFFI_EXPORT RustBuffer ffi_livekit_net_rustbuffer_alloc(uint64_t size, RustCallStatus *status) {
    (void) status;
    RustBuffer b = stub_buffer_alloc(size);
    b.len = size;
    return b;
}

UNIFFI_EXPORT void ffi_livekit_net_rustbuffer_free(RustBuffer buf, RustCallStatus *status) {
    (void) status;
    stub_buffer_free(buf);
}

UNIFFI_EXPORT void ffi_livekit_net_rust_future_poll_void(uint64_t handle, UniffiRustFutureContinuationCallback callback, uint64_t data) {
    (void) handle;
    callback(data, UNIFFI_RUST_FUTURE_POLL_READY);
}

UNIFFI_EXPORT void ffi_livekit_net_rust_future_complete_void(uint64_t handle, RustCallStatus *status) {
    net_future_complete(handle, status);
}

UNIFFI_EXPORT void ffi_livekit_net_rust_future_free_void(uint64_t handle) {
    net_future_free(handle);
}

UNIFFI_EXPORT void ffi_livekit_net_rust_future_poll_rust_buffer(uint64_t handle, UniffiRustFutureContinuationCallback callback, uint64_t data) {
    (void) handle;
    callback(data, UNIFFI_RUST_FUTURE_POLL_READY);
}

UNIFFI_EXPORT RustBuffer ffi_livekit_net_rust_future_complete_rust_buffer(uint64_t handle, RustCallStatus *status) {
    net_future_complete(handle, status);
    return (RustBuffer) { 0, 0, NULL };
}

UNIFFI_EXPORT void ffi_livekit_net_rust_future_free_rust_buffer(uint64_t handle) {
    net_future_free(handle);
}

/* Connection handles stand for shared references: a clone is the same handle, a free drops nothing. */
UNIFFI_EXPORT uint64_t uniffi_livekit_net_fn_clone_wsconnection(uint64_t handle, RustCallStatus *status) {
    (void) status;
    return handle;
}

UNIFFI_EXPORT void uniffi_livekit_net_fn_free_wsconnection(uint64_t handle, RustCallStatus *status) {
    (void) handle;
    (void) status;
}

UNIFFI_EXPORT uint64_t uniffi_livekit_net_fn_method_wsconnection_send(uint64_t handle, RustBuffer frame) {
    (void) handle;
    stub_buffer_free(frame);
    return net_future_failing();
}

UNIFFI_EXPORT uint64_t uniffi_livekit_net_fn_method_wsconnection_recv(uint64_t handle) {
    (void) handle;
    return net_future_failing();
}

UNIFFI_EXPORT uint64_t uniffi_livekit_net_fn_method_wsconnection_close(uint64_t handle) {
    (void) handle;
    return net_future_failing();
}

UNIFFI_EXPORT void uniffi_livekit_net_fn_init_callback_vtable_httpclient(const VTableHttpClient *vtable) {
    vtable_httpclient = vtable;
}

UNIFFI_EXPORT void uniffi_livekit_net_fn_init_callback_vtable_wsclient(const VTableWsClient *vtable) {
    vtable_wsclient = vtable;
}

UNIFFI_EXPORT void uniffi_livekit_net_fn_init_callback_vtable_wsconnection(const VTableWsConnection *vtable) {
    vtable_wsconnection = vtable;
}
