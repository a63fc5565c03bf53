package i0

// A byte array held in storage.
class m_2(val storage: ByteArray)
