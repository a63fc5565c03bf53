// Stand-in for LiveKit's Android SDK log level setting (the stand-in logs nothing).
package io.livekit.android.util

enum class LoggingLevel { INFO, OFF }
