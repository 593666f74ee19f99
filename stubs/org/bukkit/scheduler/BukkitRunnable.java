/* Stand-in for the Bukkit API (no server can be had here): a runnable that schedules and cancels itself. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	private BukkitTask task;

	private BukkitTask start(Plugin plugin, boolean sync, long delay, long period) {
		if(task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
		task = Bukkit.getScheduler().schedule(plugin, this, sync, delay, period);
		return task;
	}

	public BukkitTask runTask(Plugin plugin) {
		return start(plugin, true, 0, -1);
	}

	public BukkitTask runTaskLater(Plugin plugin, long delay) {
		return start(plugin, true, delay, -1);
	}

	public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		return start(plugin, true, delay, period);
	}

	public BukkitTask runTaskAsynchronously(Plugin plugin) {
		return start(plugin, false, 0, -1);
	}

	public BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) {
		return start(plugin, false, delay, -1);
	}

	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
		return start(plugin, false, delay, period);
	}

	public boolean isCancelled() {
		if(task == null) throw new IllegalStateException("Not scheduled yet");
		return task.isCancelled();
	}

	public int getTaskId() {
		if(task == null) throw new IllegalStateException("Not scheduled yet");
		return task.getTaskId();
	}

	public void cancel() {
		if(task == null) throw new IllegalStateException("Not scheduled yet");
		task.cancel();
	}
}
