/*
 * Stand-in for the datatrack and common components of LiveKit's native core (the
 * livekit_datatrack and livekit_common symbols of liblivekit_ffi), for tests and runs where the
 * core is not built. It exports exactly what uniffi.livekit_datatrack.UniffiLib and
 * uniffi.livekit_common.UniffiLib declare. RustBuffer memory is real; the provider vtables the
 * bindings register are kept. Encryption and decryption are the core's own work: they answer
 * with the provider's typed error (variant 1) naming this stand-in.
 */
#include "uniffi_stub.h"

#define DECRYPT_STUB_MESSAGE "livekit_datatrack stand-in: no decryption"
#define ENCRYPT_STUB_MESSAGE "livekit_datatrack stand-in: no encryption"

typedef struct { void *fns[3]; } VTableProvider;

static const VTableProvider *vtable_decryptionprovider;
static const VTableProvider *vtable_encryptionprovider;

UNIFFI_EXPORT RustBuffer ffi_livekit_datatrack_rustbuffer_alloc(uint64_t size, RustCallStatus *status) {
    (void) status;
    RustBuffer b = stub_buffer_alloc(size);
    b.len = size;
    return b;
}

UNIFFI_EXPORT void ffi_livekit_datatrack_rustbuffer_free(RustBuffer buf, RustCallStatus *status) {
    (void) status;
    stub_buffer_free(buf);
}

UNIFFI_EXPORT RustBuffer ffi_livekit_common_rustbuffer_alloc(uint64_t size, RustCallStatus *status) {
    (void) status;
    RustBuffer b = stub_buffer_alloc(size);
    b.len = size;
    return b;
}

UNIFFI_EXPORT void ffi_livekit_common_rustbuffer_free(RustBuffer buf, RustCallStatus *status) {
    (void) status;
    stub_buffer_free(buf);
}

/* Provider handles stand for shared references: a clone is the same handle, a free drops nothing. */
UNIFFI_EXPORT uint64_t uniffi_livekit_datatrack_fn_clone_decryptionprovider(uint64_t handle, RustCallStatus *status) {
    (void) status;
    return handle;
}

UNIFFI_EXPORT void uniffi_livekit_datatrack_fn_free_decryptionprovider(uint64_t handle, RustCallStatus *status) {
    (void) handle;
    (void) status;
}

UNIFFI_EXPORT RustBuffer uniffi_livekit_datatrack_fn_method_decryptionprovider_decrypt(uint64_t handle, RustBuffer payload, RustBuffer sender_identity, RustCallStatus *status) {
    (void) handle;
    stub_buffer_free(payload);
    stub_buffer_free(sender_identity);
    stub_error(status, 1, DECRYPT_STUB_MESSAGE);
    return (RustBuffer) { 0, 0, NULL };
}

UNIFFI_EXPORT uint64_t uniffi_livekit_datatrack_fn_clone_encryptionprovider(uint64_t handle, RustCallStatus *status) {
    (void) status;
    return handle;
}

UNIFFI_EXPORT void uniffi_livekit_datatrack_fn_free_encryptionprovider(uint64_t handle, RustCallStatus *status) {
    (void) handle;
    (void) status;
}

UNIFFI_EXPORT RustBuffer uniffi_livekit_datatrack_fn_method_encryptionprovider_encrypt(uint64_t handle, RustBuffer payload, RustCallStatus *status) {
    (void) handle;
    stub_buffer_free(payload);
    stub_error(status, 1, ENCRYPT_STUB_MESSAGE);
    return (RustBuffer) { 0, 0, NULL };
}

void stub_release_decryption_provider(uint64_t handle) {
    /* Odd handles are the foreign side's; the vtable's first slot frees them. */
    if ((handle & 1) && vtable_decryptionprovider)
        ((UniffiCallbackInterfaceFree) vtable_decryptionprovider->fns[0])(handle);
}

UNIFFI_EXPORT void uniffi_livekit_datatrack_fn_init_callback_vtable_decryptionprovider(const VTableProvider *vtable) {
    vtable_decryptionprovider = vtable;
}

UNIFFI_EXPORT void uniffi_livekit_datatrack_fn_init_callback_vtable_encryptionprovider(const VTableProvider *vtable) {
    vtable_encryptionprovider = vtable;
}
