/* Stand-in for the Bukkit API (no server can be had here): a keyed modifier of an attribute. */
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public class AttributeModifier {

	private final NamespacedKey key;
	private final double amount;
	private final Operation operation;

	public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
		this.key = key;
		this.amount = amount;
		this.operation = operation;
	}

	public NamespacedKey getKey() {
		return key;
	}

	public double getAmount() {
		return amount;
	}

	public enum Operation {
		ADD_NUMBER
	}
}
