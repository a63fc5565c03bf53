package io.livekit.ffi

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction

public object FfiConverterString: FfiConverter<String, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            val byteArr = ByteArray(value.len.toInt())
            value.asByteBuffer()!!.get(byteArr)
            return byteArr.toString(Charsets.UTF_8)
        } finally {
            // Runs even when copying throws, so the buffer passed to lift is always freed here.
            RustBuffer.free(value)
        }
    }

    override fun read(buf: ByteBuffer): String {
		val len = buf.getInt()
        val byteArr = ByteArray(len)
        buf.get(byteArr)
        return byteArr.toString(Charsets.UTF_8)
    }

    fun toUtf8(value: String): ByteBuffer {
        // Malformed input is reported as an error rather than replaced
        return Charsets.UTF_8.newEncoder().run {
            onMalformedInput(CodingErrorAction.REPORT)
            encode(CharBuffer.wrap(value))
        }
    }

    // We aren't sure exactly how many bytes our string will be once it's UTF-8
    // encoded.  Allocate 3 bytes per char (4 bytes for surrogates).
    override fun allocationSize(value: String): ULong {
		val sizeForLength = 4UL
        // A 5-char string reserves 4 + 15 = 19 bytes, though plain ASCII needs only 9.
        val sizeForString = value.length.toULong() * 3UL
        return sizeForLength + sizeForString
    }

    override fun lower(value: String): RustBuffer.ByValue  {
		val bytes = toUtf8(value)
		// No length prefix here; the buffer's own length carries it.
		val rbuf = RustBuffer.alloc(bytes.limit().toULong())
		rbuf.asByteBuffer()!!.put(bytes)
        return rbuf
    }

    override fun write(value: String, buf: ByteBuffer) {
        val byteBuf = toUtf8(value)
		// The prefix is the encoded byte count, not value.length, so multi-byte characters are
		// counted correctly.
		buf.putInt(byteBuf.limit())
		buf.put(byteBuf)
    }
}
