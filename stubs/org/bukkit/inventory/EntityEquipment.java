/* Stand-in for the Bukkit API (no server can be had here): what a living entity wears and holds (a human's comes from its inventory). */
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;

/**
 * An interface in Bukkit, implemented by the server; here a concrete class constructed from its
 * holder.
 */
public class EntityEquipment {

	private final LivingEntity holder;
	private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

	public EntityEquipment(LivingEntity holder) {
		this.holder = holder;
	}

	public ItemStack getItem(EquipmentSlot slot) {
		if(holder instanceof HumanEntity) return ((HumanEntity) holder).getInventory().getItem(slot).clone();
		ItemStack stack = items.get(slot);
		return stack != null ? stack.clone() : new ItemStack(Material.AIR);
	}

	public void setItem(EquipmentSlot slot, ItemStack stack) {
		if(holder instanceof HumanEntity) ((HumanEntity) holder).getInventory().setItem(slot, stack);
		else items.put(slot, stack == null ? null : stack.clone());
	}

	public ItemStack getHelmet() {
		return getItem(EquipmentSlot.HEAD);
	}

	public void setHelmet(ItemStack stack) {
		setItem(EquipmentSlot.HEAD, stack);
	}

	public ItemStack getChestplate() {
		return getItem(EquipmentSlot.CHEST);
	}

	public void setChestplate(ItemStack stack) {
		setItem(EquipmentSlot.CHEST, stack);
	}

	public ItemStack getLeggings() {
		return getItem(EquipmentSlot.LEGS);
	}

	public void setLeggings(ItemStack stack) {
		setItem(EquipmentSlot.LEGS, stack);
	}

	public ItemStack getBoots() {
		return getItem(EquipmentSlot.FEET);
	}

	public void setBoots(ItemStack stack) {
		setItem(EquipmentSlot.FEET, stack);
	}
}
