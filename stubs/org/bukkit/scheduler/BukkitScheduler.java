/* Stand-in for the Bukkit API (no server can be had here): the scheduler. Sync tasks run when the host ticks; async
 * tasks also run at the next tick on the ticking thread (deterministic). */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<BukkitTask> tasks = new ArrayList<>();
	private int nextId = 1;
	private long currentTick;

	BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
		// Bukkit throws IllegalPluginAccessException for a disabled plug-in; this stub throws
		// IllegalArgumentException.
		if(plugin == null || !plugin.isEnabled()) throw new IllegalArgumentException("A task cannot be scheduled for a plug-in that is not enabled");
		BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay), period <= 0 ? -1 : period);
		tasks.add(t);
		return t;
	}

	/** Stand-in: the host's tick; runs every task that is due, in order of due tick and then of scheduling. */
	public void heartbeat() {
		currentTick++;
		List<BukkitTask> due = new ArrayList<>();
		for(BukkitTask t : tasks) {
			if(!t.cancelled && !t.done && t.nextRun <= currentTick) due.add(t);
		}
		due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(t -> t.id));
		for(BukkitTask t : due) {
			if(t.cancelled) continue;
			if(t.period > 0) {
				t.nextRun = currentTick + t.period;
			}else {
				t.done = true;
			}
			try {
				t.task.run();
			}catch (Throwable e) {
				Bukkit.getLogger().log(Level.WARNING, t.owner.getDescription().getFullName() + ": task " + t.id + " threw", e);
			}
		}
		tasks.removeIf(t -> t.cancelled || t.done);
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, -1).id;
	}

	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, 0, -1);
	}

	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, -1);
	}

	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, period);
	}

	public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
		BukkitTask[] self = new BukkitTask[1];
		self[0] = schedule(plugin, () -> task.accept(self[0]), delay, period);
	}

	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		return schedule(plugin, task, 0, -1);
	}

	public void cancelTasks(Plugin plugin) {
		for(BukkitTask t : tasks) {
			if(t.owner == plugin) t.cancelled = true;
		}
	}
}
