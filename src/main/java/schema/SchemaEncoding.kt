package schema

/**
 * How a data track's schema is encoded. The converters number the fixed encodings 1 to 8 and give
 * number 9 to a custom encoding, which alone carries a name.
 */
sealed interface SchemaEncoding

object SchemaEncodingVariant1 : SchemaEncoding
object SchemaEncodingVariant2 : SchemaEncoding
object SchemaEncodingVariant3 : SchemaEncoding
object SchemaEncodingVariant4 : SchemaEncoding
object SchemaEncodingVariant5 : SchemaEncoding
object SchemaEncodingVariant6 : SchemaEncoding
object SchemaEncodingVariant7 : SchemaEncoding
object SchemaEncodingVariant8 : SchemaEncoding

data class CustomSchemaEncoding(val value: String) : SchemaEncoding
