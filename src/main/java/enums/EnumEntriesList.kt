package enums

import java.io.Serializable

// Read-only list of an enum's constants, indexed by ordinal.
class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(), EnumEntries<E>, Serializable {
    override val size: Int get() = entries.size
    override operator fun get(index: Int): E {
        // Checked explicitly so that every out-of-range index gets the same exception and message.
        if (index !in 0 until size) throw IndexOutOfBoundsException("index: $index, size: $size")
        return entries[index]
    }
    override fun indexOf(element: E): Int {
        val ordinal = element.ordinal
        // Looks up by ordinal; an element absent from entries gives -1, not an exception.
        return if (entries.getOrNull(ordinal) == element) ordinal else -1
    }
    /**
     * Constants are unique, so first and last index agree.
     */
    override fun lastIndexOf(element: E): Int = indexOf(element)
    override fun contains(element: E): Boolean {
        val ordinal = element.ordinal
        return entries.getOrNull(ordinal) == element
    }
}
