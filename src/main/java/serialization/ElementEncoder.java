/*
 * Declares element writes: encodeSerializableElement writes one value at a descriptor index
 * through a KSerializer, and endStructure closes the structure.
 */
package serialization;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

public interface ElementEncoder {
    void endStructure(SerialDescriptor descriptor);

    boolean shouldEncodeDescriptor(SerialDescriptor descriptor);

    void encodeSerializableElement(SerialDescriptor descriptor, int index, KSerializer serializer, Object value);
}
