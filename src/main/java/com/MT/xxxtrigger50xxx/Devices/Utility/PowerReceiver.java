/*
 * Buys power from a chosen power provider with money deposited through the server economy, holds
 * up to MAX_CAPACITY units, and can pass stored power on to batteries on its own grid. action runs
 * in a fixed order. It first pushes stored power into the grid batteries, then resets and
 * recomputes the status flags, and then buys up to 250 units from the provider. The provider is
 * kept only as a location string and is resolved again on every use. lastPrice is set only when a
 * provider is picked in the selector, and action uses it as the highest price it will pay.
 * updateUI reads the flags that action leaves behind to show warnings. loadedFunds goes up through
 * chat deposits, goes down through purchases and taxTick, and is paid back to the placer when the
 * device is removed.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * This device receives power from a power provider
 * @see PowerProvider
 */
public class PowerReceiver extends Device{
	
	///-----Variables-----///
	
	public PowerReceiver(Location loc) {
		super(loc);
		setMaterial("NOTE_BLOCK");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setGridRange(10);
		setStoreForm(false);
		setUseUI(true);
		setAllowPowerIndicator(true);
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
		
		// addDevice builds throw-away instances with a null location just to get item stacks, so
		// those get no pylon.
		if(loc != null) {
			addBuiltInPylon(25);
		}
	}
	
	private static final long serialVersionUID = -3929309766254451315L;
	private static String classSpacedNamed = "Power Receiver";
	/**
	 * Kept between 0 and MAX_CAPACITY: addPower clamps at the top, consumePower clamps at zero,
	 * and the charging loop in action never takes more than is stored.
	 */
	private int storedPower = 0;
	
	/**
	 * Money for buying power. It is raised by the right-click chat deposit, lowered by purchases
	 * and by taxTick, and refunded to the placer in onDeviceRemove.
	 */
	private double loadedFunds = 0;
	
	///-----User Functions-----///
	
