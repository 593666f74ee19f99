/* Stand-in for the WorldGuard API, which cannot be had here: cuboid regions per world kept in memory. */
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
	public static enum State {
		ALLOW, DENY
	}

	public StateFlag(String name, boolean def) {
		// Unlike WorldGuard, the default is dropped.
		super(name);
	}
}
