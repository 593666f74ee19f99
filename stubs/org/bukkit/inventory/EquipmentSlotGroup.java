/* Stand-in for the Bukkit API (no server can be had here): groups of equipment slots an attribute modifier applies in. */
package org.bukkit.inventory;

public final class EquipmentSlotGroup {

	/**
	 * Only ANY exists in this stub; Bukkit also has groups for single slots and armor.
	 */
	public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any");

	private final String name;

	private EquipmentSlotGroup(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