	@Override
	public void updateUI() {
		// Rebuilds the 27-slot device screen: the information item goes in slot 13, the pylon
		// toggle in 11, the charge toggle in 15, and panes fill every other slot. The economy
		// block appears only when an economy is loaded.
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Stored Power", storedPower + "/" + MAX_CAPACITY));
		// Adding money functions
		if(MineMain.getEconomy() != null){
			String name = getPRName();
			if(name == null) {
				name = "Not Set";
			}
			lore.add(MineUtil.colon(" Name", name));
			lore.add(MineUtil.colon(" Shift Click", "Set Name"));
			
			lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Find Provider"));
			lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Deposit Funds"));
			lore.add(MineUtil.colon(" Funds", "" + TUMaths.roundDouble(loadedFunds, 2)));
		
			// The location string can be set while the device at that spot is gone or no longer a
			// provider, and the lines below read both the provider's grid and this receiver's own.
			if(provider != null && getProvider() != null && getProvider().getGrid() != null && getGrid() != null) {
				PowerProvider provider = getProvider();
				// The cast truncates, so a watt price of 0.0045 shows as 4 kw.
				int kwPrice = (int) (provider.getWattPrice()*1000);
				
				DecimalFormat df = new DecimalFormat("0.000000");
				String watt = df.format(provider.getWattPrice());
				lore.add(MineUtil.colon(" Watt Price", watt + " (" + kwPrice + " kw)"));
				PowerGrid grid = provider.getGrid();
				lore.add(MineUtil.colon(" Provider Power", TUMaths.simplifyNumber(grid.batteryPower()) + "/" + TUMaths.simplifyNumber(grid.batteryMaxCapacity())));
				lore.add(MineUtil.colon(" Power Generation", TUMaths.simplifyNumber(getGrid().getLogger().getLastGenerate()) + "/" + TUMaths.simplifyNumber(grid.getPotentialGeneration())));
				lore.add(" ");
				
				// The slowdown flag only means stored power dropped. Here it is told apart by
				// comparing what the provider grid last consumed with what it currently holds in
				// generated plus battery power.
				if(providerSlowdown && !providerFailure) {
					if(grid.getLogger().getLastConsume() <= (grid.getPower()+grid.batteryPower())) {
						lore.add(MineItems.greenBold() + " !! Using Grid Power");
					}else {
						lore.add(MineItems.yellowBold() + " !! Provider Not Meeting Power Demand");
					}
				}
				
				if(providerTransmissionFailure) {
					lore.add(MineItems.redBold() + " !! Provider Cannot Transmit Power Needed");
				}
				if(providerFailure) {
					lore.add(MineItems.redBold() + " !! No Power From Provider");
				}
				if(priceChange) {
					lore.add(MineItems.redBold() + " !! Provider Increased Price");
				}
			}
			lore.add(" ");
		}
		
		// Adding description
		String desc = "This can only be charged from power transmitters and power providers. "+
				"It will only use its power if the grid is not making any power and the batteries on the grid are drained.";
		List<String> descLore = MineUtil.wrapText(desc, 45);
		for(String line: descLore){
			lore.add(" " + ChatColor.GRAY + line);
		}
		
		// Creating item stack
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Device Information", lore);
		powerStack = TUItems.setModelData(powerStack, 9531);
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		
		// Adding / updating pylon item
		ArrayList<String> internalPylonLore = new ArrayList<String>();
		internalPylonLore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Toggle"));
		internalPylonLore.add(MineUtil.colon(" Enabled", builtInPylon + ""));
		internalPylonLore.add(" ");
		internalPylonLore.addAll(MineUtil.wrapText("You can turn on and off the internal power pylon for this device. Useful if your using a region pylon ", 45, ChatColor.GRAY, 1));
		ItemStack pylonStack = TUItems.createItem(Material.REDSTONE_TORCH, MineItems.whiteBold() + "Internal Pylon", internalPylonLore);
		inv.setItem(11, pylonStack);
		
		// Adding charge item
		ArrayList<String> gridChargeLore = new ArrayList<String>();
		gridChargeLore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Toggle"));
		gridChargeLore.add(MineUtil.colon(" Enabled","" + chargeGridBatteries));
		gridChargeLore.add(" ");
		gridChargeLore.addAll(MineUtil.wrapText("If enabled this receiver will start charging batteries on the connected power grid.", 45, ChatColor.GRAY, 1));
		ItemStack chargeStack = TUItems.createItem(Material.COMPARATOR, MineItems.whiteBold() + "Charge Grid", gridChargeLore);
		inv.setItem(15, chargeStack);
		
		// Adding panes
		ItemStack gPane = MainMenu.createGoldPane();
		// Slots 0 to 26 are covered, which skips the three buttons and assumes the inventory has
		// at least 27 slots.
		for(int i = 0; i <= 26; i++) {
			if(i != 13 && i != 11 && i != 15) {
				inv.setItem(i, gPane);
			}
		}
	}
	
