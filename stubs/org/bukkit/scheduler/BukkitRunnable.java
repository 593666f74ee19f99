/* Stand-in for the Bukkit API (no server can be had here): a runnable that schedules and cancels itself. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	private BukkitTask task;

	public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		if(task != null) throw new IllegalStateException("This runnable is already task " + task.getTaskId());
		task = Bukkit.getScheduler().schedule(plugin, this, delay, period);
		return task;
	}

	private BukkitTask scheduled() {
		if(task == null) throw new IllegalStateException("This runnable was never scheduled");
		return task;
	}

	public void cancel() {
		scheduled().cancel();
	}
}
