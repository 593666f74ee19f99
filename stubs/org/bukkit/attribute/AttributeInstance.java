/* Stand-in for the Bukkit API (no server can be had here): an entity's attribute: base value and modifiers. */
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {

	private final Attribute attribute;
	private double baseValue;
	private final List<AttributeModifier> modifiers = new ArrayList<>();

	public AttributeInstance(Attribute attribute, double baseValue) {
		this.attribute = attribute;
		this.baseValue = baseValue;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public double getBaseValue() {
		return baseValue;
	}

	public Collection<AttributeModifier> getModifiers() {
		return new ArrayList<>(modifiers);
	}

	public void addModifier(AttributeModifier modifier) {
		for(AttributeModifier m : modifiers) {
			if(m.getKey().equals(modifier.getKey())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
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
