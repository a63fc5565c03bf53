/*
 * Lowers values into native RustBuffers through their converters and lifts them back. The tests
 * check that records, optionals, sequences, maps, enums, error variants and tagged data-track
 * encodings come out equal. Boundary values (UInt.MAX_VALUE, ULong.MAX_VALUE, negative numbers,
 * empty strings and maps, non-ASCII text) check that unsigned widths and UTF-8 survive the round
 * trip. The last test feeds hand-made buffers with tags the converters refuse and expects each
 * read to throw.
 */
package io.livekit.ffi

import datatrack.CustomFrameEncoding
import datatrack.FrameEncodingEight
import datatrack.FrameEncodingOne
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import schema.CustomSchemaEncoding
import schema.SchemaEncodingVariant8

// Values written into native RustBuffers and read back.
@RunWith(RobolectricTestRunner::class)
class ConverterTest {
    /**
     * lower writes the value into a new RustBuffer and lift reads it back, so the result is a new
     * object that is compared by equality.
     */
    private fun <T> roundTrip(converter: FfiConverterRustBuffer<T>, value: T): T = converter.lift(converter.lower(value))

    /**
     * UInt.MAX_VALUE checks that an unsigned 32-bit field keeps its top bit. The second dispatch
     * holds only empty or zero values.
     */
    private val room = RoomConfiguration(
        "room", 10u, 20u, UInt.MAX_VALUE, "meta", 1u, 2u, true,
        listOf(RoomAgentDispatch("agent", "m", -1, "prod", mapOf("k" to "v")), RoomAgentDispatch("", "", 0, "", mapOf())),
    )
    /**
     * The null entries check that optional fields write their absent marker and come back as null.
     */
    private val video = VideoGrants(
        true, false, true, false, true, "room", "", null, true, false,
        listOf("camera", "microphone"), null, false, true, false, true,
    )

    @Test
    fun recordsWithOptionalsSequencesAndMapsRoundTrip() {
        // ULong.MAX_VALUE and 0 cover both ends of the unsigned 64-bit range. The names and map
        // entries include multi-byte UTF-8 text.
        val claims = Claims(ULong.MAX_VALUE, "iss", 0UL, "sub", "näme", "agent", video, SipGrants(true, false), "sha", "", mapOf("a" to "b", "ü" to "€"), room)
        assertEquals(claims, roundTrip(FfiConverterTypeClaims, claims))
        // The same record with a null room configuration checks the optional's absent case.
        assertEquals(claims.copy(roomConfiguration = null), roundTrip(FfiConverterTypeClaims, claims.copy(roomConfiguration = null)))

        // A Duration of 3600 seconds plus 5 nanoseconds must keep both of its parts.
        val options = TokenOptions(Duration.ofSeconds(3600, 5), video, SipGrants(false, true), "alice", null, "agent", "", mapOf(), "sha", room)
        assertEquals(options, roundTrip(FfiConverterTypeTokenOptions, options))
        // TokenOptions built entirely from its defaults must round-trip too.
        assertEquals(TokenOptions(), roundTrip(FfiConverterTypeTokenOptions, TokenOptions()))

        val text = TextStreamInfo("id", "chat", -5L, 12UL, mapOf("x" to "y"), "text/plain", OperationType.REACTION, 2, null, listOf("a1", "a2"), true, EncryptionType.CUSTOM)
        assertEquals(text, roundTrip(FfiConverterTypeTextStreamInfo, text))
        val textOptions = StreamTextOptions("chat", mapOf(), listOf("bob"), null, OperationType.UPDATE, -1, "r", listOf(), false, null, "me")
        assertEquals(textOptions, roundTrip(FfiConverterTypeStreamTextOptions, textOptions))
        val bytes = ByteStreamInfo("id", "files", 1L, null, mapOf("k" to ""), "image/png", "a.png", EncryptionType.GCM)
        assertEquals(bytes, roundTrip(FfiConverterTypeByteStreamInfo, bytes))
        val byteOptions = StreamByteOptions("files", mapOf("k" to "v"), listOf(), "id", null, "n", ULong.MAX_VALUE, true, null)
        assertEquals(byteOptions, roundTrip(FfiConverterTypeStreamByteOptions, byteOptions))
        val entry = LogForwardEntry(LogForwardLevel.TRACE, "core", null, 42u, "message")
        // The optional converter is given a non-null value, so the present case is written and
        // read.
        assertEquals(entry, roundTrip(FfiConverterOptionalTypeLogForwardEntry, entry))
    }

