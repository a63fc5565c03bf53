/*
 * Checks that threads made by DaemonThreadFactory carry the factory's name and daemon flag, and
 * that a created thread runs the given Runnable once started.
 */
package threads

import org.junit.Assert.assertEquals
import org.junit.Test

class DaemonThreadFactoryTest {
    @Test
    fun threadsTakeTheFactorysNameAndDaemonFlag() {
        var ran = false
        val daemon = DaemonThreadFactory("voice-io", true).newThread { ran = true }
        val user = DaemonThreadFactory("voice-io", false).newThread {}
        assertEquals(listOf("voice-io", "voice-io"), listOf(daemon.name, user.name))
        assertEquals(listOf(true, false), listOf(daemon.isDaemon, user.isDaemon))
        daemon.start()
        // join waits for the body, so ran is read only after the thread has set it.
        daemon.join()
        assertEquals(true, ran)
    }
}
