package com.MT.xxxtrigger50xxx.Planets;

import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * A stretch of space (From to To, in space positions) holding particles. Read once from the
 * "Nebula Fields" section of config.yml: Density (a fraction), From, To and Composition (item name
 * to percent chance; a material or an industrial item name).
 */
public class NebulaField {

	/**
	 * Read from config on the first call to getAllFields and then kept, so later config edits are
	 * not seen.
	 */
	private static ArrayList<NebulaField> fields;

	private final String fieldName;
	private final double density;
	private final double from;
	private final double to;
	/**
	 * Linked so items keep their config order, which fixes which slice of a roll each one covers.
	 */
	private final LinkedHashMap<ItemStack, Integer> composition = new LinkedHashMap<ItemStack, Integer>();

	public NebulaField(String fieldName, double density, double from, double to) {
		this.fieldName = fieldName;
		this.density = density;
		this.from = from;
		this.to = to;
	}

	public static ArrayList<NebulaField> getAllFields() {
		if(fields == null) {
			fields = new ArrayList<NebulaField>();
			ConfigurationSection section = MineMain.getPlugin().getConfig().getConfigurationSection("Nebula Fields");
			if(section != null) {
				for(String name : section.getKeys(false)) {
					ConfigurationSection f = section.getConfigurationSection(name);
					// A missing Density, From or To reads as 0.
					NebulaField field = new NebulaField(name, f.getDouble("Density"), f.getDouble("From"), f.getDouble("To"));
					ConfigurationSection comp = f.getConfigurationSection("Composition");
					if(comp != null) {
						for(String item : comp.getKeys(false)) {
							Material material = Material.getMaterial(item);
							// Names that are neither a material nor an industrial item are
							// dropped.
							ItemStack stack = material != null ? new ItemStack(material) : MineItems.getIndustrialItem(item);
							if(stack != null) field.composition.put(stack, comp.getInt(item));
						}
					}
					// A field with no usable item is left out entirely.
					if(!field.composition.isEmpty()) fields.add(field);
				}
			}
		}
		return fields;
	}

	public boolean contains(double spacePosition) {
		// Both ends count. With From above To, no position is inside.
		return spacePosition >= from && spacePosition <= to;
	}

	/**
	 * One item of the composition, picked by its chance among all of them; one-item stacks, equal
	 * for the same item.
	 */
	public ItemStack rollComposition() {
		// Chances are weights and need not add to 100. With 70 and 30, a roll of 85 passes the
		// first (85 - 70 = 15) and lands on the second.
		int total = 0;
		for(int chance : composition.values()) {
			total += chance;
		}
		double roll = Math.random() * total;
		ItemStack picked = null;
		for(Map.Entry<ItemStack, Integer> entry : composition.entrySet()) {
			picked = entry.getKey();
			roll -= entry.getValue();
			if(roll < 0) break;
		}
		// A copy, so callers may change its amount without touching the map key.
		return picked.clone();
	}

	public String getFieldName() {
		return fieldName;
	}

	public double getDensity() {
		return density;
	}

	public HashMap<ItemStack, Integer> getCompositionChances() {
		return new HashMap<ItemStack, Integer>(composition);
	}
}
