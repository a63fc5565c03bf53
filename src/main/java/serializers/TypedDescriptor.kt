/*
 * Builds a LIST descriptor around one element descriptor, used by ListDescriptor and by primitive
 * array serializers.
 */
package serializers

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

/**
 * Describes a list-like value: every element is named by its index and described by elementDescriptor.
 */
@OptIn(SealedSerializationApi::class)
open class TypedDescriptor(override val serialName: String, val elementDescriptor: SerialDescriptor) : SerialDescriptor {
    override val kind: SerialKind get() = StructureKind.LIST
    /**
     * One element slot stands for every index, so getElementDescriptor returns the same descriptor
     * whatever the index.
     */
    override val elementsCount: Int get() = 1
    override fun getElementName(index: Int): String = index.toString()
    /**
     * Names are decimal indices: "3" gives 3, while "x" gives UNKNOWN_NAME.
     */
    override fun getElementIndex(name: String): Int = name.toIntOrNull() ?: CompositeDecoder.UNKNOWN_NAME
    override fun isElementOptional(index: Int): Boolean = false
    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()
    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptor
}
