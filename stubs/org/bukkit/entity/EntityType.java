/* Stand-in for the Bukkit API (no server can be had here): the entity types the plug-in meets, with their class, health, height and plain death drops. */
package org.bukkit.entity;

import org.bukkit.entity.minecart.StorageMinecart;

public enum EntityType {
	PLAYER(Player.class, 20, 1.8),
	ITEM(Item.class, 0, 0.25),
	ITEM_DISPLAY(ItemDisplay.class, 0, 0),
	BLOCK_DISPLAY(BlockDisplay.class, 0, 0),
	TEXT_DISPLAY(TextDisplay.class, 0, 0),
	ARROW(Arrow.class, 0, 0.5),
	FIREBALL(LargeFireball.class, 0, 1),
	SMALL_FIREBALL(SmallFireball.class, 0, 0.3125),
	CHEST_MINECART(StorageMinecart.class, 0, 0.7),
	/**
	 * Types share Animals or Monster here; Bukkit gives each its own class, such as Cow.
	 */
	COW(Animals.class, 10, 1.4, "LEATHER", "BEEF"),
	MOOSHROOM(Animals.class, 10, 1.4, "LEATHER", "BEEF"),
	PIG(Animals.class, 10, 0.9, "PORKCHOP"),
	SHEEP(Sheep.class, 8, 1.3, "WHITE_WOOL", "MUTTON"),
	CHICKEN(Chicken.class, 4, 0.7, "FEATHER", "CHICKEN"),
	RABBIT(Animals.class, 3, 0.5, "RABBIT_HIDE", "RABBIT"),
	ZOMBIE(Monster.class, 20, 1.95, "ROTTEN_FLESH"),
	CREEPER(Creeper.class, 20, 1.7, "GUNPOWDER"),
	CAVE_SPIDER(Monster.class, 12, 0.5, "STRING", "SPIDER_EYE");

	private final Class<? extends Entity> entityClass;
	private final double maxHealth, height;
	private final String[] drops;

	EntityType(Class<? extends Entity> entityClass, double maxHealth, double height, String... drops) {
		this.entityClass = entityClass;
		this.maxHealth = maxHealth;
		this.height = height;
		this.drops = drops;
	}

	public Class<? extends Entity> getEntityClass() {
		return entityClass;
	}

	double getMaxHealth() {
		return maxHealth;
	}

	double getHeight() {
		return height;
	}

	/** Material names of what one of these drops on death. */
	String[] getDrops() {
		return drops;
	}
}
