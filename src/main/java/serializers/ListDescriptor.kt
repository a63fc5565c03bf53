package serializers

import kotlinx.serialization.descriptors.SerialDescriptor

// The descriptor of an ArrayList whose elements elementDescriptor describes.
class ListDescriptor(elementDescriptor: SerialDescriptor) :
    TypedDescriptor("kotlin.collections.ArrayList", elementDescriptor)
