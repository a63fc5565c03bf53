package i0

// A byte array held in storage.
class ByteArrayHolder(val storage: ByteArray)
