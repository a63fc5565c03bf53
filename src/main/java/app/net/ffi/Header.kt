/*
 * Plain value holding one header as a name and value string pair.
 */
package app.net.ffi

data class Header(
    val name: String,
    val value: String,
)
