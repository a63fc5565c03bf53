/*
 * Collects ints in an array that grows to at least double, e.g. 4 slots asked for 5 become 8;
 * build copies only size ints.
 */
package serializers

import i0.IntArrayHolder

class IntArrayBuilder : PrimitiveArrayBuilder() {
    lateinit var data: IntArray
    override var size = 0

    override fun build(): Any = IntArrayHolder(data.copyOf(size))

    override fun ensureCapacity(requestedSize: Int) {
        if (data.size < requestedSize) {
            data = data.copyOf(requestedSize.coerceAtLeast(data.size * 2))
        }
    }
}
