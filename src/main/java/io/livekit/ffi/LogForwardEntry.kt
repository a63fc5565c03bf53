/*
 * One forwarded log record: level, target, message, and optional source file and line.
 */
package io.livekit.ffi

data class LogForwardEntry(
    var level: LogForwardLevel,
    var target: kotlin.String,
    var file: kotlin.String?,
    var line: kotlin.UInt?,
    var message: kotlin.String
) {
    companion object
}
