/*
 * Five severities a forwarded log entry can carry, ERROR through TRACE, with no OFF.
 */
package io.livekit.ffi

enum class LogForwardLevel {
    
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE;
    companion object
}
