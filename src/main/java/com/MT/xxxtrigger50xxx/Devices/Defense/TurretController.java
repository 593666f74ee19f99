/*
 * Links a controller block to turrets and holds the targeting settings those turrets read. Each
 * action tick, powered or not, it writes itself into the controller field of every connected
 * Turret. loseConnection clears that field again. The settings are a mode (0 mob, 1 peacekeeper, 2
 * PVP) and a player-name list with an include or exclude flag, which turrets query through inList,
 * isExclusion and isInclusion. A 27-slot UI offers these buttons: slot 10 cycles the mode, 12
 * edits the list through chat input, 14 clears connections and 16 starts connection selection.
 * Every other slot holds a gold pane.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Turret;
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
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class TurretController extends Device {

	private static final long serialVersionUID = 1L;
	/**
	 * The single name used for the device name and for registering the class, menu entry and
	 * recipe.
	 */
	private static String classSpacedNamed = "Turret Controller";
	//exclude lists
	public boolean exclude = true;
	
	public TurretController(Location loc) {
		super(loc);
		this.setMaterial("SMITHING_TABLE");
		//defaults
		deviceName = classSpacedNamed;
		// Action power is 0 and idle power is 5, and action and actionNotPowered both do the same
		// linking, so linking never depends on power.
		setActionTimer(1);
		setActionPower(0);
		setIdlePower(5);
		setGridRange(0);
		setUseUI(true);
		setOpenable(true);
		updateDeviceHeadItem();
		displayRotationOffset += 90;
		//defaults
		usingConnectionSystem = true;
	}
	
	@Override
	public void postCreate(boolean firstTime) {
		// Sets the connection flag again after creation whatever firstTime is, so instances not
		// built through this constructor still use connections.
		usingConnectionSystem = true;
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.OBSERVER, 1);
	}
	
	/**
	 * 0 is mob mode, 1 peacekeeper and 2 PVP; onUIClick cycles 0, 1, 2 and back to 0.
	 */
	public int mode = 0;
	/**
	 * Names are stored exactly as typed, so a duplicate add has no effect and lookups are
	 * case-sensitive.
	 */
	private HashSet<String> playerList = new HashSet<String>();
	@Override
	public void updateUI() {
		// Slots 10, 12, 14 and 16 are the only active buttons; onUIClick dispatches on these same
		// numbers, so both methods must change together.
		inv.setItem(14, connectionStack());
		
		//player list
		ArrayList<String> lore = new ArrayList<String>();
		
		//explination
		lore.addAll(MineUtil.wrapText("This is the list of players we consider, how they are considered depends on if this list is in "
				+ "include or exclude mode.", 45, ChatColor.WHITE, 1));
		lore.add(" ");
		
	    lore.add(MineUtil.colon(" "+ LocaleUtil.uiText("General_Left_Click"), "Add Player"));
		lore.add(MineUtil.colon(" "+LocaleUtil.uiText("General_Right_Click"), "Remove Player"));
		lore.add(MineUtil.colon(" "+LocaleUtil.uiText("General_Shift_Click"), "Toggle Type"));
		
		lore.add(" ");
		if(exclude) {
			lore.add(MineItems.greenBold() + " Exclude");
		} else {
			lore.add(MineItems.greenBold() + " Include");
		}
		for(String player : playerList) {
			lore.add(ChatColor.GRAY + " - " + player);
		}
		Material mat = Material.WHITE_CONCRETE;
		if(exclude) {
			mat = Material.BLACK_CONCRETE;
		}
		// Black concrete shows exclude mode and white concrete shows include mode.
		inv.setItem(12, TUItems.createItem(mat, MineItems.whiteBold() + "Player List", lore));
		
		inv.setItem(16, changeConnectionStack());
		
		//behaviour
		lore = new ArrayList<String>();
		//explenation
		lore.addAll(MineUtil.wrapText("Peacekeeper Mode means all turrets will attack anyone if they attack someone. "
				+ "PVP Mode means all turrets will attack any player it detects. "
				+ "Both of these modes respect the player list and its setting, the placer is always ignored by the turret. Mob Mode means the turrets will only attack mobs. "
				+ "(Default behaviour)", 45, ChatColor.WHITE, 1));
		lore.add(" ");
		lore.add(MineUtil.colon(" "+LocaleUtil.uiText("General_Left_Click"), "Cycle Mode"));
		lore.add(" ");
	
		Material sword = Material.IRON_SWORD;
		if(mode == 0) {
			lore.add(MineItems.greenBold() + " Mob Mode");
			lore.addAll(MineUtil.wrapText("Attacking only hostile mobs.", 45, ChatColor.WHITE, 1));
		}
		if(mode == 1) {
			lore.add(MineItems.greenBold() + " Peacekeeper Mode");
			sword = Material.DIAMOND_SWORD;
			lore.add(" ");
			lore.addAll(MineUtil.wrapText("Attacking anyone who attacks someone.", 45, ChatColor.WHITE, 1));
		}
		
		if(mode == 2) {
			lore.add(MineItems.greenBold() + " PVP Mode");
			sword = Material.NETHERITE_SWORD;
			lore.add(" ");
			// In PVP mode the description depends on the list flag: exclude attacks players not in
			// the list, include attacks only those in it.
			if(exclude) {
				lore.addAll(MineUtil.wrapText("Attacking anyone not in the list.", 45, ChatColor.WHITE, 1));
			} else {
				lore.addAll(MineUtil.wrapText("Attacking anyone in the list.", 45, ChatColor.WHITE, 1));
			}
		}
		inv.setItem(10, TUItems.createItem(sword, MineItems.whiteBold() + "Mode", lore));
		
		
		
		ItemStack gPane = MainMenu.createGoldPane();
		// Fills slots 0 to 26 with gold panes, skipping the four buttons so they are not
		// overwritten.
		for(int i = 0; i <= 26; i++) {
			if(i != 10 && i != 12 && i != 14 && i != 16) {
				inv.setItem(i, gPane);
			}
		}
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		
		if(event.getSlot() == 16) {
			player.playSound(player, Sound.UI_BUTTON_CLICK, 0.5F, 1F);
			// The inventory is closed so the player can pick turret blocks in the world.
			startSelection(player);
			player.closeInventory();
			return;
		}
		
		
		
		
		
		//change mode
		if(event.getSlot() == 10) {
			mode++;
			// Cycling example: mode 2 becomes 3, which wraps back to 0.
			if(mode >= 3) {
				mode = 0;
			}
			updateUI();
			
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1F, 1F);
			return;
		}
		
		//player list
		if(event.getSlot() == 12 ) {
			//on whether for exclude or include
			if(event.isShiftClick()) {
				exclude = !exclude;
				updateUI();
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1F, 1F);
				return;
			}
			
			//close inventory for chat
			player.closeInventory();
		
			
			// A left click adds a name and any other non-shift click removes one; both prompts
			// reopen this device's inventory once the name is entered.
			if(event.isLeftClick()) {
				class chatInput extends ChatInput {
					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}
					@Override
					public void inputAction(String message) {
						//our input was inputed
						playerList.add(message);
						
						//open back
						player.openInventory(getInventory());
					}
				}
				
				// The false argument allows any text as the name, not only numbers.
				chatInput input = new chatInput("Enter the name of the player you would like to add to the list.", false);
				input.start(player);
				
				
			} else {
				class chatInput extends ChatInput {
					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}
					@Override
					public void inputAction(String message) {
						//our input was inputed
						playerList.remove(message);
						//open back
						player.openInventory(getInventory());
					}
				}
				
				chatInput input = new chatInput("Enter the name of the player you would like to remove from list.", false);
				input.start(player);
				
			}
		}
		//clear connections
		if(event.getSlot() == 14) {
			// Slot 12 clicks do not return early but can never match this slot check.
			uiClearConnections(player);
		}
	}

	@Override
	public void action() {
		turretAction();
	}

	@Override
	public void actionNotPowered() {
		//connect to turrets even if powerless
		turretAction();
	}
	
	/**
	 * Runs every tick, so a newly connected turret is linked on the next action, and the last
	 * controller to run wins for a turret connected to more than one. Missing or non-turret
	 * devices are skipped.
	 */
	private void turretAction() {
		//first let's tell the turret we are their controller, if we have any
		for(Location s : getConnctedLocations()) {
			Device device = Device.getDevice(s);
			if(device != null) {
				if(device instanceof Turret) {
					Turret turret = (Turret) device;
					turret.controller = this;
				}
			}
		}
	}
	
	//functions for the turrets
	
	public boolean inList(String name) {
		return playerList.contains(name);
	}
	
	public boolean isExclusion() {
		return exclude;
	}
	
	public boolean isInclusion() {
		return !exclude;
	}
	
	/**
	 * Only blocks holding a Turret device can be connected; an empty block or any other device is
	 * refused.
	 */
	@Override
	public boolean validConnectionLocation(Block block) {
		//only turrets can be connected
		Device device = Device.getDevice(block);
		if(device != null) {
			if(device instanceof Turret) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the turret's controller so it stops using this list and mode once disconnected.
	 */
	@Override
	public void loseConnection(Location loc) { 
		//the turret is no longer controlled by us
		Device device = Device.getDevice(loc);
		if(device != null) {
			if(device instanceof Turret) {
				Turret turret = (Turret) device;
				turret.controller = null;
			}
		}
	}
	
	/**
	 * Registered with a basic recipe: 3 iron plates, one electronic circuit and one observer.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, TurretController.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.DEFENSE, new TurretController(null).getDeviceStack(), true);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Plate", 3));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(new ItemStack(Material.OBSERVER));
		
		RecipeUtils.addDefaultRecipe(new TurretController(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
	
}
