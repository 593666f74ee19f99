/* Stand-in for the Paper API (no server can be had here): a player profile (id, name, properties), as skulls carry it. */
package com.destroystokyo.paper.profile;

import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Paper's PlayerProfile is an interface with no public constructor; this stub is a class.
 */
public class PlayerProfile {
	private final UUID id;
	private final String name;
	// Properties by name; a profile holds one of each.
	private final TreeMap<String, ProfileProperty> properties = new TreeMap<>();

	public PlayerProfile(UUID id, String name) {
		this.id = id;
		this.name = name;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setProperty(ProfileProperty property) {
		properties.put(property.getName(), property);
	}

	/** Stand-in: the properties in name order. */
	public Iterable<ProfileProperty> getProperties() {
		return properties.values();
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof PlayerProfile)) return false;
		PlayerProfile o = (PlayerProfile) obj;
		return Objects.equals(id, o.id) && Objects.equals(name, o.name) && properties.equals(o.properties);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, properties);
	}
}