	///-----Essential-----///
	private double lastPrice = 0;
	/**
	 * All four flags are cleared at the start of each action and set again by it, so the screen
	 * only reflects the most recent action.
	 */
	private boolean providerSlowdown = false;
	private boolean providerFailure = false;
	private boolean providerTransmissionFailure = false;
	private boolean priceChange = false;
	/**
	 * Starts at 0, because storedPower is still 0 when field initializers run. Comparing against
	 * it after charging lets action detect any drop since the previous action.
	 */
	private int lastStored = storedPower;
	/**
	 * Used for the capacity cap, for getNeededPower, and as the top colour threshold in
	 * visualUpdate.
	 */
	private static final int MAX_CAPACITY = 1000;
	@Override
	public void action() {
		// If it chooses to charge grid batteries
		if(chargeGridBatteries && storedPower > 0) {
			
			// Charging only runs when the toggle is on and there is power to give. It needs a
			// grid; without one, the loop is skipped.
			PowerGrid grid = getGrid();
			if(grid != null) {
				
				// Loops over batteries
				for(Battery2 battery : grid.getConnectedBatteries()) {
					
					// If the battery is full no need to charge
					if(battery.getStored() >= battery.getCapacity()) {
						continue;
					}
					
					// For example, with 300 stored, battery A missing 120 and battery B missing
					// 500: A gets 120, leaving 180, then B gets 180, leaving 0.
					int available = storedPower;
					int needed = battery.getCapacity()-battery.getStored();
					
					// Checks how much it's going to give
					int transfer = Math.min(available, needed);
					
					if(transfer <= 0) {
						continue;
					}
					
					storedPower -= transfer;
					battery.addPower(transfer);

					// Once the store is empty, any remaining batteries would only get zero
					// transfers, so the loop stops.
					if(storedPower <= 0) {
						break;
					}
				}
			}
		}
		
		providerSlowdown = false;
		providerFailure = false;
		providerTransmissionFailure = false;
		priceChange = false;
		
		// Power handed to batteries in the loop above counts as a drop too. So does anything
		// consumePower took since the last action.
		if(lastStored > storedPower) {
			providerSlowdown = true;
		}
		
		lastStored = storedPower;
		
		PowerProvider pp = getProvider();
		// No purchase is possible without both this receiver's grid and a provider that resolves
		// and sits on a grid.
		if(getGrid() == null || pp == null || pp.getGrid() == null) {
			return;
		}
		
		// Any rise above the price saved at selection blocks all buying. Buying resumes only when
		// the price comes back to or below lastPrice, or when the provider is picked again.
		if(pp.getWattPrice() > lastPrice) {
			priceChange = true;
			return;
		}
		
		// ---- Tries to store power
		if(storedPower < MAX_CAPACITY) {
			int needed = MAX_CAPACITY-storedPower; // Capacity left
			// With a zero watt price, the double division gives infinity and the int cast turns it
			// into Integer.MAX_VALUE. With zero funds as well it gives NaN, which casts to 0.
			int maxAffordable = (int) (loadedFunds/pp.getWattPrice()); // Max affordable by cost per watt
			int extra = pp.getTransmissionCost(this, needed); 
			
			// Example: 900 stored gives 100 needed. A transmission cost of 5 makes 105. Funds of
			// 10 at 0.05 per watt allow 200, so 105 is kept, which is under the 250 per-action
			// cap.
			needed += extra;
			needed = Math.min(needed, maxAffordable); // Max wanting to afford, transmission included
			if(needed >= 250) {
				needed = 250;
			}
			
			if(needed > 0) {
				double price = pp.getWattPrice() * needed;
				
				// Checks if the grid has enough power
				if(pp.getGrid().hasPower(needed) == false) {
					// Fallback when the provider grid cannot cover the request: it offers what the
					// grid holds in generated and battery power, minus the transmission cost on
					// that amount, limited by what the funds allow.
					int available = pp.getGrid().batteryPower() + pp.getGrid().getPower();
					available -= pp.getTransmissionCost(this, available);
					
					// If transmission cost eats everything the provider has, this action ends with
					// the transmission warning and nothing is bought.
					if(available <= 0) {
						providerTransmissionFailure = true;
						return;
					}
					
					needed = Math.min(available, maxAffordable);
					price = (pp.getWattPrice() * needed);
				}
				
				// Checks if can really afford it
				if(loadedFunds >= price) {
					// Funds move to the provider only when sendPower reports success. The
					// transmission cost is computed again for the final amount.
					boolean success = pp.sendPower(this, needed, pp.getTransmissionCost(this, needed));
					
					if(success) {
						loadedFunds -= price;
						pp.addFunds(price);
					}
					else {
						// A refused send leaves the funds untouched and shows the no-power
						// warning.
						providerFailure = true;
					}
					
				} else {
					// Reached when the funds cannot cover the price of the amount requested.
					setFailReason(" Insufficient funds");
				}
			}
		}
	}
	
