/* Stand-in for the Bukkit API (no server can be had here): the material tags the plug-in tests. */
package org.bukkit;

import java.util.EnumSet;

public interface Tag<T> {
	Tag<Material> FENCES = m -> m.name().endsWith("_FENCE");
	Tag<Material> WALLS = m -> m.name().endsWith("_WALL");
	Tag<Material> WOOL = m -> m.name().endsWith("_WOOL");
	Tag<Material> SLABS = m -> m.name().endsWith("_SLAB");
	Tag<Material> STAIRS = m -> m.name().endsWith("_STAIRS");
	Tag<Material> DOORS = m -> m.name().endsWith("_DOOR");
	Tag<Material> TRAPDOORS = m -> m.name().endsWith("_TRAPDOOR");
	Tag<Material> CAULDRONS = m -> m.name().endsWith("CAULDRON");
	Tag<Material> CROPS = EnumSet.of(Material.WHEAT, Material.CARROTS, Material.POTATOES, Material.BEETROOTS, Material.MELON_STEM, Material.PUMPKIN_STEM,
			Material.TORCHFLOWER_CROP, Material.PITCHER_CROP)::contains;
	Tag<Material> ITEMS_FISHES = EnumSet.of(Material.COD, Material.SALMON, Material.TROPICAL_FISH, Material.PUFFERFISH, Material.COOKED_COD,
			Material.COOKED_SALMON)::contains;
	Tag<Material> ITEMS_VILLAGER_PLANTABLE_SEEDS = EnumSet.of(Material.WHEAT_SEEDS, Material.POTATO, Material.CARROT, Material.BEETROOT_SEEDS,
			Material.TORCHFLOWER_SEEDS, Material.PITCHER_POD)::contains;

	boolean isTagged(T item);
}
