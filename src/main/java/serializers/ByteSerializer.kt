package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

// A single byte, as the format writes numbers.
internal object ByteSerializer : KSerializer<Byte> by Byte.serializer()
