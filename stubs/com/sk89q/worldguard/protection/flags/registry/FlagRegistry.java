/* Stand-in for the WorldGuard API, which cannot be had here: the flags plug-ins register, found by name as region commands find them. */
package com.sk89q.worldguard.protection.flags.registry;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.flags.Flag;

public class FlagRegistry {
	private final Map<String, Flag<?>> flags = new HashMap<>();

	public void register(Flag<?> flag) {
		// Overwrites duplicates; WorldGuard throws instead.
		flags.put(flag.getName().toLowerCase(), flag);
	}

	public Flag<?> get(String name) {
		return flags.get(name.toLowerCase());
	}
}
