package i0

// An int array held in storage.
class IntArrayHolder(val storage: IntArray)
