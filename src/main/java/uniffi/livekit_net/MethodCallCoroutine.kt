package uniffi.livekit_net

private suspend fun methodCallCoroutine(
    methodBuf: RustBuffer.ByValue,
    urlBuf: RustBuffer.ByValue,
    headersBuf: RustBuffer.ByValue,
    bodyBuf: RustBuffer.ByValue,
) {
    val method = FfiConverterUtils.lift(RequestMetaConverter, methodBuf)
    // The URL arrives as bare UTF-8 of len bytes with no length prefix; the buffer is freed even
    // if reading fails.
    val url = try {
        val bytes = ByteArray(urlBuf.len.toInt())
        urlBuf.asByteBuffer()!!.get(bytes)
        String(bytes, Charsets.UTF_8)
    } finally {
        RustBuffer.freeRustBuffer(urlBuf)
    }

    val headers = FfiConverterUtils.lift(StringPairListConverter, headersBuf)
    val body = FfiConverterUtils.lift(RawBytesConverter, bodyBuf)

    throw NullPointerException()
}
