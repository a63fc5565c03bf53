package serializers

/**
 * Collects a primitive array's elements; size counts those held, which may be fewer than the capacity.
 */
abstract class PrimitiveArrayBuilder {
    abstract val size: Int

    abstract fun build(): Any

    abstract fun ensureCapacity(requestedSize: Int = size + 1)
}
