/*
 * Converts values between Kotlin and the native side. A converter either passes a value directly,
 * or writes it into a big-endian byte stream that a RustBuffer carries. Composite and optional
 * converters build on the primitive ones: they write a length, count or tag first, then the parts
 * in the order read expects them. lowerIntoRustBuffer and liftFromRustBuffer join the two halves:
 * one allocates, fills and sizes a buffer going out, the other reads and frees it coming in.
 */
package io.livekit.ffi

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * Moves a Kotlin type across the boundary: lift/lower for a value passed on its own, read/write
 * for a value inside a buffer (big-endian), allocationSize for the room write may take.
 */
interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType
    fun lower(value: KotlinType): FfiType
    fun read(buf: ByteBuffer): KotlinType
    fun allocationSize(value: KotlinType): ULong
    fun write(value: KotlinType, buf: ByteBuffer)

    /**
     * Allocates allocationSize bytes and writes through a big-endian view of the whole capacity,
     * then records how far write got; if anything throws, the buffer is freed and the caller never
     * receives it.
     */
    fun lowerIntoRustBuffer(value: KotlinType): RustBuffer.ByValue {
        val rbuf = RustBuffer.alloc(allocationSize(value))
        try {
            val bbuf = rbuf.data!!.getByteBuffer(0, rbuf.capacity).also { it.order(ByteOrder.BIG_ENDIAN) }
            write(value, bbuf)
            // The size is an upper bound; len is what write used.
            rbuf.writeField("len", bbuf.position().toLong())
            return rbuf
        } catch (e: Throwable) {
            RustBuffer.free(rbuf)
            throw e
        }
    }

    /**
     * Reads one value from the used bytes and frees the buffer whether read succeeds or throws, so
     * a buffer passed in is consumed by this call.
     */
    fun liftFromRustBuffer(rbuf: RustBuffer.ByValue): KotlinType {
        val byteBuf = rbuf.asByteBuffer()!!
        try {
            val item = read(byteBuf)
            // Leftover bytes are treated as an error rather than ignored; for example, a 7-byte
            // buffer lifted as an Int reads 4 bytes and fails here.
            if (byteBuf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return item
        } finally {
            RustBuffer.free(rbuf)
        }
    }
}

// Types that cross on their own as a RustBuffer holding their written form.
interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    /**
     * Lifting frees the incoming buffer, and lowering allocates a fresh one sized by
     * allocationSize.
     */
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)
    override fun lower(value: KotlinType) = lowerIntoRustBuffer(value)
}

object FfiConverterBoolean : FfiConverter<Boolean, Byte> {
    /**
     * Any nonzero byte lifts to true, so 2 reads as true, while lower only produces 0 or 1.
     */
    override fun lift(value: Byte) = value.toInt() != 0
    override fun read(buf: ByteBuffer) = lift(buf.get())
    override fun lower(value: Boolean): Byte = if (value) 1 else 0
    override fun allocationSize(value: Boolean) = 1UL
    override fun write(value: Boolean, buf: ByteBuffer) {
        buf.put(lower(value))
    }
}

object FfiConverterInt : FfiConverter<Int, Int> {
    override fun lift(value: Int) = value
    override fun read(buf: ByteBuffer) = buf.getInt()
    override fun lower(value: Int) = value
    override fun allocationSize(value: Int) = 4UL
    override fun write(value: Int, buf: ByteBuffer) {
        buf.putInt(value)
    }
}

object FfiConverterLong : FfiConverter<Long, Long> {
    override fun lift(value: Long) = value
    override fun read(buf: ByteBuffer) = buf.getLong()
    override fun lower(value: Long) = value
    override fun allocationSize(value: Long) = 8UL
    override fun write(value: Long, buf: ByteBuffer) {
        buf.putLong(value)
    }
}

// A 4-byte length, then the bytes.
object FfiConverterByteArray : FfiConverterRustBuffer<ByteArray> {
    /**
     * The count is read first and sizes the array, then exactly that many bytes are copied; for
     * example, 00 00 00 03 01 02 03 reads as three bytes, and allocationSize gives 4 + 3 = 7 for
     * them.
     */
    override fun read(buf: ByteBuffer) = ByteArray(buf.getInt()).also { buf.get(it) }
    override fun allocationSize(value: ByteArray) = 4UL + value.size.toULong()
    override fun write(value: ByteArray, buf: ByteBuffer) {
        buf.putInt(value.size)
        buf.put(value)
    }
}