	@Override
	public void onDeviceRemove() {
		// Without an economy or a known placer, loaded funds are not paid out on removal. If the
		// placer is offline, the deposit goes through the offline player.
		if(MineMain.getEconomy() != null && getPlacerUUID() != null) {
			OfflinePlayer op = Bukkit.getOfflinePlayer(getPlacerUUID());
			if(op.isOnline() == false) {
				MineMain.getEconomy().depositPlayer(op, loadedFunds);
			} else {
				MineMain.getEconomy().depositPlayer(op.getPlayer(), loadedFunds);
			}
		}
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		// Colour bands by stored power: 0 is red, 1 to 249 orange, 250 to 499 yellow, 500 to 999
		// green, and 1000 lime. For example, 300 shows yellow.
		Material mat = Material.RED_CONCRETE;
		if(getStoredPower() > 0) {
			mat = Material.ORANGE_CONCRETE;
		}
		if(getStoredPower() >= 250) {
			mat = Material.YELLOW_CONCRETE;
		}
		if(getStoredPower() >= 500) {
			mat = Material.GREEN_CONCRETE;
		}
		if(getStoredPower() >= MAX_CAPACITY) {
			mat = Material.LIME_CONCRETE;
		}
		visualIconUpdate(nearbyPlayer, mat, 1);
	}
	
	
	///-----Clicking-----///
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		// Every action on the information item depends on the economy, so it does nothing when no
		// economy is loaded.
		if(event.getSlot() == 13) {
			if(MineMain.getEconomy() == null) {
				// Nothing will open if no economy plugin
				return;
			}
			// Shift-click is checked first and returns, so a shift-left click sets the name
			// instead of also opening the selector.
			if(event.isShiftClick()) {
				// Gets name here
				class chatInput extends ChatInput{

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						PowerReceiver.this.setPRName(message);
						PowerReceiver.this.updateUI();
						player.openInventory(PowerReceiver.this.getInventory());
					}
					
				}
				
				chatInput input = new chatInput("Input the name for the reciever now.", false);
				input.start(player);
				return;
			}
			if(event.isLeftClick()) {
				// Use providers
				openProviderSelect(player);
			}
			if(event.isRightClick()) {
				// Deposit money
				class chatInput extends ChatInput{

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						// The prompt is created with numbersonly set to true. The amount is parsed
						// as a whole number, so only integer deposits are taken.
						int amount = Integer.valueOf(message);
						@SuppressWarnings("deprecation")
						Player updatedPlayer = Bukkit.getPlayer(player.getUniqueId());
						// Zero or negative amounts are ignored. Money is withdrawn only when the
						// balance covers it, and only then is it added to loadedFunds.
						if(amount <= 0) {
							// Nothing to deposit
						} else if(MineMain.getEconomy().getBalance(updatedPlayer) >= amount) {
							MineMain.getEconomy().withdrawPlayer(updatedPlayer, amount);
							MineUtil.sendMessage(updatedPlayer, LocaleUtil.messageText("PR_Input").replace("%amount%", "" + amount));
							PowerReceiver.this.loadedFunds += amount;
						} else {
							// Insufficient funds
							MineUtil.sendWarning(updatedPlayer, LocaleUtil.messageText("PR_No_Money"));
						}
						PowerReceiver.this.updateUI();
						updatedPlayer.openInventory(PowerReceiver.this.getInventory());
					}
					
				}
				
