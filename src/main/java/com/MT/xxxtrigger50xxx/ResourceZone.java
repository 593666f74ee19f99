package com.MT.xxxtrigger50xxx;

import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * A round area (centre and radius in blocks) holding a resource that deep drills gather. Zones are
 * read from the "Resource Zones" section of config.yml: World, X, Z, Size, Resource (a material,
 * an industrial item name, or OIL).
 */
public class ResourceZone {

	/**
	 * Filled on the first call to getAllResourceZones and kept from then on, so config edits made
	 * later are never read.
	 */
	private static HashSet<ResourceZone> zones;

	private final String worldName;
	private final int x;
	private final int z;
	private final double zoneSize;
	private final String resourceType;

	public ResourceZone(String worldName, int x, int z, double zoneSize, String resourceType) {
		this.worldName = worldName;
		this.x = x;
		this.z = z;
		this.zoneSize = zoneSize;
		this.resourceType = resourceType;
	}

	public static HashSet<ResourceZone> getAllResourceZones() {
		if(zones == null) {
			zones = new HashSet<ResourceZone>();
			ConfigurationSection section = MineMain.getPlugin().getConfig().getConfigurationSection("Resource Zones");
			if(section != null) {
				for(String key : section.getKeys(false)) {
					ConfigurationSection zone = section.getConfigurationSection(key);
					// World defaults to "world". A missing X, Z or Size reads as 0, so a zone
					// without Size covers only its centre block. A missing Resource reads as null.
					zones.add(new ResourceZone(zone.getString("World", "world"), zone.getInt("X"), zone.getInt("Z"), zone.getDouble("Size"), zone.getString("Resource")));
				}
			}
		}
		return zones;
	}

	/**
	 * The first zone whose circle holds the location, or null.
	 */
	public static ResourceZone getZone(Location loc) {
		for(ResourceZone zone : getAllResourceZones()) {
			if(!zone.worldName.equals(loc.getWorld().getName())) continue;
			double dx = loc.getBlockX() - zone.x;
			double dz = loc.getBlockZ() - zone.z;
			// Compares squared distances, with the edge counted as inside. With Size 8, a block 5
			// east and 6 south gives 25 + 36 = 61 <= 64, so it is inside. The zones sit in a
			// HashSet, so when circles overlap, which zone comes first is not fixed.
			if(dx * dx + dz * dz <= zone.zoneSize * zone.zoneSize) return zone;
		}
		return null;
	}

	public Location getLocation() {
		// Bukkit.getWorld gives null when no world of that name is loaded. The y of 0 holds no
		// meaning.
		return new Location(Bukkit.getWorld(worldName), x, 0, z);
	}

	public double getZoneSize() {
		return zoneSize;
	}

	public String getResourceType() {
		return resourceType;
	}

	public boolean isOil() {
		return "OIL".equalsIgnoreCase(resourceType);
	}

	/**
	 * amount of the zone's item; null for an oil zone.
	 */
	public ItemStack getResourceStack(int amount) {
		if(isOil()) return null;
		// The exact Material name is tried before the industrial item name, so a resource spelled
		// like a material always yields the vanilla item.
		Material material = Material.getMaterial(resourceType);
		if(material != null) return new ItemStack(material, amount);
		return MineItems.getIndustrialItem(resourceType, amount);
	}
}