// A 4-byte entry count, then each key followed by its value.
object FfiConverterMapStringString : FfiConverterRustBuffer<Map<String, String>> {
    override fun read(buf: ByteBuffer): Map<String, String> {
        // The entry count comes first, then each entry as key followed by value; a repeated key
        // keeps only its last value, so the map can end up smaller than len.
        val len = buf.getInt()
        return buildMap(len) {
            repeat(len) {
                val k = FfiConverterString.read(buf)
                put(k, FfiConverterString.read(buf))
            }
        }
    }

    override fun allocationSize(value: Map<String, String>) = 4UL +
        value.entries.sumOf { FfiConverterString.allocationSize(it.key) + FfiConverterString.allocationSize(it.value) }

    /**
     * Entries go out in the map's own iteration order, and the count written is value.size,
     * matching the entries that follow.
     */
    override fun write(value: Map<String, String>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { (k, v) ->
            FfiConverterString.write(k, buf)
            FfiConverterString.write(v, buf)
        }
    }
}

// The optionals below: a tag byte, 0 for null, 1 followed by the value.
object FfiConverterOptionalBoolean : FfiConverterRustBuffer<Boolean?> {
    override fun read(buf: ByteBuffer) = if (buf.get().toInt() == 0) null else FfiConverterBoolean.read(buf)
    override fun allocationSize(value: Boolean?) = if (value == null) 1UL else 2UL
    override fun write(value: Boolean?, buf: ByteBuffer) {
        if (value == null) buf.put(0) else { buf.put(1); FfiConverterBoolean.write(value, buf) }
    }
}

object FfiConverterOptionalInt : FfiConverterRustBuffer<Int?> {
    override fun read(buf: ByteBuffer) = if (buf.get().toInt() == 0) null else buf.getInt()
    /**
     * For example, null writes the single byte 00, and 5 writes 01 00 00 00 05, five bytes.
     */
    override fun allocationSize(value: Int?) = if (value == null) 1UL else 5UL
    override fun write(value: Int?, buf: ByteBuffer) {
        if (value == null) buf.put(0) else { buf.put(1); buf.putInt(value) }
    }
}

object FfiConverterOptionalMapStringString : FfiConverterRustBuffer<Map<String, String>?> {
    override fun read(buf: ByteBuffer) = if (buf.get().toInt() == 0) null else FfiConverterMapStringString.read(buf)
    override fun allocationSize(value: Map<String, String>?) =
        if (value == null) 1UL else 1UL + FfiConverterMapStringString.allocationSize(value)
    override fun write(value: Map<String, String>?, buf: ByteBuffer) {
        if (value == null) buf.put(0) else { buf.put(1); FfiConverterMapStringString.write(value, buf) }
    }
}

// A present duration is 8 bytes of seconds and 4 of nanoseconds, neither of them negative.
object FfiConverterOptionalDuration : FfiConverterRustBuffer<Duration?> {
    override fun read(buf: ByteBuffer): Duration? {
        if (buf.get().toInt() == 0) return null
        val seconds = buf.getLong()
        val nanos = buf.getInt().toLong()
        // Only the seconds are checked here; the nanoseconds go to Duration.ofSeconds, which folds
        // them into the seconds.
        if (seconds < 0) throw java.time.DateTimeException("negative seconds in a lifted duration")
        return Duration.ofSeconds(seconds, nanos)
    }

    /**
     * 1 tag byte + 8 bytes of seconds + 4 bytes of nanoseconds = 13.
     */
    override fun allocationSize(value: Duration?) = if (value == null) 1UL else 13UL

    override fun write(value: Duration?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
            return
        }
        // The check runs before the tag is written, so a negative value puts nothing into the
        // buffer, and lowerIntoRustBuffer then frees its buffer.
        if (value.isNegative) throw IllegalArgumentException("a lowered duration cannot be negative")
        buf.put(1)
        // For example, Duration.ofMillis(1500) writes seconds 1 and nano 500000000; nano is always
        // between 0 and 999,999,999.
        buf.putLong(value.seconds)
        buf.putInt(value.nano)
    }
}
