/*
 * Six log filter settings, OFF first, then ERROR through TRACE.
 */
package io.livekit.ffi

enum class LogForwardFilter {
    
    OFF,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE;
    companion object
}
