package i0

// An int array held in storage.
class o_2(val storage: IntArray)
