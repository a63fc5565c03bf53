/*
 * Serializes ArrayList values as a list by supplying the CollectionLikeSerializer hooks: sizes,
 * iteration, copying a collection into a mutable ArrayList builder, and casting that builder back
 * as the result.
 */
package serializers

import kotlinx.serialization.KSerializer

/**
 * The general purpose ArrayList<T> serializer
 */
class ArrayListSerializer<T : Any?>(elementSerializer: KSerializer<T>) :
    CollectionLikeSerializer<T, ArrayList<T>, ArrayList<T>>(elementSerializer) {

    override val descriptor = ListDescriptor(elementSerializer.descriptor)

    override fun empty() = arrayListOf<T>()

    override fun builderSize(store: Any) = (store as ArrayList<*>).size

    override fun collectionSize(store: Any) = (store as Collection<*>).size

    override fun collectionIterator(store: Any): Iterator<T> = (store as Collection<T>).iterator()

    override fun toBuilder(store: Any) = ArrayList(store as Collection<T>)

    override fun toResult(store: Any) = store as ArrayList<T>

    /**
     * Inserts at position n, shifting later elements; n outside 0..size makes add throw.
     */
    override fun insert(builder: Any, n: Int, value: T) {
        (builder as ArrayList<T>).add(n, value)
    }
}
