// Stand-in for the Bukkit API (not the real one).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task on the server's main thread, soon. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task off the main thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
