/* Stand-in for the Paper API (no server can be had here): one named property of a player profile, such as its skin textures. */
package com.destroystokyo.paper.profile;

import java.util.Objects;

/**
 * Has no signature, unlike Paper's property.
 */
public class ProfileProperty {
	private final String name, value;

	public ProfileProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProfileProperty && name.equals(((ProfileProperty) obj).name) && value.equals(((ProfileProperty) obj).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}
}
