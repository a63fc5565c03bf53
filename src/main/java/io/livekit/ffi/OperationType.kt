/*
 * Four operation kinds: CREATE, UPDATE, DELETE and REACTION.
 */
package io.livekit.ffi

enum class OperationType {
    
    CREATE,
    UPDATE,
    DELETE,
    REACTION;
    companion object
}
