/* Stand-in for the Bukkit API (no server can be had here): a scheduled task. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
	final int id;
	final Plugin owner;
	final Runnable task;
	final long period;
	long nextRun;
	boolean cancelled, done;

	BukkitTask(int id, Plugin owner, Runnable task, long nextRun, long period) {
		this.id = id;
		this.owner = owner;
		this.task = task;
		this.nextRun = nextRun;
		this.period = period;
	}

	public int getTaskId() {
		return id;
	}

	public void cancel() {
		cancelled = true;
	}
}
