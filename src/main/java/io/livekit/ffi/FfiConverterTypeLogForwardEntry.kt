/*
 * Moves a log forward entry through a byte buffer as five fields in a fixed order: level, target,
 * optional file, optional line, then message. The read, allocationSize and write methods must keep
 * that same order.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

object FfiConverterTypeLogForwardEntry: FfiConverterRustBuffer<LogForwardEntry> {
    override fun read(buf: ByteBuffer): LogForwardEntry {
        return LogForwardEntry(
            level = FfiConverterTypeLogForwardLevel.read(buf),
            target = FfiConverterString.read(buf),
            file = FfiConverterOptionalString.read(buf),
            line = FfiConverterOptionalUInt.read(buf),
            message = FfiConverterString.read(buf),
        )
    }

    /**
     * The size is the sum of each field's own encoded size, one term per field that write puts
     * into the buffer.
     */
    override fun allocationSize(value: LogForwardEntry) = (
            FfiConverterTypeLogForwardLevel.allocationSize(value.level)
            + FfiConverterString.allocationSize(value.target)
            + FfiConverterOptionalString.allocationSize(value.file)
            + FfiConverterOptionalUInt.allocationSize(value.line)
            + FfiConverterString.allocationSize(value.message)
    )

    /**
     * The order here must match read, because the buffer carries no field names or tags to tell
     * fields apart.
     */
    override fun write(value: LogForwardEntry, buf: ByteBuffer) {
            FfiConverterTypeLogForwardLevel.write(value.level, buf)
            FfiConverterString.write(value.target, buf)
            FfiConverterOptionalString.write(value.file, buf)
            FfiConverterOptionalUInt.write(value.line, buf)
            FfiConverterString.write(value.message, buf)
    }
}
