// Stand-in for the server API's Bukkit class: the online players and the scheduler of the
// stand-in server. Repeating tasks run on one main thread at 20 ticks a second, async tasks on a pool.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class Bukkit {
	static final Map<String, Player> players = new LinkedHashMap<String, Player>();
	static final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(threads("Server thread"));
	private static final ExecutorService asyncThreads = Executors.newCachedThreadPool(threads("Async task"));
	private static int lastTaskId;

	private static final BukkitScheduler scheduler = new BukkitScheduler() {
		@Override
		public int scheduleSyncRepeatingTask(final Plugin plugin, final Runnable task, final long delay, final long period) {
			// A failing run is reported and the task keeps its schedule.
			mainThread.scheduleAtFixedRate(() -> {
				try {
					task.run();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			}, delay * 50, period * 50, TimeUnit.MILLISECONDS);
			return ++lastTaskId;
		}

		@Override
		public BukkitTask runTaskAsynchronously(final Plugin plugin, final Runnable task) {
			asyncThreads.execute(task);
			return new BukkitTask() {
			};
		}
	};

	private Bukkit() {
	}

	private static ThreadFactory threads(final String name) {
		return task -> {
			final Thread thread = new Thread(task, name);
			thread.setDaemon(true);
			return thread;
		};
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}
}
