/* Stand-in for the Bukkit API (no server can be had here): entity attributes (1.21.3+ names). */
package org.bukkit.attribute;

public enum Attribute {
	MAX_HEALTH, ARMOR, ATTACK_DAMAGE, SCALE
}
