/* Stand-in for the Bukkit API (no server can be had here): equipment slots. */
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY
}
