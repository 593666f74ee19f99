/* Stand-in for the Bukkit API (no server can be had here): an entity's attribute: base value and modifiers. */
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {

	private double baseValue;
	private final List<AttributeModifier> modifiers = new ArrayList<>();

	public AttributeInstance(double baseValue) {
		this.baseValue = baseValue;
	}

	public double getBaseValue() {
		return baseValue;
	}

	public Collection<AttributeModifier> getModifiers() {
		return new ArrayList<>(modifiers);
	}

	public void addModifier(AttributeModifier modifier) {
		for(AttributeModifier m : modifiers) {
			if(m.getKey().equals(modifier.getKey())) throw new IllegalArgumentException("This attribute already has a modifier keyed " + modifier.getKey());
		}
		modifiers.add(modifier);
	}

	public void removeModifier(AttributeModifier modifier) {
		modifiers.removeIf(m -> m.getKey().equals(modifier.getKey()));
	}

	/** Base plus the modifiers' amounts. */
	public double getValue() {
		double value = baseValue;
		for(AttributeModifier m : modifiers) value += m.getAmount();
		return value;
	}
}