    @Test
    fun dataTrackRecordsAndVariantsRoundTrip() {
        // Custom encodings carry a string payload, and the non-ASCII text checks that it is
        // written as UTF-8.
        val custom = DataTrackInfo("TR_1", "sensor", true, DataTrackSchemaId("schema", CustomSchemaEncoding("protobüf")), CustomFrameEncoding("çbor"))
        assertEquals(custom, roundTrip(FfiConverterTypeDataTrackInfo, custom))
        // The fixed variants carry no payload, only their tag.
        val fixed = DataTrackInfo("TR_2", "", false, DataTrackSchemaId("s", SchemaEncodingVariant8), FrameEncodingOne)
        assertEquals(fixed, roundTrip(FfiConverterTypeDataTrackInfo, fixed))
        val options = DataTrackOptions("opts", null, FrameEncodingEight)
        assertEquals(options, roundTrip(FfiConverterTypeDataTrackOptions, options))
        // The payload is checked with assertArrayEquals, because ByteArray equality is by
        // reference.
        val frame = roundTrip(FfiConverterTypeDataTrackFrame, DataTrackFrame(byteArrayOf(1, 2, 3), 99UL))
        assertArrayEquals(byteArrayOf(1, 2, 3), frame.payload)
        assertEquals(99UL, frame.userTimestamp)

        // Objects cross as their handle.
        val opened = roundTrip(FfiConverterTypeOpenedStream, OpenedStream("alice", ByteStreamReader(UniffiWithHandle, 40L), null))
        // The reader comes back as a new object holding handle 40, and the null text reader stays
        // null.
        assertEquals(40L, opened.byteReader!!.handle)
        assertEquals(null, opened.textReader)
        assertEquals(listOf(ClientCapability.PACKET_TRAILER), roundTrip(FfiConverterSequenceTypeClientCapability, listOf(ClientCapability.PACKET_TRAILER)))
    }

    @Test
    fun errorVariantsRoundTripWithTheirFields() {
        // A variant with two enum fields keeps both fields, in order.
        val mismatch = roundTrip(FfiConverterTypeDataStreamError, DataStreamException.EncryptionTypeMismatch(EncryptionType.GCM, EncryptionType.NONE))
        assertEquals(EncryptionType.GCM, (mismatch as DataStreamException.EncryptionTypeMismatch).expected)
        assertEquals(EncryptionType.NONE, mismatch.received)
        assertEquals("cut", (roundTrip(FfiConverterTypeDataStreamError, DataStreamException.AbnormalEnd("cut")) as DataStreamException.AbnormalEnd).reason)
        assertEquals("disk", (roundTrip(FfiConverterTypeDataStreamError, DataStreamException.Io("disk")) as DataStreamException.Io).reason)
        // A variant with no fields comes back as an instance of its own class.
        assertTrue(roundTrip(FfiConverterTypeDataStreamError, DataStreamException.InvalidFileName()) is DataStreamException.InvalidFileName)
        assertEquals("full", (roundTrip(FfiConverterTypePacketDeliveryError, PacketDeliveryException.Failed("full")) as PacketDeliveryException.Failed).reason)
    }

    @Test
    fun unknownTagsAreRefused() {
        // Four zero bytes read as an Int tag of 0, which both converters refuse.
        val zero = { ByteBuffer.wrap(byteArrayOf(0, 0, 0, 0)) }
        assertThrows(RuntimeException::class.java) { FfiConverterTypeEncryptionType.read(zero()) }
        assertThrows(RuntimeException::class.java) { FfiConverterTypeDataStreamError.read(zero()) }
        // The first byte, 1, marks the optional as present. The next four bytes read as the
        // big-endian Int tag 10, which the encoding converter refuses.
        assertThrows(RuntimeException::class.java) { FfiConverterOptionalTypeDataTrackFrameEncoding.read(ByteBuffer.wrap(byteArrayOf(1, 0, 0, 0, 10))) }
    }
}
