/* Stand-in for the WorldGuard API, which cannot be had here: cuboid regions per world kept in memory. */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;

public abstract class ProtectedRegion {
	private final String id;
	private ProtectedRegion parent;
	private final DefaultDomain owners = new DefaultDomain();
	// Flag values by flag name.
	private final HashMap<String, Object> flags = new HashMap<String, Object>();

	protected ProtectedRegion(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public ProtectedRegion getParent() {
		return parent;
	}

	/**
	 * No loop check, unlike WorldGuard, which throws on circular parents.
	 */
	public void setParent(ProtectedRegion parent) {
		this.parent = parent;
	}

	public DefaultDomain getOwners() {
		return owners;
	}

	public <V> void setFlag(Flag<V> flag, V value) {
		if(value == null) flags.remove(flag.getName());
		else flags.put(flag.getName(), value);
	}

	@SuppressWarnings("unchecked")
	public <V> V getFlag(Flag<V> flag) {
		return (V) flags.get(flag.getName());
	}

	public abstract boolean contains(BlockVector3 point);
}
