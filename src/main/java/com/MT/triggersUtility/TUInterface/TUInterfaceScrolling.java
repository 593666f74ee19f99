/*
 * Creates a chest inventory held by the interface itself, so one shared listener finds the
 * interface from the top inventory's holder. updateScrolling fills a page and records it in shown;
 * click uses that record to tell scrolled items from components, and moves offset a page at a
 * time.
 */
package com.MT.triggersUtility.TUInterface;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * An inventory interface: components sit in fixed slots, and the scrolling slots show
 * defineScrolling(offset + i), a page at a time; the left and right components turn the pages.
 * No click moves anything in it: clicks on components reach them, clicks on scrolled items reach
 * scrollingActionClick.
 */
public abstract class TUInterfaceScrolling implements InventoryHolder {

	/**
	 * The plug-in the shared listener was registered for; a new plug-in instance registers another
	 * listener.
	 */
	private static Plugin listeningFor;

	private final Inventory inventory;
	private final ArrayList<TUIComponent> components = new ArrayList<TUIComponent>();
	/**
	 * List order sets the index order: element i shows defineScrolling(offset + i).
	 */
	private ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();
	/**
	 * Slot to stack placed by the last updateScrolling; null stacks are left out.
	 */
	private final HashMap<Integer, ItemStack> shown = new HashMap<Integer, ItemStack>();
	private TUIComponent leftComp;
	private TUIComponent rightComp;
	private int offset = 0;

	public TUInterfaceScrolling(String title, int rows) {
		this.inventory = Bukkit.createInventory(this, rows * 9, title);
	}

	/**
	 * The stack shown for that scrolling index, null for none.
	 */
	public abstract ItemStack defineScrolling(int index);

	public abstract void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event);

	public void addComponent(TUIComponent component) {
		components.add(component);
		inventory.setItem(component.getSlot(), component.getStack());
	}

	/**
	 * The inventory is not refreshed and offset is kept until updateScrolling runs.
	 */
	public void setScrollingSlots(ArrayList<Integer> scrollingSlots) {
		this.scrollingSlots = scrollingSlots;
	}

	/**
	 * Only marks the page-back button; clicks reach it only if it was also added with
	 * addComponent.
	 */
	public void setLeftComp(TUIComponent leftComp) {
		this.leftComp = leftComp;
	}

	public void setRightComp(TUIComponent rightComp) {
		this.rightComp = rightComp;
	}

	public void updateScrolling() {
		shown.clear();
		for(int i = 0; i < scrollingSlots.size(); i++) {
			ItemStack stack = defineScrolling(offset + i);
			inventory.setItem(scrollingSlots.get(i), stack);
			if(stack != null) shown.put(scrollingSlots.get(i), stack);
		}
	}

	public void openInterface(Player player) {
		Plugin plugin = MineMain.getPlugin();
		if(listeningFor != plugin) {
			listeningFor = plugin;
			Bukkit.getPluginManager().registerEvents(new ClickListener(), plugin);
		}
		player.openInventory(inventory);
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}

	private void click(Player player, InventoryClickEvent event) {
		int slot = event.getRawSlot();
		// Raw slots outside the top inventory, such as the player's own inventory or -999 outside
		// the window, are ignored.
		if(slot < 0 || slot >= inventory.getSize()) return;
		ItemStack scrolled = shown.get(slot);
		if(scrolled != null) {
			scrollingActionClick(player, scrolled, event);
			return;
		}
		if(!event.isLeftClick()) return;
		// Iterates a copy so onLeftClick may add components; every component in the slot is told,
		// whether or not a page turned.
		for(TUIComponent component : new ArrayList<TUIComponent>(components)) {
			if(component.getSlot() != slot) continue;
			if(component == leftComp && offset > 0) {
				// For example, 7 slots at offset 5 go back to 0, not -2.
				offset = Math.max(0, offset - scrollingSlots.size());
				updateScrolling();
			}else if(component == rightComp && defineScrolling(offset + scrollingSlots.size()) != null) {
				offset += scrollingSlots.size();
				updateScrolling();
			}
			component.onLeftClick(player);
		}
	}

	private static class ClickListener implements Listener {
		@EventHandler
		public void onClick(InventoryClickEvent event) {
			InventoryHolder holder = event.getView().getTopInventory().getHolder();
			if(!(holder instanceof TUInterfaceScrolling) || !(event.getWhoClicked() instanceof Player)) return;
			event.setCancelled(true);
			((TUInterfaceScrolling) holder).click((Player) event.getWhoClicked(), event);
		}
	}
}
