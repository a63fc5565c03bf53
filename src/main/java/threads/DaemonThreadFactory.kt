/*
 * Every thread it makes gets the same name and the daemon flag given at construction.
 */
package threads

import java.util.concurrent.ThreadFactory

class DaemonThreadFactory(val name: String, val daemon: Boolean) : ThreadFactory {
    override fun newThread(runnable: Runnable?) = Thread(runnable, name).also {
        it.isDaemon = daemon
    }
}
