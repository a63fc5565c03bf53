/*
 * Maps the AccessTokenException variants to and from a buffer using a 4-byte tag from 1 to 4. When
 * reading, the tag must be followed by a string message. When writing, only the tag is emitted,
 * which is why allocationSize is a fixed 4 bytes.
 */
package io.livekit.ffi

import java.nio.ByteBuffer

public object FfiConverterTypeAccessTokenError : FfiConverterRustBuffer<AccessTokenException> {
    override fun read(buf: ByteBuffer): AccessTokenException {
        
        // The tag picks the variant, and the string after it becomes that variant's argument. For
        // example, tag 3 yields InvalidClaims. Any tag outside the range 1 to 4 throws a
        // RuntimeException.
        return when(buf.getInt()) {
            1 -> AccessTokenException.InvalidKeys(
                FfiConverterString.read(buf),
                )
            2 -> AccessTokenException.InvalidEnv(
                FfiConverterString.read(buf),
                )
            3 -> AccessTokenException.InvalidClaims(
                FfiConverterString.read(buf),
                )
            4 -> AccessTokenException.Encoding(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: AccessTokenException): ULong {
        return 4UL
    }

    override fun write(value: AccessTokenException, buf: ByteBuffer) {
        // Each branch writes only the tag for its variant and never writes the message string.
        when(value) {
            is AccessTokenException.InvalidKeys -> {
                buf.putInt(1)
                Unit
            }
            is AccessTokenException.InvalidEnv -> {
                buf.putInt(2)
                Unit
            }
            is AccessTokenException.InvalidClaims -> {
                buf.putInt(3)
                Unit
            }
            is AccessTokenException.Encoding -> {
                buf.putInt(4)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
