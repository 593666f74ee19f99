/* Stand-in for the Bukkit API (no server can be had here): a living entity with health, attributes, potion effects and equipment. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {

	private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	private final EntityEquipment equipment = new EntityEquipment(this);
	private double health;

	public LivingEntity(EntityType type, Location location) {
		super(type, location);
		attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(type.getMaxHealth()));
		attributes.put(Attribute.ARMOR, new AttributeInstance(0));
		attributes.put(Attribute.SCALE, new AttributeInstance(1));
		if(this instanceof Monster || this instanceof HumanEntity) {
			attributes.put(Attribute.ATTACK_DAMAGE, new AttributeInstance(this instanceof HumanEntity ? 1 : 2));
		}
		health = type.getMaxHealth();
	}

	public AttributeInstance getAttribute(Attribute attribute) {
		return attributes.get(attribute);
	}

	@Override
	public boolean isDead() {
		return super.isDead() || health <= 0;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		if(health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health " + health + " is outside 0.." + getMaxHealth());
		this.health = health;
		if(health == 0) die();
	}

	public double getMaxHealth() {
		return getAttribute(Attribute.MAX_HEALTH).getValue();
	}

	public void damage(double amount) {
		// No EntityDamageEvent is fired and armor is not counted: the full amount comes off
		// health, unlike on the server.
		applyDamage(amount);
	}

	/** As the server: an attack by source (EntityDamageByEntityEvent), applied unless cancelled. */
	public void damage(double amount, Entity source) {
		if(source == null) {
			damage(amount);
			return;
		}
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
		callEvent(event);
		if(event.isCancelled()) return;
		applyDamage(event.getDamage());
	}

	/** Stand-in: lowers health; at zero the entity dies (death event, drops). */
	protected void applyDamage(double amount) {
		if(isDead()) return;
		health = Math.max(0, health - amount);
		if(health == 0) die();
	}

	protected void die() {
		List<ItemStack> drops = new ArrayList<>();
		for(String drop : getType().getDrops()) {
			Material material = Material.getMaterial(drop);
			if(material != null) drops.add(new ItemStack(material));
		}
		EntityDeathEvent event = new EntityDeathEvent(this, drops, 1);
		callEvent(event);
		dropAll(event.getDrops());
		remove();
	}

	protected void dropAll(List<ItemStack> drops) {
		for(ItemStack stack : drops) {
			if(stack != null && !stack.getType().isAir() && stack.getAmount() > 0) getWorld().dropItemNaturally(getLocation(), stack);
		}
	}

	public boolean addPotionEffect(PotionEffect effect) {
		// Any effect of that type is replaced, success is always reported and effects never run
		// out; the server merges with an existing effect and ticks it down.
		effects.put(effect.getType(), effect);
		return true;
	}

	public boolean hasPotionEffect(PotionEffectType type) {
		return effects.containsKey(type);
	}

	public PotionEffect getPotionEffect(PotionEffectType type) {
		return effects.get(type);
	}

	public EntityEquipment getEquipment() {
		return equipment;
	}

	public double getEyeHeight() {
		return getType().getHeight() * 0.85;
	}

	public Location getEyeLocation() {
		return getLocation().add(0, getEyeHeight(), 0);
	}

}
