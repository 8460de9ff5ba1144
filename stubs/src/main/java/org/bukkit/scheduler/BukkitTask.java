// Stand-in for the server API's BukkitTask: a handle to a scheduled task.
package org.bukkit.scheduler;

/**
 * Empty here; the server's BukkitTask has getTaskId and cancel.
 */
public interface BukkitTask {
}
