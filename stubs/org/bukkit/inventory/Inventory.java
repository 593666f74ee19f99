/* Stand-in for the Bukkit API (no server can be had here): an inventory of slots held in memory; getItem hands out the stored stack (a live view, as the server). */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * An interface in Bukkit; a concrete class here, whose subclasses reroute slots through slot and
 * put.
 */
public class Inventory {

	private final InventoryHolder holder;
	private final InventoryType type;
	private final String title;
	private final ItemStack[] items;
	private final List<HumanEntity> viewers = new ArrayList<>();
	/**
	 * Fixed at 64 with no setter, unlike Bukkit's setMaxStackSize.
	 */
	private int maxStackSize = 64;

	public Inventory(InventoryHolder holder, int size, String title) {
		this(holder, InventoryType.CHEST, size, title);
	}

	public Inventory(InventoryHolder holder, InventoryType type) {
		this(holder, type, type.getDefaultSize(), type.getDefaultTitle());
	}

	protected Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
		this.holder = holder;
		this.type = type;
		this.title = title;
		this.items = new ItemStack[size];
	}

	protected ItemStack slot(int index) {
		return items[index];
	}

	protected void put(int index, ItemStack stack) {
		items[index] = stack;
	}

	/** The slots addItem/removeItem work on (the first n). */
	protected int storageSize() {
		return getSize();
	}

	public int getSize() {
		return items.length;
	}

	/** Stand-in: the title it was created with (read through InventoryView.getTitle()). */
	public String getTitle() {
		return title;
	}

	public InventoryType getType() {
		return type;
	}

	public InventoryHolder getHolder() {
		return holder;
	}

	public List<HumanEntity> getViewers() {
		return viewers;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}

	public Location getLocation() {
		if(holder instanceof BlockInventoryHolder) return ((BlockInventoryHolder) holder).getBlock().getLocation();
		if(holder instanceof Entity) return ((Entity) holder).getLocation();
		return null;
	}

	public ItemStack getItem(int index) {
		ItemStack stack = slot(index);
		if(stack != null && (stack.getType().isAir() || stack.getAmount() <= 0)) {
			put(index, null);
			return null;
		}
		return stack;
	}

	public void setItem(int index, ItemStack stack) {
		put(index, stack == null || stack.getType().isAir() || stack.getAmount() <= 0 ? null : stack.clone());
	}

	public ItemStack[] getContents() {
		ItemStack[] contents = new ItemStack[getSize()];
		for(int i = 0; i < contents.length; i++) contents[i] = getItem(i);
		return contents;
	}

	/**
	 * Extra entries past getSize() are ignored here; Bukkit rejects a longer array with
	 * IllegalArgumentException.
	 */
	public void setContents(ItemStack[] contents) {
		for(int i = 0; i < getSize(); i++) setItem(i, i < contents.length ? contents[i] : null);
	}

	public ItemStack[] getStorageContents() {
		return Arrays.copyOf(getContents(), storageSize());
	}

	public void clear() {
		for(int i = 0; i < getSize(); i++) put(i, null);
	}

	public boolean containsAtLeast(ItemStack item, int amount) {
		int found = 0;
		for(ItemStack stack : getContents()) {
			if(stack != null && stack.isSimilar(item)) found += stack.getAmount();
		}
		return found >= amount;
	}

	/** Adds the stacks to partial similar stacks first, then to empty slots; returns what did not fit, by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> leftovers = new HashMap<>();
		for(int n = 0; n < stacks.length; n++) {
			ItemStack add = stacks[n];
			// Null stacks are skipped here, while Bukkit throws IllegalArgumentException for a
			// null item.
			if(add == null || add.getType().isAir()) continue;
			int left = add.getAmount();
			int max = Math.min(add.getMaxStackSize(), maxStackSize);
			for(int i = 0; i < storageSize() && left > 0; i++) {
				ItemStack stack = getItem(i);
				if(stack != null && stack.isSimilar(add) && stack.getAmount() < max) {
					int moved = Math.min(left, max - stack.getAmount());
					stack.setAmount(stack.getAmount() + moved);
					left -= moved;
				}
			}
			for(int i = 0; i < storageSize() && left > 0; i++) {
				if(getItem(i) == null) {
					ItemStack stack = add.clone();
					stack.setAmount(Math.min(left, max));
					put(i, stack);
					left -= stack.getAmount();
				}
			}
			if(left > 0) {
				ItemStack rest = add.clone();
				rest.setAmount(left);
				leftovers.put(n, rest);
			}
		}
		return leftovers;
	}
}