				// After either outcome the menu is refreshed and opened again for the player.
				chatInput input = new chatInput(LocaleUtil.messageText("PR_Input"), true);
				input.start(player);
				return;
				
			}
		}
		if(event.getSlot() == 11) {
			// Turning the pylon off also disconnects the device from its grid. Turning it back on
			// restores the 25 pylon.
			builtInPylon = !builtInPylon;
			if(builtInPylon == false) {
				removeBuiltInPylon();
				disconnectFromGrid();
			}
			else {
				addBuiltInPylon(25);
			}
			updateUI();
			player.playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1, 1);
		}
		if(event.getSlot() == 15) {
			// Only flips the flag; action reads it on its next run to decide whether to charge
			// grid batteries.
			chargeGridBatteries = !chargeGridBatteries;
			updateUI();
			player.playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1, 1);
		}
	}
	
	///-----Power-----///
	
	private boolean chargeGridBatteries = false;
	/**
	 * provider holds a location string made by TUMaths.locationString, not a device reference.
	 * prName is null until the player sets it through chat.
	 */
	private String prName, provider;
	
	/**
	 * Gets the name
	 * @return PR name
	 */
	public String getPRName() {
		return prName;
	}
	
	/**
	 * Sets the PR name
	 * @param name The name
	 */
	public void setPRName(String name) {
		this.prName = name;
	}
	
	/**
	 * Gets nearby power providers that are connected to a grid
	 * @return ArrayList of power providers
	 */
	public ArrayList<PowerProvider> getPossibleProviders(){
		ArrayList<PowerProvider> providers = new ArrayList<PowerProvider>();
		// The very large radius makes this search effectively unlimited. Devices not on a grid are
		// dropped, because the selector reads grid data for each entry.
		ArrayList<Device> devices = getNearbyDevicesByType(getLocation(), 100000000, "Power Provider");
		for(Device device : devices) {
			if(device.getGrid() == null) {
				continue;
			}
			// The cast relies on the type-name search returning only PowerProvider devices.
			providers.add((PowerProvider) device);
		}
		return providers;
	}
	
	/**
	 * Gets the provider
	 * @return null if no PowerProvider set
	 */
	public PowerProvider getProvider() {
		// The location is resolved on every call. It returns null if the string is unset, nothing
		// is there any more, or the device there is not a provider.
		if(provider != null) {
			Location loc = getProviderLocation();
			if(loc != null) {
				Device device = Device.getDevice(loc);
				if(device != null && device instanceof PowerProvider) {
					return (PowerProvider) device;
				}
			}
		}
		return null;
	}
	
	private Location getProviderLocation() {
		return TUMaths.getStringLocation(provider);
	}
	
	/**
	 * Gets the needed power
	 * @return The needed power // 1000 - stored
	 */
	public int getNeededPower() {
		// For example, 400 stored gives 600.
		return MAX_CAPACITY - storedPower;
	}
	
	/**
	 * Gets the stored power
	 * @return The stored power
	 */
	public int getStoredPower() {
		return storedPower;
	}
	
	/**
	 * Adds power
	 * @param amount The amount
	 */
	public void addPower(int amount) {
		// Any excess above MAX_CAPACITY is discarded, so adding 300 to 900 leaves 1000.
		storedPower += amount;
		if(storedPower > MAX_CAPACITY) {
			storedPower = MAX_CAPACITY;
		}
	}
	
	/**
	 * Consumes power
	 * @param amount The amount
	 */
	public void consumePower(int amount) {
		storedPower -= amount;
		if(storedPower < 0) {
			storedPower = 0;
		}
	}
	
	/**
	 * Checks if can consume power
	 * @param amount The amount
	 * @return True if can
	 */
	public boolean hasPower(int amount) {
		// Checks only; it does not take any power.
		if(storedPower >= amount) {
			return true;
		}
		return false;
	}
	
	@Override
	public void secondTick() {
		// Funds are reduced by whatever taxTick returns for the current balance.
		loadedFunds -= taxTick(loadedFunds);
	}
	
	///-----Startup-----///
	
	/**
	 * Stores the relevant data about this device in the main plugin. 
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerReceiver.class);
		// The template instance with a null location supplies the stack for both the item menu
		// entry and the recipe output.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerReceiver(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.REDSTONE_TORCH));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 7));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		RecipeUtils.addDefaultRecipe(new PowerReceiver(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
	
	///-----Displays-----///
	/**
	 * Opens a selector for finding your providers
	 * @param player The player
	 */
	public void openProviderSelect(Player player) {
		player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
		ItemStack pane = MainMenu.createGoldPane();
		
		// ------------- Gets providers
		ArrayList<PowerProvider> providers = new ArrayList<PowerProvider>(getPossibleProviders());
		
		// Filled while defineScrolling builds each entry, so a clicked item can be mapped back to
		// its provider by stack equality.
		HashMap<ItemStack, PowerProvider> stacks = new HashMap<ItemStack, PowerProvider>();
		
		class providerSelector extends TUInterfaceScrolling{
			public providerSelector(String name, int rows) {
				super(name, rows);
			}

			@Override
			public ItemStack defineScrolling(int integer) {
				// Indices past the end of the provider list give null, which leaves those
				// scrolling slots empty.
				if(providers.size() > integer) {
					PowerProvider provider = providers.get(integer);
					
					ArrayList<String> lore = new ArrayList<String>();
					
					double kwPrice = TUMaths.roundDouble(provider.getWattPrice()*1000, 4);
					
					DecimalFormat df = new DecimalFormat("0.0000");
					String watt = df.format(provider.getWattPrice());
					lore.add(MineUtil.colon(" Watt Price", watt + " (" + kwPrice + " per kw)"));
					
					PowerGrid grid = provider.getGrid();
					lore.add(MineUtil.colon(" Stored Power", TUMaths.simplifyNumber(grid.batteryPower()) + "/" + TUMaths.simplifyNumber(grid.batteryMaxCapacity())));
					lore.add(MineUtil.colon(" Available Power", TUMaths.simplifyNumber(grid.getPower())));
					lore.add(MineUtil.colon(" Power Generation", TUMaths.simplifyNumber(grid.getLogger().getGenerationRate()) + "/" + TUMaths.simplifyNumber(grid.getPotentialGeneration())));
					// The loss is shown as a percentage, so 0.05 displays as 5.0%.
					lore.add(MineUtil.colon(" Transmission Loss", provider.getTransmissionLoss(PowerReceiver.this)*100 + "%"));
					
					lore.add(" ");
					lore.add(ChatColor.WHITE + "  -> Click to select provider");
					
					ItemStack stack = TUItems.createItem(Material.PAPER, MineItems.whiteBold() + "Provider - " + provider.getPlacerName(), lore);
					stacks.put(stack, provider);
					return stack;
				}
				return null;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				PowerProvider provider = stacks.get(item);
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				// Saving the location string and the current price here sets the price ceiling
				// that action checks before every purchase.
				PowerReceiver.this.provider = TUMaths.locationString(provider.getLocation());
				PowerReceiver.this.lastPrice = provider.getWattPrice();
				PowerReceiver.this.updateUI();
				player.openInventory(PowerReceiver.this.getInventory());
			}
			
		}
		
		//Creating inv
		providerSelector face = new providerSelector(ChatColor.GOLD + "" +ChatColor.BOLD + "Power Provider Selector", 6);
		// Bottom row 45 to 53 is filled with panes, except 47, 49 and 51, which hold the scroll
		// arrows and the return button.
		for(int i = 45; i <= 53; i++) {
			if(i == 47 || i == 51 || i == 49) {
				continue;
			}
			face.addComponent(new TUIComponent(i, pane));
		}
		ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();
		// The top five rows, slots 0 to 44, show the provider entries.
		for(int j = 0; j <= 44; j++) {
			scrollingSlots.add(j);
		}
		
		face.setScrollingSlots(scrollingSlots);
		
		// Creating the scroll TUI
		TUIComponent leftScroller = MineUtil.createLeftScroll(47);

		TUIComponent rightScroller = MineUtil.createRightScroll(51);
		
		class returnButton extends TUIComponent{
			public returnButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
				player.openInventory(PowerReceiver.this.getInventory());
			}
		}
		returnButton returnButt = new returnButton(49, MainMenu.createReturnArrow());
		
		face.addComponent(returnButt);
		face.addComponent(leftScroller);
		face.addComponent(rightScroller);
		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);
		
		// Draws the first page before opening, so defineScrolling fills the stack map before any
		// click can arrive.
		face.updateScrolling();
		
		face.openInterface(player);
	}
}
