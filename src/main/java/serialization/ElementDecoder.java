/*
 * Declares reads of one element of a structure at a time: each read takes a descriptor plus
 * element index and returns that element, decodeElementIndex returns an index as an int, and
 * endStructure takes the descriptor of the structure being closed. Boolean, byte, char, double,
 * float, short and inline reads take a TypedDescriptor; the others take a SerialDescriptor.
 */
package serialization;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

import serializers.TypedDescriptor;

public interface ElementDecoder {
    boolean decodeBooleanElement(TypedDescriptor descriptor, int index);

    byte decodeByteElement(TypedDescriptor descriptor, int index);

    char decodeCharElement(TypedDescriptor descriptor, int index);

    double decodeDoubleElement(TypedDescriptor descriptor, int index);

    void endStructure(SerialDescriptor descriptor);

    /**
     * Returns a Decoder for the element instead of a decoded value.
     */
    Decoder decodeInlineElement(TypedDescriptor descriptor, int index);

    int decodeElementIndex(SerialDescriptor serialDescriptor);

    float decodeFloatElement(TypedDescriptor descriptor, int index);

    short decodeShortElement(TypedDescriptor descriptor, int index);

    int decodeIntElement(SerialDescriptor descriptor, int index);

    long decodeLongElement(SerialDescriptor descriptor, int index);

    Object decodeSerializableElement(SerialDescriptor descriptor, int index, KSerializer serializer, Object previousValue);

    String decodeStringElement(SerialDescriptor descriptor, int index);

    Object decodeNullableSerializableElement(SerialDescriptor descriptor, int index, KSerializer serializer, Object previousValue);
}
