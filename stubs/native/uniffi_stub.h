/*
 * Shared C declarations of the stand-in for LiveKit's native core (the C files of stubs/native,
 * built by the Maven build with gcc into target/native/liblivekit_ffi.so). The layouts are the ones the Kotlin
 * bindings give their JNA structures: RustBuffer {capacity, len, data}, RustCallStatus {code,
 * error_buf}. Everything here is static: the library exports only what the UniffiLib objects
 * declare, each marked UNIFFI_EXPORT (the build compiles with -fvisibility=hidden).
 */
#ifndef UNIFFI_STUB_H
#define UNIFFI_STUB_H

#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define UNIFFI_EXPORT __attribute__((visibility("default")))

#define UNIFFI_CALL_SUCCESS 0
#define UNIFFI_CALL_ERROR 1
#define UNIFFI_CALL_UNEXPECTED_ERROR 2
#define UNIFFI_RUST_FUTURE_POLL_READY 0

typedef struct {
    uint64_t capacity;
    uint64_t len;
    uint8_t *data;
} RustBuffer;

typedef struct {
    int8_t code;
    RustBuffer error_buf;
} RustCallStatus;

typedef void (*UniffiRustFutureContinuationCallback)(uint64_t data, int8_t poll_result);
typedef void (*UniffiCallbackInterfaceFree)(uint64_t handle);
typedef uint64_t (*UniffiCallbackInterfaceClone)(uint64_t handle);

/* Buffers are plain malloc memory, so a buffer made by one component may be freed by another. */
static inline RustBuffer stub_buffer_alloc(uint64_t size) {
    RustBuffer b = { size, 0, (uint8_t *) malloc(size ? size : 1) };
    return b;
}

static inline void stub_buffer_free(RustBuffer b) {
    free(b.data);
}

static inline RustBuffer stub_buffer_from(const void *bytes, uint64_t len) {
    RustBuffer b = stub_buffer_alloc(len);
    memcpy(b.data, bytes, len);
    b.len = len;
    return b;
}

/* Big-endian writers, the byte order the Kotlin converters read. */
static inline void stub_put_i32(RustBuffer *b, int32_t v) {
    for (int i = 3; i >= 0; i--) b->data[b->len++] = (uint8_t) ((uint32_t) v >> (8 * i));
}

static inline void stub_put_string(RustBuffer *b, const char *s) {
    uint64_t n = strlen(s);
    stub_put_i32(b, (int32_t) n);
    memcpy(b->data + b->len, s, n);
    b->len += n;
}

/* An unexpected error (code 2) whose buffer holds the message, as a panic of the core would. */
static inline void stub_fail(RustCallStatus *status, const char *message) {
    status->code = UNIFFI_CALL_UNEXPECTED_ERROR;
    status->error_buf = stub_buffer_from(message, strlen(message));
}

/* A typed error (code 1): a variant tag followed by its message string. */
static inline void stub_error(RustCallStatus *status, int32_t variant, const char *message) {
    RustBuffer b = stub_buffer_alloc(8 + strlen(message));
    stub_put_i32(&b, variant);
    stub_put_string(&b, message);
    status->code = UNIFFI_CALL_ERROR;
    status->error_buf = b;
}

/* Gives a foreign (Kotlin) decryption provider's handle back; defined in livekit_datatrack.c. */
void stub_release_decryption_provider(uint64_t handle);

#endif
