package org.zenvilin.nativeprobe

/**
 * Bounded in-memory log for voice work; [drain] returns the kept lines and clears them.
 */
object VoiceLog {
    private const val MAX_KEPT = 60
    private const val MAX_LINE = 240
    private val lines = ArrayDeque<String>()

    @Synchronized
    fun add(line: String) {
        lines.addLast(line.take(MAX_LINE))
        // Drops the oldest lines so at most 60 remain; each was already cut to 240 characters.
        while (lines.size > MAX_KEPT) lines.removeFirst()
    }

    @Synchronized
    fun drain(): String {
        val text = lines.joinToString("\n")
        lines.clear()
        return text
    }
}
