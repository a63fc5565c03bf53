/*
 * Checks EnumEntriesList as a list view over an enum constant array: lookup by index and by
 * constant, the exact bounds message, and that a Java-serialized copy still equals the constants
 * in order. The second test shows that lookups compare a constant with the entry at that
 * constant's ordinal. An array that skips constants therefore answers -1 or false for them.
 */
package enums

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EnumEntriesListTest {
    enum class Tone { LOW, MID, HIGH }

    @Test
    fun entriesAreIndexedByOrdinalAndSurviveJavaSerialization() {
        val entries = EnumEntriesList(Tone.values())
        assertEquals(Tone.MID, entries[1])
        assertEquals(2, entries.indexOf(Tone.HIGH))
        assertTrue(entries.contains(Tone.LOW))
        // Writes the list with ObjectOutputStream and reads it back. The copy is compared with a
        // plain List, so equality is by elements.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(entries) } }
        val copy = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() } as EnumEntriesList<*>
        assertEquals(listOf(Tone.LOW, Tone.MID, Tone.HIGH), copy)
    }

    @Test
    fun outOfRangeIndexesAndAbsentConstants() {
        val entries = EnumEntriesList(arrayOf(Tone.LOW, Tone.HIGH))
        // Both -1 and 2, which equals the size, fall outside the two entries and must give the
        // same message format.
        for (index in listOf(-1, 2)) {
            try {
                entries[index]
                throw AssertionError("got index $index")
            } catch (e: IndexOutOfBoundsException) {
                assertEquals("index: $index, size: 2", e.message)
            }
        }
        // HIGH's ordinal is 2, past these entries; MID's ordinal 1 holds HIGH.
        assertEquals(-1, entries.indexOf(Tone.HIGH))
        assertFalse(entries.contains(Tone.MID))
        // lastIndexOf applies the same ordinal check as indexOf, so MID is not found.
        assertEquals(-1, entries.lastIndexOf(Tone.MID))
    }
}
