/*
 * Checks the JSON serializers and the int-array builder. Nested lists that hold nulls encode to
 * the exact JSON text shown and decode back equal. Thirteen bytes survive an encode and decode
 * through ByteArraySerializer. The int builder grows its storage before more elements are written,
 * and build returns only the held elements.
 */
package serializers

import i0.ByteArrayHolder
import i0.IntArrayHolder
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class SerializersTest {
    @Test
    fun arrayListSerializerWritesAndReadsNestedListsWithNulls() {
        val serializer = ArrayListSerializer(ArrayListSerializer(String.serializer().nullable))
        val value = arrayListOf(arrayListOf<String?>("a", null), arrayListOf(), arrayListOf<String?>(null))
        val json = Json.encodeToString(serializer, value)
        assertEquals("""[["a",null],[],[null]]""", json)
        assertEquals(value, Json.decodeFromString(serializer, json))
    }

    @Test
    fun byteArraySerializerWritesAndReadsPastTheBuilderCapacity() {
        // Values run from -120 up by 20 to 120 (it = 0 gives -120, it = 12 gives 120), so both
        // signs are covered without wrapping a byte.
        val bytes = ByteArray(13) { (it * 20 - 120).toByte() }
        val json = Json.encodeToString(ByteArraySerializer, ByteArrayHolder(bytes))
        // The expected JSON is the bare decimal list, so the holder is written as a plain array,
        // not an object.
        assertEquals(bytes.joinToString(",", "[", "]"), json)
        assertArrayEquals(bytes, Json.decodeFromString(ByteArraySerializer, json).storage)
    }

    @Test
    fun intArrayBuilderGrowsAndBuildsTheHeldElements() {
        val builder = IntArrayBuilder()
        builder.data = intArrayOf(1, 2, 3, 4)
        builder.size = 4
        // With size equal to data.size (4), the no-argument call is expected to double the array
        // to 8; the explicit 20 then grows it to exactly 20.
        builder.ensureCapacity()
        assertEquals(8, builder.data.size)
        builder.data[builder.size++] = 5
        builder.ensureCapacity(20)
        assertEquals(20, builder.data.size)
        // build is expected to return only the first size (5) elements, not all 20 slots.
        assertArrayEquals(intArrayOf(1, 2, 3, 4, 5), (builder.build() as IntArrayHolder).storage)
    }
}
