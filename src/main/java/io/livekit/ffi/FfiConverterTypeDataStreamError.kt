package io.livekit.ffi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeDataStreamError : FfiConverterRustBuffer<DataStreamException> {
    /**
     * A 4-byte tag, numbered from 1, picks the variant, and only that variant's fields follow it.
     * These numbers must stay identical to the ones write uses.
     */
    override fun read(buffer: ByteBuffer): DataStreamException =
        when (buffer.int) {
            // Variants without fields consume only the tag.
            1 -> DataStreamException.AlreadyClosed()
            2 -> DataStreamException.AbnormalEnd(
                FfiConverterString.read(buffer),
            )
            3 -> DataStreamException.Utf8(
                FfiConverterString.read(buffer),
            )
            4 -> DataStreamException.InvalidHeader()
            5 -> DataStreamException.MissedChunk()
            6 -> DataStreamException.LengthExceeded()
            7 -> DataStreamException.Incomplete()
            8 -> DataStreamException.SendFailed()
            9 -> DataStreamException.Io(
                FfiConverterString.read(buffer),
            )
            10 -> DataStreamException.Internal()
            // The two encryption types are unlabelled, so expected is read first and received
            // second, matching write.
            11 -> DataStreamException.EncryptionTypeMismatch(
                FfiConverterTypeEncryptionType.read(buffer),
                FfiConverterTypeEncryptionType.read(buffer),
            )
            12 -> DataStreamException.HeaderTooLarge()
            13 -> DataStreamException.PayloadTooLarge()
            14 -> DataStreamException.Decompression()
            15 -> DataStreamException.InvalidFileName()
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }

    /**
     * This must match write exactly: 4 bytes for the tag plus each field's own size. For example,
     * AbnormalEnd is 4 plus the size of its reason string.
     */
    override fun allocationSize(value: DataStreamException): ULong =
        when (value) {
            is DataStreamException.AlreadyClosed -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
            is DataStreamException.AbnormalEnd -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL +
                    FfiConverterString.allocationSize(value.reason)
            )
            is DataStreamException.Utf8 -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL +
                    FfiConverterString.allocationSize(value.reason)
            )
            is DataStreamException.InvalidHeader -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
            is DataStreamException.MissedChunk -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
            is DataStreamException.LengthExceeded -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
            is DataStreamException.Incomplete -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
            is DataStreamException.SendFailed -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
            is DataStreamException.Io -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL +
                    FfiConverterString.allocationSize(value.reason)
            )
            is DataStreamException.Internal -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
            is DataStreamException.EncryptionTypeMismatch -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL +
                    FfiConverterTypeEncryptionType.allocationSize(value.expected) +
                    FfiConverterTypeEncryptionType.allocationSize(value.received)
            )
            is DataStreamException.HeaderTooLarge -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
            is DataStreamException.PayloadTooLarge -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
            is DataStreamException.Decompression -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
            is DataStreamException.InvalidFileName -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
            )
        }

    /**
     * Each branch writes the tag that read maps back to the same variant. Renumbering one side
     * alone decodes into the wrong exception.
     */
    override fun write(
        value: DataStreamException,
        buffer: ByteBuffer,
    ) {
        when (value) {
            is DataStreamException.AlreadyClosed -> {
                buffer.putInt(1)
            }
            is DataStreamException.AbnormalEnd -> {
                buffer.putInt(2)
                FfiConverterString.write(value.reason, buffer)
            }
            is DataStreamException.Utf8 -> {
                buffer.putInt(3)
                FfiConverterString.write(value.reason, buffer)
            }
            is DataStreamException.InvalidHeader -> {
                buffer.putInt(4)
                Unit
            }
            is DataStreamException.MissedChunk -> {
                buffer.putInt(5)
                Unit
            }
            is DataStreamException.LengthExceeded -> {
                buffer.putInt(6)
                Unit
            }
            is DataStreamException.Incomplete -> {
                buffer.putInt(7)
                Unit
            }
            is DataStreamException.SendFailed -> {
                buffer.putInt(8)
                Unit
            }
            is DataStreamException.Io -> {
                buffer.putInt(9)
                FfiConverterString.write(value.reason, buffer)
            }
            is DataStreamException.Internal -> {
                buffer.putInt(10)
                Unit
            }
            is DataStreamException.EncryptionTypeMismatch -> {
                buffer.putInt(11)
                // Expected goes before received, because read takes them in that order.
                FfiConverterTypeEncryptionType.write(value.expected, buffer)
                FfiConverterTypeEncryptionType.write(value.received, buffer)
            }
            is DataStreamException.HeaderTooLarge -> {
                buffer.putInt(12)
                Unit
            }
            is DataStreamException.PayloadTooLarge -> {
                buffer.putInt(13)
                Unit
            }
            is DataStreamException.Decompression -> {
                buffer.putInt(14)
                Unit
            }
            is DataStreamException.InvalidFileName -> {
                buffer.putInt(15)
                Unit
            }
        }
    }
}
