/*
 * Power Breaker device: it switches a set of linked devices on or off together, following its own
 * powered state. On each action, tickBreaker copies the breaker's state to every connected device.
 * Then, if a non-zero threshold is set and the grid's last consumption has reached it, the breaker
 * trips to OFF_BREAKER. onStateChange shows the state on the copper bulb block. The three-slot UI
 * lets a player clear links, set the threshold through chat, or pick new connections. Unlinking or
 * clearing a device sets it back to ON so it is not left tripped.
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
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class PowerBreaker extends Device{
	private static final long serialVersionUID = -3839101797254229915L;
	private static String classSpacedNamed = "Power Breaker";
	
	/**
	 * Grid range, idle power and action power are all zero, so the breaker itself adds no load to
	 * the grid it watches.
	 */
	public PowerBreaker(Location loc) {
		super(loc);
		setMaterial("WAXED_COPPER_BULB");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setActionPower(0);
		setIdlePower(0);
		setGridRange(0);
		setUseUI(true);
		setOpenable(true);
		usingConnectionSystem = true;
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.OBSERVER, 1);
		
	}
	
	@Override
	public void postCreate(boolean firstTime) {
		// Connection names saved in connected are turned into real connections once, then the set
		// is emptied; when it is already empty the method returns before the clear.
		usingConnectionSystem = true;

		if (!connected.isEmpty()) for (String string : connected){
			addConnection(string);
		} else return;
		
		connected.clear();
	}
	
	//UI
	private HashSet<String> connected = new HashSet<String>();
	/**
	 * Zero means disabled: action skips the trip check entirely while the threshold is 0.
	 */
	private int breakThreshhold = 0;
	
	@Override
	public void updateUI() {
		inv.setItem(13, connectionStack());
		
		ArrayList<String> breakerLore = new ArrayList<String>();
		breakerLore.addAll(MineUtil.wrapText("You can set the breaker threshold here, when the power grid uses this power amount, then this device will turn off. Which it will mirror its off state to all connected devices. Once this is turned back on, it will then turn all connected devices one. Attach a lever to this to turn the state on or off manually."
				, 45, ChatColor.WHITE, 1));
		
		breakerLore.add(" ");
		breakerLore.add(MineUtil.colon(" Threshold", "" + breakThreshhold));
		
		int draw = 0;
		int gridPotential = 0;
		if (getGrid() != null) {
			draw = getGrid().getLogger().getLastConsume();
			gridPotential = getGrid().getPotentialLoad();
		}
		breakerLore.add(MineUtil.colon(" Grid Load", draw + "/" + gridPotential));
		
		int drawnByBreaker = 0;
		int potentialLoad = 0;
		
		// Potential counts each linked device's action power whatever its state. Current counts
		// only devices that are ON, using action power while consuming and idle power otherwise.
		for (Location location : getConnctedLocations()){
			Device device = Device.getDevice(location);
			if (device == null) continue;
			potentialLoad += device.getActionPower();
			if (device.getPoweredState() != PoweredState.ON) continue;
			
			if (device.isConsumingPower()) drawnByBreaker += device.getActionPower();
			else drawnByBreaker += device.getIdlePower();
		}
		
		breakerLore.add(" ");
		breakerLore.add(" " + MineItems.whiteBold() + "Breaker Load");
		// Share of the grid's last consumption drawn through this breaker, rounded to one decimal:
		// 30 of 120 gives 25.0%. A zero draw shows 0 instead of dividing by zero.
		breakerLore.add(MineUtil.colon("  Current", drawnByBreaker + String.valueOf(ChatColor.GRAY) + " (" + TUMaths.roundDouble((draw == 0 ? 0 : drawnByBreaker / (draw * 1.0) * 100), 1) + "%)"));
		breakerLore.add(MineUtil.colon("  Potential", potentialLoad + String.valueOf(ChatColor.GRAY) + " (" + TUMaths.roundDouble((gridPotential == 0 ? 0 : potentialLoad / (gridPotential * 1.0) * 100), 1) + "%)"));
		
		breakerLore.add(" ");
		ChatColor color = ChatColor.RED;
		if (getPoweredState().equals(PoweredState.ON)) color = ChatColor.GREEN;
		
		breakerLore.add(color + "  " + getPoweredStateString());
		
		inv.setItem(11, TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Breaker Settings", breakerLore));
		
		inv.setItem(15, changeConnectionStack());
		
		ItemStack gPane = MainMenu.createGoldPane();
		for (int i = 0; i <= 26; i++){
			if (i != 13 && i != 11 && i != 15) inv.setItem(i, gPane);
		}
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		
		if (!isAuthorized(player)){
			MineUtil.sendWarning(player, "You don't have permission to change this device's settings.");
			return;
		}
		
		if (event.getSlot() == 15){
			startSelection(player);
			// The menu is closed after the selection starts so the player can click blocks in the
			// world.
			player.closeInventory();
		}
		
		if (event.getSlot() == 11){
			// Closed before the chat prompt so the player can type the threshold; inputAction
			// reopens the refreshed menu afterwards.
			player.closeInventory();
			class chatInput extends ChatInput {

				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);
				}

				@Override
				public void inputAction(String message) {
					breakThreshhold = Integer.valueOf(message);
					MineUtil.sendMessage(player, LocaleUtil.messageText("PB_Threshhold_Updated"));
					updateUI();
					player.openInventory(getInventory());
				}
				
			}
			
			chatInput input = new chatInput(LocaleUtil.messageText("PB_Threshhold_Input"), true);
			input.start(player);
		}
		
		if (event.getSlot() == 13){
			// Linked devices are switched back ON before their links are cleared, because
			// tickBreaker cannot reach them once they are unlinked.
			for (Location location : getConnctedLocations()){
				Device device = Device.getDevice(location);
				if (device != null) device.setPoweredState(PoweredState.ON);
			}
			
			uiClearConnections(player);
			return;
		}
	}
		
	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		return lore;
	}
	
	//Actions
	@Override
	public void action() {
		// Runs before the trip check, so a trip that happens on this action reaches the connected
		// devices on the next action, through tickBreaker in actionNotPowered or action.
		tickBreaker();
		
		//check grid to see if the breaker threshold has been tripped
		if (getGrid() == null) return;
		if (breakThreshhold == 0) return;
		// Trips once the last recorded grid consumption is equal to or above the threshold. For
		// example, threshold 500 and a consumption of 500 trips the breaker.
		if (breakThreshhold <= getGrid().getLogger().getLastConsume()){
			setPoweredState(PoweredState.OFF_BREAKER);
			if (closestPlayerDistance <= 16) getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.BLOCK_TRIPWIRE_CLICK_ON, 1f, 0.6f);
		}
	}
	
	@Override
	public void actionNotPowered() {
		tickBreaker();
	}
	
	//Power state change
	@Override
	public void onStateChange() {
		// Keeps the block powered and lights the bulb when the state is anything but ON. The block
		// data is written back only if it is also Lightable.
		BlockData data = getLocation().getBlock().getBlockData();
		if (data instanceof Powerable){
			Powerable powerable = (Powerable) data;
			powerable.setPowered(true);
			
			if (powerable instanceof Lightable){
				Lightable light = (Lightable) powerable;
				light.setLit(!getPoweredState().equals(PoweredState.ON));
				getLocation().getBlock().setBlockData(powerable);
			}
		}
	}
	
	private void tickBreaker(){
		for (Location location : getConnctedLocations()){
			Device device = Device.getDevice(location);
			if (device == null) continue;
			
			// Any state other than ON, not just OFF_BREAKER, turns every linked device off with
			// OFF_BREAKER.
			if (!getPoweredState().equals(PoweredState.ON)) device.setPoweredState(PoweredState.OFF_BREAKER);
			else device.setPoweredState(PoweredState.ON);
		}
	}
	
	//Connections
	@Override
	public void loseConnection(Location loc) {
		// A device that leaves the link set is switched back ON so it does not stay tripped.
		Device device = Device.getDevice(loc);
		if (device != null) device.setPoweredState(PoweredState.ON);
	}
	
	@Override
	public boolean validConnectionLocation(Block block) {
		// Any block that holds a device can be linked. Blocks without one are refused.
		Device device = Device.getDevice(block);
		if (device != null) return true;
		return false;
	}
	
	//Misc
	public static void addDevice(){
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerBreaker.class);
		// Instances built with a null location are used only to produce the item stack for the
		// guide and the recipe.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerBreaker(null).getDeviceStack(), true);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Copper Cable"));
		ings.add(new ItemStack(Material.IRON_INGOT, 2));
		RecipeUtils.addDefaultRecipe(new PowerBreaker(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
