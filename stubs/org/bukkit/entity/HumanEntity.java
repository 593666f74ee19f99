/* Stand-in for the Bukkit API (no server can be had here): a human with inventories, an open view and a cursor. */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {

	private final String name;
	private final PlayerInventory inventory = new PlayerInventory(this);
	private final Inventory enderChest = new Inventory(null, InventoryType.ENDER_CHEST);
	private final InventoryView ownView = new InventoryView(new Inventory(this, InventoryType.CRAFTING), inventory, this, "Crafting");
	private InventoryView openView;
	private ItemStack cursor;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean op;

	public HumanEntity(EntityType type, Location location, String name) {
		super(type, location);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public double getEyeHeight() {
		// Always 1.62, sneaking or not; the server lowers a sneaking player's eyes.
		return 1.62;
	}

	public boolean isOp() {
		// Always false, since nothing here sets it, while the server reads it from its operator
		// list.
		return op;
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	public Inventory getEnderChest() {
		return enderChest;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public ItemStack getItemOnCursor() {
		return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor;
	}

	public void setItemOnCursor(ItemStack item) {
		this.cursor = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
	}

	public InventoryView getOpenInventory() {
		return openView != null ? openView : ownView;
	}

	/** Opens the inventory; the view. */
	public InventoryView openInventory(Inventory inventory) {
		if(openView != null) closeInventory();
		InventoryView view = new InventoryView(inventory, this.inventory, this, inventory.getTitle());
		openView = view;
		inventory.getViewers().add(this);
		return view;
	}

	/** Closes the open view (InventoryCloseEvent); the cursor goes back into the inventory. */
	public void closeInventory() {
		if(openView == null) return;
		InventoryView view = openView;
		callEvent(new InventoryCloseEvent(view));
		if(openView == view) openView = null;
		view.getTopInventory().getViewers().remove(this);
		if(cursor != null) {
			ItemStack back = cursor;
			cursor = null;
			for(ItemStack left : inventory.addItem(back).values()) getWorld().dropItemNaturally(getLocation(), left);
		}
	}
}
