/*
 * Power Provider device: it sells grid power to PowerReceiver devices and collects funds from
 * them. sendPower takes the requested amount from the grid and credits the receiver with that
 * amount minus the transmission cost. It also records the receiver in the current per-action set,
 * which action hands on to lastSent and renews. Funds collected through addFunds are taxed every
 * second and can be paid out to the player through the server economy. Settings for price and
 * maximum distance are entered through chat prompts opened from the single UI slot. The device
 * registers itself only when an economy is available.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PowerProvider extends Device{
	private static final long serialVersionUID = -1132109111254171315L;
	private static String classSpacedNamed = "Power Provider";
	/**
	 * Transient, so after loading, getPlacerName falls back to the placer UUID's offline player
	 * name and then to "Server".
	 */
	private transient String placerName;
	
	public PowerProvider(Location loc) {
		super(loc);
		setMaterial("NOTE_BLOCK");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(false);
		setIdlePower(1);
		setActionPower(0);
		setUseUI(true);
	}
	
	public double getWattPrice(){
		return wattPrice;
	}
	
	public int getDistance(){
		return maxClientDistance;
	}
	
	public String getPlacerName(){
		if (placerName != null) return placerName;
		if (getPlacerUUIDString() != null) return Bukkit.getOfflinePlayer(UUID.fromString(getPlacerUUIDString())).getName(); 
		return "Server";
	}
	
	private int maxClientDistance = 0;
	private double wattPrice = 0.01;
	/**
	 * Fractional balance. Only the whole part is shown or paid out, and the remainder stays here.
	 */
	private double funds = 0;
	/**
	 * Not serialized: the receivers served between the last two actions, handed on from sending in
	 * action when a grid exists. Until then it is null and the Clients line is hidden.
	 */
	private transient HashSet<PowerReceiver> lastSent, sending;
	
	//UI
	@Override
	public void updateUI() {
		ArrayList<String> lore = new ArrayList<String>();
		
		DecimalFormat df = new DecimalFormat("0.0000");
		String watt = df.format(wattPrice);
		
		// Shows the price per watt with four decimals and scaled to a kilowatt: 0.01 displays as
		// "0.0100 (10.0 per kw)".
		lore.add(MineUtil.colon(" Watt Price", watt + " (" + (wattPrice * 1000) + " per kw)"));
		lore.add(MineUtil.colon(" Max Distance", "" + maxClientDistance));
		
		// Integer division by 50 gives one percent of loss per full 50 blocks: a distance of 120
		// gives 2 × 0.01 × 100 = 2.0%.
		double cost = (maxClientDistance / 50) * 0.01 * 100;
		if (cost < 0) cost = 1;
		lore.add(MineUtil.colon(" Max Transmission Loss", cost + "%"));
		
		int actualFunds = (int) Math.floor(funds);
		lore.add(MineUtil.colon(" Funds", "" + actualFunds));
		if (lastSent != null) lore.add(MineUtil.colon(" Clients", "" + lastSent.size()));
		
		lore.add(" ");
		
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Set Watt Price"));
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Set Max Distance"));
		lore.add(MineUtil.colon(" Shift Click", "Collect Funds"));
		
		if (getFailReason() != null && !getFailReason().equals("None")){
			lore.add(" ");
			lore.add(" " + ChatColor.RED + getFailReason()); }
		
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Provider Settings", lore);
		// Sets custom model data on the settings item.
		powerStack = TUItems.setModelData(powerStack, 9531);
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		for (int i = 0; i <= 26; i++){
			if (i != 13) inv.setItem(i, gPane);
		}
	}
	
	//Visuals
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.REDSTONE_BLOCK, 1);
	}

	//Action
	@Override
	public void secondTick() {
		// Subtracts the tax returned by taxTick for the current balance once per second.
		funds -= taxTick(funds); //tick tax
	}
	
	@Override
	public void action() {
		// Without a grid the sets and counter are left untouched. Otherwise the receivers gathered
		// since the last action become lastSent, which the Clients line reports.
		if (getGrid() != null){ //hand on and reset the per-tick client set, reset the sent counter
			lastSent = sending;
			sending = new HashSet<PowerReceiver>();
			totalSent = 0;
		}
	}
	
	public double getTransmissionLoss(Device toWho){
		// Manhattan distance in the horizontal plane, divided by 50 and scaled to 1% per step,
		// used as the fraction of power lost on the way to the receiver.
		return ((TUMaths.get2DManhattanDistance(toWho.getLocation(), getLocation()) / 50) * 0.01);
	}
	
	public int getTransmissionCost(Device toWho, int amountToConsume){
		// The cost is the lost share of the amount, truncated toward zero: 250 units at 0.02 loss
		// costs 5.
		int cost = (int) (amountToConsume * 1.0 * getTransmissionLoss(toWho));
		if (cost < 0) cost = 1;
		return cost;
	}
	
	public int totalSent = 0;
	/**
	 * Works only when the grid can cover the whole amount; otherwise nothing changes and false is
	 * returned. The full total is taken from the grid, but the receiver gets the total minus
	 * transmissionCost. The total is also stored as this device's action power.
	 */
	public boolean sendPower(PowerReceiver toWho, int total, int transmissionCost){
		
		if (getGrid().hasPower(total)) {
			totalSent += total;
			setActionPower(total);
			getGrid().consumePower(this, total);	
			setConsumingPower(true);
			toWho.addPower(total - transmissionCost);
			if (sending != null) sending.add(toWho);
			return true; }
		
		return false;
	}
	
	public void addFunds(double funds){
		this.funds += funds;
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		
		if (!isAuthorized(player)){
			MineUtil.sendWarning(player, "You don't have permission to change this device's settings.");
			return;
		}
		
		if (event.getSlot() == 13){
			// Shift is checked first and returns, because a shift-left click would also count as a
			// left click. Only the whole part of the funds is deposited: 12.75 pays 12 and leaves
			// 0.75.
			if (event.isShiftClick()){
				int actualFunds = (int) Math.floor(funds);
				if (actualFunds > 0){
					funds -= actualFunds;
					MineMain.getEconomy().depositPlayer(player, actualFunds);
					MineUtil.sendMessage(player, LocaleUtil.messageText("PP_Collect").replace("%funds%", "" + actualFunds));
				}
				return;
			}
			
			if (event.isLeftClick()){
				class chatInput extends ChatInput {

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						// The typed text is parsed with Double.valueOf, so a price like 0.005 is
						// accepted.
						wattPrice = Double.valueOf(message);
						MineUtil.sendMessage(player, LocaleUtil.messageText("PP_Wattage").replace("%price%", "" + wattPrice));
						updateUI();
						player.openInventory(getInventory());
					}	
				}
				
				// Price input is numbers-only with its period kept, and it is parsed with
				// Double.valueOf so decimals are accepted.
				chatInput input = new chatInput(LocaleUtil.messageText("PP_Watt_Input"), true);
				input.setIgnorePeriod(true);
				input.start(player);
			}
			
			if (event.isRightClick()){
				class chatInput extends ChatInput {

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						// The distance is parsed as a whole number. It feeds only the displayed
						// transmission-loss figure in this class.
						maxClientDistance = Integer.valueOf(message);
						MineUtil.sendMessage(player, LocaleUtil.messageText("PP_Distance_Input_2").replace("%distance%", "" + maxClientDistance));
						updateUI();
						player.openInventory(getInventory());
					}
					
				}
				
				chatInput input = new chatInput(LocaleUtil.messageText("PP_Distance_Input"), true);
				input.start(player);
			}
			
			// Runs after any left- or right-click prompt has started, so the player can answer in
			// chat. Each prompt reopens the menu when it finishes.
			player.closeInventory();
		}
	}
	
	//Basic Methods
	public static void addDevice(){
		// Without an economy the provider is not registered at all, so it has no guide entry and
		// no recipe.
		if (MineMain.getEconomy() == null) return;
		
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerProvider.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerProvider(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 6));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 2));
		ings.add(new ItemStack(Material.ENDER_PEARL));
		RecipeUtils.addDefaultRecipe(new PowerProvider(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}
