/*
 * Keeps a funds balance and a sell price for the stock held in its bottom three rows. The static
 * exporters set lets other code reach every live exporter. The top 27 slots are gold panes, except
 * the sell settings at slot 11 and the info and collect button at slot 13. A player sets the price
 * through chat input and collects funds into the economy. Funds are reduced each second by
 * taxTick, and getPrice, getFunds and setFunds expose the state to other code.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The seller side of the importer: holds the stock it sells in slots 27 to 53 at the price its
 * owner types in chat, and keeps the money importers pay for it until the owner collects it.
 */
public class Exporter extends Device {
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Exporter";

	/**
	 * Filled by postCreate and emptied by cleanup; as a HashSet it holds each exporter at most
	 * once.
	 */
	public static HashSet<Exporter> exporters = new HashSet<Exporter>();

	private double funds;
	private double price;
	public boolean infiniteFunds = false; //Toggled by ops with a wire right click. Sales then pay nobody.

	public Exporter(Location loc) {
		super(loc);
		setMaterial("CARTOGRAPHY_TABLE");
		deviceName = classSpacedNamed;
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		ArrayList<Integer> stock = new ArrayList<Integer>();
		for(int i = 27; i <= 53; i++)
			stock.add(i);
		setInputSlots(stock);
		setClickableSlots(stock);
		setStoreForm(true);
		standardMoverBehavior = true;
		updateDeviceHeadItem();
	}

	@Override
	public void secondTick() {
		// Whatever taxTick returns for the current balance is deducted once per second tick.
		funds -= taxTick(funds);
	}

	public void postCreate(boolean first) {
		exporters.add(this);
	}

	public void cleanup() {
		exporters.remove(this);
	}

	@Override
	public void action() {
	}

	@Override
	public void updateUI() {
		for(int i = 0; i <= 26; i++) {
			// Slots 11 and 13 are skipped because their buttons are set just below.
			if(i != 11 && i != 13) getInventory().setItem(i, MainMenu.createGoldPane());
		}
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Funds", funds + ""));
		lore.add(" ");
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Collect Funds"));
		getInventory().setItem(13, TUItems.createItem(Material.REDSTONE_LAMP, MineItems.whiteBold() + "Export Information", lore));

		ArrayList<String> setLore = new ArrayList<String>();
		setLore.add(MineUtil.colon(" Sell Price", price + ""));
		setLore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Set Price"));
		setLore.add(" ");
		setLore.addAll(MineUtil.wrapText("Importers of other players buy the items below at this price each. An exporter with a price of 0 sells nothing.", 45, ChatColor.WHITE, 1));
		getInventory().setItem(11, TUItems.createItem(Material.COMPARATOR, MineItems.whiteBold() + "Sell Settings", setLore));
	}

	@Override
	public void recreateInv() {
		// Six rows give 54 slots, which is enough for the stock slots that run up to 53.
		inv = TUInventory.createInventory(MineItems.uiTitle() + deviceName, 6, deviceName);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		if(event.getSlot() == 13 && event.isLeftClick()) {
			// Only a positive balance is paid out; the UI is redrawn either way.
			if(funds > 0) {
				MineMain.getEconomy().depositPlayer(player, funds);
				MineUtil.sendMessage(player, "Collected $" + funds + " from the exporter.");
				// Cleared only after the deposit call returns.
				funds = 0;
			}
			updateUI();
		}
		if(event.getSlot() == 11 && event.isLeftClick()) {
			// The price is read from the player's next chat message, not from the menu.
			ChatInput input = new ChatInput("Enter the price you sell one item for now!", true) {
				@Override
				public void inputAction(String message) {
					// Text that is not a number makes parseDouble throw, so the price stays
					// unchanged and the menu stays closed. A parsed value is passed to
					// TUMaths.roundDouble with 2 places.
					price = TUMaths.roundDouble(Double.parseDouble(message), 2);
					MineUtil.sendMessage(player, "Sell price set to " + price);
					updateUI();
					player.openInventory(getInventory());
				}
			};
			input.setIgnorePeriod(true);
			input.start(player);
			// The inventory is closed so the player can type; inputAction reopens it after a valid
			// price.
			player.closeInventory();
		}
	}

	public boolean onWireRightClick(PlayerInteractEvent event) {
		// Non-ops get false, and the flag stays as it was.
		if(!event.getPlayer().isOp())
			return false;
		infiniteFunds = !infiniteFunds;
		MineUtil.sendMessage(event.getPlayer(), "Infinite Funds " + infiniteFunds);
		return true;
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Exporter.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Exporter(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 3));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 3));
		RecipeUtils.addDefaultRecipe(new Exporter(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}

	public double getPrice() {
		return price;
	}

	public double getFunds() {
		return funds;
	}

	/**
	 * Replaces the balance outright, so a caller adding a payment must read getFunds first.
	 */
	public void setFunds(double funds) {
		this.funds = funds;
	}
}
