// Stand-in for LiveKit's Android SDK audio handler that leaves audio focus alone: it does nothing.
package io.livekit.android.audio

class NoAudioHandler
