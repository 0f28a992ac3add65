// Stand-in for Minecraft's ThreadExecutor (class_3738), which the client and the server extend: a task
// queue that runs when the host drains it.
package net.minecraft

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor

abstract class class_3738 : Executor {
    private val tasks = ConcurrentLinkedQueue<Runnable>()

    /** Queues [task]; it runs when the host drains the queue with [runTasks]. */
    override fun execute(task: Runnable) {
        tasks.add(task)
    }

    /** Runs every queued task, also those queued while running; returns how many ran. */
    fun runTasks(): Int {
        var n = 0
        while (true) {
            val task = tasks.poll() ?: return n
            task.run()
            n++
        }
    }

    fun pendingTasks(): Int = tasks.size
}
