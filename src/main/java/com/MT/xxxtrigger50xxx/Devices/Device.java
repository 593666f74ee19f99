/*
 * Base type for placed machines. Each device is tied to a block location, registered in static
 * lookups, stored through Saveable, and driven by a repeating task that compute() starts to run
 * once per second. That task refreshes displays and checks that the block still matches the
 * device's material, tearing the device down if it does not. It also reconnects power through
 * tickGrid() and calls the secondTick, noGridTick, visualUpdate and playerNearbyUpdate hooks.
 * tickDeviceAction is a separate public entry point: it settles idle power and, each time the
 * action timer runs out, calls the subclass's action() once per overdrive level. The class also
 * keeps liquid tanks, inventory slot roles, module bonuses, upkeep wear, pylon wires and a
 * block-connection selector, and removeDevice() unwinds the shared static lists.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.RightClickBlockInput;
import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.API.MTEvents.PolluteSuperChunkEvent;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Generators.HeatExchanger;
import com.MT.xxxtrigger50xxx.Devices.Generators.HeavySteamGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.NuclearReactor;
import com.MT.xxxtrigger50xxx.Devices.Generators.PetroleumEngine;
import com.MT.xxxtrigger50xxx.Devices.Generators.SteamEngine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Boiler;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.CrudeAssembler;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Pollution.BiterNest;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;

public abstract class Device extends Saveable{
	private static final long serialVersionUID = -8432590091722449941L;

	/**
	 * Default block material; getMaterial() returns it only when MineItems.itemMaterial has no
	 * entry for this deviceName.
	 */
	protected Material materialType = Material.CRAFTING_TABLE;
	protected String deviceName = "Device";

	/**
	 * Serialized location string; cachedLocation is parsed from it on demand. It stays null for
	 * prototypes built with a null location, and several tasks check for null before they touch
	 * the world.
	 */
	private String location;
	/**
	 * "None" is the no-failure value; updatePowerState, createInfoIcon, withFailReason and
	 * crafterLore all compare against that exact literal.
	 */
	private String failReason = "None";

	/**
	 * Slot roles for the device inventory. The getters return copies, but the setters below store
	 * the caller's list itself.
	 */
	private ArrayList<Integer> inputSlotNumbers = new ArrayList<Integer>();
	private ArrayList<Integer> outputSlotNumbers = new ArrayList<Integer>();
	private ArrayList<Integer> clickableSlots = new ArrayList<Integer>();

	/**
	 * Passed to TUInventory.createInventory for both the device inventory and the module
	 * inventory.
	 */
	private int uiSize = 3;
	/**
	 * Power drawn on each tickActivePower call; a positive value set through setIdlePower also
	 * sets needsPower.
	 */
	private int idlePower = 0;
	/**
	 * Power a device needs for its action. tickActivePower only checks that the grid holds this
	 * amount and does not consume it; getActionPower scales it through PlanetHandler.
	 */
	private int actionPower = 0;
	private int powerGen = 0;
	private int pollutionGen = 0;

	public int lastGen = 0;

	/**
	 * Set at the end of removeDevice; the repeating task in compute() cancels itself on its next
	 * run once it sees this flag.
	 */
	private boolean removed = false;
	private boolean useUI = false;
	private boolean allowOpen = false;
	private boolean powered = false;
	private boolean refreshInv = false;
	private boolean needsPower = false;
	private boolean producingPower = false;
	private boolean consumingPower = false;

	private int gridRange = 0;

	/**
	 * Not serialized. After a load it starts null, and tickGrid() finds a grid again.
	 */
	private transient PowerGrid powerGrid = null;

	/**
	 * When true, storePhysicalForm copies the inventory into strItems and recreatePhysicalForm
	 * restores it from there.
	 */
	private boolean storeForm = true;
	/**
	 * Counted in calls to deviceActionTick; 0 disables timed actions completely.
	 */
	private int actionTimer = 0;
	/**
	 * Field initializers run in source order before any subclass can call setActionTimer, so this
	 * roll uses an actionTimer of 0.
	 */
	private int timer = TUMaths.rollRange(0, actionTimer);
	private boolean usingAutoUI = false;
	/**
	 * Transient and true again after a load, so the first deviceActionTick renders the UI even
	 * with no viewers and no nearby player.
	 */
	private transient boolean firstRender = true;

	/**
	 * The keys of storedLiquids decide which liquids a device accepts (acceptsLiquid and
	 * getLiquidTypes); maxLiquids holds the cap per type.
	 */
	private HashMap<LiquidType, Integer> storedLiquids = new HashMap<LiquidType, Integer>();
	private HashMap<LiquidType, Integer> maxLiquids = new HashMap<LiquidType, Integer>();
	
	/**
	 * Selects how visualIconUpdate shows an icon: as a dropped item entity, as an ItemDisplay, or
	 * not at all.
	 */
	public enum VisualType{
		DISPLAY, ITEM, NONE
	}
	
	/**
	 * Any state other than ON stops actions; deviceActionTick then uses getPoweredStateString as
	 * the fail reason.
	 */
	public enum PoweredState{
		ON, OFF_BATTERY_MONITOR, OFF_MANUAL, OFF_BREAKER, OFF_RADIATION
	}

	public enum LiquidType {
		WATER, OIL, STEAM, HEAVYOIL, LIGHTOIL, PETROL, LUBRICANT, SULFURIC_ACID, WASTE_WATER;
		
		/**
		 * Returns the shared static list itself, so a change a caller makes is seen everywhere.
		 */
		public static ArrayList<LiquidType> getBarrelPumpLiquids(){
			return barrelAble;
		}
		
		/**
		 * Holds every type except WASTE_WATER. It is filled by the static block below, which runs
		 * after this initializer because it comes later in the source.
		 */
		private static ArrayList<LiquidType> barrelAble = new ArrayList<LiquidType>();
		
		static {
			for(LiquidType type : LiquidType.values()) {
				if(type == WASTE_WATER) continue;
				barrelAble.add(type);
			}
		}
	}
	
	/**
	 * Rebuilt empty by recreateInv; its contents come back from strItems through
	 * recreatePhysicalForm.
	 */
	public transient Inventory inv = null;

	private transient Location cachedLocation;

	private boolean allowPowerIndicator = true;

	/**
	 * Lookup by block location. Keys are clones taken from getLocation(), so no caller can move a
	 * key by changing the Location it holds.
	 */
	private static HashMap<Location, Device> allDevices = new HashMap<Location, Device>();
	public static ArrayList<Turret> allTurrets = new ArrayList<Turret>();

	/**
	 * Kept alongside allDevices so that loops can walk devices without copying; getDevicesREADONLY
	 * hands out this live list.
	 */
	private static ArrayList<Device> readDevices = new ArrayList<Device>();
	/**
	 * Devices that act as pylons. Adding a device here or removing one clears every device's
	 * lastNearbyPylons, so tickGrid searches again.
	 */
	private static ArrayList<Device> readPylons = new ArrayList<Device>();

	/**
	 * Owner UUID as a string; getPlacerUUID parses it once into the transient uuid field.
	 */
	private String placerUUID = null;
	private PoweredState state = PoweredState.ON;
	
	public boolean chainingMoverBehavior = false;
	public boolean standardMoverBehavior = false;
	public boolean builtInPylon = false;
	public boolean isPylon = false;

	private boolean isPublic = false;
	
	/**
	 * Number of action cycles still to be lost to radiation. Each lost cycle lowers it by one and
	 * does not reset the timer.
	 */
	public int radFailure = 0;
	public int builtInPylonRange = 0;
	public int version = 1;
	
	private ArrayList<String> tags = new ArrayList<String>();
	
	/**
	 * A non-null location registers a live device. A null location makes a prototype that is never
	 * saved, is marked for deletion, and is kept in allDeviceClasss, one per concrete class.
	 */
	public Device(Location loc) {
		// The Saveable key is the location string with every "/" replaced by "==".
		super("Device Data", TUMaths.locationString(loc, "UTILITY").replace("/", "=="));

		if(loc != null) {
			this.location = TUMaths.locationString(loc);
			addDevice(this);
			DeviceDataBase.db.addData(this);
			setSave(false);

			// Runs one tick later. By then the subclass constructor has finished, so deviceName
			// holds the subclass's name when the furnace is renamed.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				@Override
				public void run() {
					Block block = loc.getBlock();
					BlockState state;
					if((state = block.getState()) instanceof Furnace) {
						Furnace furnace = (Furnace) state;
						furnace.setCustomName(MineItems.whiteBold() + deviceName);
						furnace.update();
					}
				}
			}, 1);
		}else {
			setSave(false);
			setDelete(true);
			// A later null-location construction of the same class replaces this entry.
			allDeviceClasss.put(getClass(), this);
		}
	}

	/**
	 * Unlike getMaterial(), returns the raw field and ignores any MineItems.itemMaterial override.
	 */
	public Material getPlaceType() {
		return materialType;
	}

	@Override
	public void onCreate(boolean isFirstTime) {
		if(!isFirstTime) {
			// Treats a freshly loaded device as far from every player (above the 64-block nearby
			// threshold) until something updates this value.
			this.closestPlayerDistance = 1000;

			String worldName = TUMaths.getWorldNameFromLOCString(location);
			if(worldName != null) {
				World world = Bukkit.getWorld(worldName);
				if(world != null) {
					loadDevice();
				}else {
					if(!pendingDevices.containsKey(worldName)) {
						pendingDevices.put(worldName, new HashSet<Device>());
					}
					pendingDevices.get(worldName).add(this);
				}
			}
		}else {
			runPostCreate();
		}
	}

	/**
	 * Order matters here: repair a missing powered state, register again (the static registry is
	 * rebuilt on each load), schedule post-create, then clear overdrive and start the repeating
	 * task. A null location stops before compute().
	 */
	public void loadDevice() {
		if(isRemoved()) return;
		if(this.getPoweredState() == null) {
			this.setPoweredState(PoweredState.ON);
		}
		addDevice(this);
		this.runPostCreate();
		if(location == null) return;
		this.setOverDrive(0);
		this.compute();
	}
	
	/**
	 * Runs one tick later, like the furnace rename. If a head value is set and no material
	 * override exists, the display stack becomes a skull built from that value. postCreate is then
	 * called with false on every path through here.
	 */
	private void runPostCreate(){
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			@Override
			public void run() {
				if(location == null || isRemoved()) return;
				if(getHeadDevValue() != null && !MineItems.itemMaterial.containsKey(deviceName)) {
					setDisplayStackString(SkullCreator.getHead(getHeadDevValue()));
					handleDisplay();
				}
				postCreate(false);
			}
		}, 1);
	}

	/**
	 * Hook for subclasses; the base version does nothing.
	 */
	public void postCreate(boolean isFirstTime) {

	}
	
	/**
	 * When on, lastCrowding counts same-named devices within crowdingDistance so that
	 * getCrowdingEffeciency can lower output.
	 */
	private boolean useDeviceCrowding = false;
	private int lastCrowding = 0;
	public int crowdingDistance = 25;
	/**
	 * Becomes true once a grid tick leaves a connected device unchanged; until then the grid is
	 * ticked even with no player nearby.
	 */
	private transient boolean initialTickingComplete = false;
	private transient boolean ranValidation = false;
	/**
	 * Counts task runs toward the next inventory snapshot at 600.
	 */
	private transient int invStoreTimer = 0;
	/**
	 * Flags that updatePowerPylonUpgrade raises; tickPylonUpgrade and the task in compute() clear
	 * them after they recompute.
	 */
	public boolean doPlyonUpdate = true;
	public boolean doCrowdingUpdate = true;
	
	public transient double closestPlayerDistance;

	/**
	 * Linear penalty per crowding neighbour, clamped at zero. Example: lastCrowding 3 with
	 * penaltyPer 0.1 gives 0.7; lastCrowding 12 gives -0.2, which becomes 0.
	 */
	public double getCrowdingEffeciency(double penaltyPer) {
		double eff = 1 - (lastCrowding * penaltyPer);
		if(eff < 0) eff = 0;
		return eff;
	}

	/**
	 * Starts the per-second loop. The task runs one tick after this call and then every 20 ticks,
	 * and it cancels itself once removed is set.
	 */
	public void compute() {
		if(inv == null) {
			recreateInv();
		}
		// The chunk ticket flag is transient, so it is reset before ticketChunk decides again.
		this.addedTicket = false;
		if(removed) {
			removeDevice();
			return;
		}
		updatePylonUpgrade();
		// A random start between 0 and 600 spreads the periodic snapshots so that devices do not
		// all serialize on the same run.
		invStoreTimer = TUMaths.rollRange(0,  600);
		new BukkitRunnable() {
			public void run() {
				if(removed) {
					this.cancel();
					return;
				}
				handleDisplay();
				if(MineMain.useDeviceTextIcons) handleTextDisplay();

				invStoreTimer++;
				// About every 600 runs the inventory is copied into strItems. When the offline
				// setting is on and the owner is offline and not op, this run then stops before
				// any ticking.
				if(invStoreTimer >= 600) {
					invStoreTimer = 0;
					storePhysicalForm();
					if(MineMain.devicesDisableOffline && getPlacerUUIDString() != null) {
						OfflinePlayer player = Bukkit.getOfflinePlayer(UUID.fromString(getPlacerUUIDString()));
						if(!player.isOnline() && !player.isOp()) {
							return;
						}
					}
				}
				// With requireLoadedChunks set, a device with no player within chunkViewDistance
				// skips all the per-second work below.
				if(MineMain.requireLoadedChunks && closestPlayerDistance > MineMain.chunkViewDistance) return;
				
				// 64 blocks is the nearby threshold for validation, grid ticks, visuals and chunk
				// tickets.
				boolean nearby = closestPlayerDistance <= 64;
				
				tickPylonUpgrade();
				Location deviceLocation = null;
				// Recounts only when updateCrowdingDevices has flagged this device. The search
				// includes the device itself (same name, distance 0), hence the minus one.
				if(useDeviceCrowding && nearby && doCrowdingUpdate) {
					deviceLocation = getLocationREADONLY();
					lastCrowding = Device.getNearbyDevicesByType(deviceLocation, crowdingDistance, getName()).size() - 1;
					doCrowdingUpdate = false;
				}
				// Runs while a player is near, and at least once even when nobody is. Any filled
				// cauldron variant passes for a CAULDRON device; any other material mismatch
				// removes the device completely and ends this run.
				if(nearby || !ranValidation) {
					if(deviceLocation == null)  deviceLocation = getLocationREADONLY();
					ranValidation = true;
					Material currentMat = deviceLocation.getBlock().getType();
					Material deviceMaterial =  getMaterial();
					if(deviceMaterial != null && (deviceMaterial != currentMat)) {
						boolean isCauldron = deviceMaterial == Material.CAULDRON && Tag.CAULDRONS.isTagged(currentMat);
						if(!isCauldron) {
							onDeviceRemove();
							cleanup();
							iconCleanup();
							removeDevice();
							removeLinkedDisplay();
							return;
						}
					}
				}
				// Ticks the grid while a player is near, until the first stable connection, or
				// whenever the device has no grid. initialTickingComplete is set once a tick
				// changes nothing and a grid is present.
				if((nearby || !initialTickingComplete || getGrid() == null)  && allowGridConnectionTick()) {
					boolean gridChanged = tickGrid();
					if(!gridChanged && !initialTickingComplete && getGrid() != null) {
						initialTickingComplete = true;
					}
				}
				secondTick();
				
				// getGrid() returns freePower when the power system is off, so this hook only runs
				// when power is on and the device is unconnected.
				if(getGrid() == null) { 
					noGridTick();
				}

				visualUpdate(nearby);
				playerNearbyUpdate(nearby);
				ticketChunk(nearby);
			}
		}.runTaskTimer(MineMain.getPlugin(), 1, 20L);
	}

	/**
	 * Hook that the task in compute() calls each second while the device has no grid.
	 */
	public void noGridTick() {
		
	}
	
	public void secondTick() {
		
	}

	/**
	 * Countdown in taxTick calls; 86400 is one day counted in seconds.
	 */
	public int taxingSeconds = 86400;

	/**
	 * Returns the tax due on storedBalance, or 0. Balances below taxMin return 0 and do not
	 * advance the countdown. When the countdown reaches zero it restarts, and the amount is paid
	 * to the collector if one is set. Example: balance 10000 with taxPCT 0.02 returns 200.
	 */
	public double taxTick(double storedBalance) {
		if(storedBalance < MineMain.taxMin) return 0;
		
		if(taxingSeconds > 0) taxingSeconds--;

		if(taxingSeconds <= 0) {
			taxingSeconds = 86400;
			double amountTaxed = storedBalance * MineMain.taxPCT;
			
			if(MineMain.taxCollector != null) {
				OfflinePlayer op = Bukkit.getOfflinePlayer(MineMain.taxCollector);
				if(op != null) {
					MineMain.getEconomy().depositPlayer(op, amountTaxed);
				}else {
					TUMaths.sendConsoleMessage("Tax Collector is not a valid player.");
				}
			}
			return amountTaxed;
		}else {
			return 0;
		}
	}
	
	/**
	 * Settles idle power before the action step, so isPowered() and failReason are current when
	 * deviceActionTick reads them.
	 */
	public void tickDeviceAction() {
		tickActivePower();
		deviceActionTick(closestPlayerDistance <= 64);
	}

	/**
	 * Holds a plugin chunk ticket while a player is within 64 blocks and drops it otherwise;
	 * addedTicket stores the result of addPluginChunkTicket.
	 */
	private void ticketChunk(boolean nearby) {
		if(nearby) {
			if(!addedTicket) {
				addedTicket = getLocationREADONLY().getChunk().addPluginChunkTicket(MineMain.getPlugin());
			}
		}else {
			if(addedTicket) {
				getLocationREADONLY().getChunk().removePluginChunkTicket(MineMain.getPlugin());
				this.addedTicket = false;
			}
		}
	}

	/**
	 * Works out powered (idle draw met) and hasActivePower (grid holds the action draw). A cost of
	 * zero or less counts as met. Idle power is taken from the grid only in state ON, but the
	 * device still counts as powered whenever the grid holds that amount.
	 */
	private void tickActivePower(){
		boolean powered = true;
		boolean hasActivePower = true;

		if(!MineMain.usingPowerSystem()) {
			updatePowerState(true, true);
			return;
		}
		boolean needsPower = isNeedsPower();
		if(!needsPower) {
			updatePowerState(true, true);
			return;
		}
		
		PowerGrid grid = getGrid();

		int idlePower = getIdlePower();
		int actionPower = getActionPower();

		powered = false;
		hasActivePower = false;

		if(idlePower <= 0) {
			powered = true;
		}else{
			if(grid != null && grid.hasPower(idlePower)) {
				if(getPoweredState() == PoweredState.ON) {
					grid.consumePower(this, idlePower);
				}
				powered = true;
			}
		}
		
		if(actionPower <= 0) {
			hasActivePower = true;
		}else {
			if(grid != null && grid.hasPower(actionPower)) {
				hasActivePower = true;
			}
		}
		
		updatePowerState(powered, hasActivePower);
	}
	
	/**
	 * Clears failReason only when it holds the power message, so a reason such as a radiation or
	 * repair message survives a powered tick.
	 */
	private void updatePowerState(boolean powered, boolean hasActivePower) {
		this.powered = powered;
		if(powered && hasActivePower) {
			if("Not Enough Power".equals(failReason)) {
				failReason = "None";
			}
		}else {
			failReason = "Not Enough Power";
		}
	}
	
	
	/**
	 * True for an action cycle paid for by efficiency. getIdlePower and getActionPower then return
	 * 0, and that cycle causes neither pollution nor wear.
	 */
	public boolean noActionPowerCost = false;
	/**
	 * consumingPower is reset here, so it reads true only if something sets it again during this
	 * call. When the timer reaches zero in state ON, the efficiency, speed and overdrive bonuses
	 * are applied and overDriveAction runs.
	 */
	private void deviceActionTick(boolean nearby) {
		connectionsGridTick();
		setConsumingPower(false);
		if(actionTimer != 0) {
			timer--;
			if(timer <= 0) {
				if(getPoweredState().equals(PoweredState.ON)) {
					// Uses up the cycle without resetting timer, so the next call passes the timer
					// check again, until radFailure reaches 0.
					if(radFailure > 0) {
						radFailure -= 1;
						setFailReason("Radiation Failure");
						return;
					}
					noActionPowerCost = false;
					timer = actionTimer;
					// The efficiency accumulator is capped at 100 by its setter; reaching 100 buys
					// one free cycle. Example: a rate of 25 per cycle gives a free cycle every
					// fifth cycle.
					if(getEffAccumulation() >= 100) {
						setEffAccumulation(getEffAccumulation() - 100);
						noActionPowerCost = true;
					}
					if(nearby) {
						if(!isPowered()) {
							if(closestPlayerDistance <= 24) {
								spawnInactiveParticles();
							}
						}

					}
					if(isPowered()) {
						failReason = "None";
					}

					// Every full 100 of speed accumulation adds one extra action this cycle.
					// Example: 250 gives bonusDrive 2 and leaves 50.
					int bonusDrive = (int)((double)getSpeedAccumulation() / 100F);

					if(bonusDrive > 0) {
						setSpeedAccumulation(getSpeedAccumulation() - (bonusDrive * 100));
					}

					// Accumulators grow only after the actions run, so a rate added this cycle
					// first counts on the next cycle.
					overDriveAction(bonusDrive);
					if(getModuleRateEfficiency() > 0) {
						setEffAccumulation(getEffAccumulation() + getModuleRateEfficiency());
					}
					if(getModuleRateSpeed() > 0) {
						setSpeedAccumulation(getSpeedAccumulation() + getModuleRateSpeed());
					}
				}else {
					failReason = getPoweredStateString();
					actionNotPowered();
				}
			}
		}
		
		// Renders the UI only for an open inventory near a player, or once after a load. With
		// refreshInv set, the inventory is emptied before updateUI redraws it.
		if(nearby || firstRender) {
			if(getInventory().getViewers().size() > 0 || firstRender) {
				if(isRefreshInv()) {
					inv.clear();
				}
				updateUI();
				firstRender = false;
			}
		}
	}

	/**
	 * Runs action() effectiveDrive + bonusDrive + 1 times. Example: overdrive 2 plus a bonus of 1
	 * gives 4 actions. Worn-out upkeep or an active EMP stops the loop before the next action.
	 */
	private long overDriveAction(int bonusDrive) {
		long longestDelay = 0;
		int effectiveDrive = getEffectiveDrive() + bonusDrive;

		for(int i = 0; i <= effectiveDrive; i++) {
			if(MineMain.useUpkeep && usesUpkeep() && actionsRemaining == 0) {
				ItemStack repair = getRepairStack();
				String name = "Not Set";
				if(repair != null) {
					name = TUItems.getItemName(repair);
				}
				setFailReason("Repair With: " + name);
				break;
			}
			
			// Only one EMP second is used per cycle, because the loop breaks on the first check.
			if(tickEMP()) {
				setFailReason("EMP " + empTime + "s");
				break;
			}

			action();
			if(!noActionPowerCost) createPollution();

			// Wear only counts on paid cycles where the action marked the device as consuming
			// power.
			if(MineMain.useUpkeep && usesUpkeep() && !noActionPowerCost && isConsumingPower()) {
				tickBreakdown();
			}
		}
		return longestDelay;
	}

	/**
	 * Hook that can keep a device out of grid ticking; the base version allows it.
	 */
	public boolean allowGridConnectionTick() {
		return true;
	}
	
	public void actionNotPowered() {

	}

	/**
	 * Items stored as serialized strings with amount 1, so stack size never affects a match.
	 */
	public boolean useSpecificInputs = false;
	private HashSet<String> specificInputs;

	public boolean hasSpecificInputs() {
		if(specificInputs == null || specificInputs.size() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * The clone with amount 1 makes the key match whatever amount the caller's stack has; the
	 * caller's stack is left unchanged.
	 */
	public void addSpecificInput(ItemStack stack) {
		if(specificInputs == null) specificInputs = new HashSet<String>();
		ItemStack stack2 = stack.clone();
		stack2.setAmount(1);
		specificInputs.add(TUItems.createStackString(stack2));
	}

	public void removeSpecificInput(ItemStack stack) {
		if(specificInputs == null) specificInputs = new HashSet<String>();
		ItemStack stack2 = stack.clone();
		stack2.setAmount(1);
		specificInputs.remove(TUItems.createStackString(stack2));
	}

	public boolean isSpecificInput(ItemStack stack) {
		ItemStack stack2 = stack.clone();
		stack2.setAmount(1);
		return specificInputs.contains(TUItems.createStackString(stack2));
	}

	private transient boolean addedTicket = false;

	/**
	 * The pollution chunk, looked up once on first pollution and kept for later calls.
	 */
	private transient SuperChunk sc;

	/**
	 * Adds pollutionGen × pollutionMP, cut to an int, to the device's super chunk while it
	 * consumes or produces power, or when forced. Example: 10 × 1.5 gives 15. A cancelled
	 * PolluteSuperChunkEvent stops it. Devices in space still fire the event but add nothing.
	 */
	public void createPollution(boolean forced) {
		if(!MineMain.usePollution) return;
		if(getPollutionGen() > 0) {
			if(MineMain.hasAnyNoPollution) {
				// The disabled list is compared against World.toString() rather than the world
				// name.
				if(MineMain.disabledPollutionWorlds.contains(getLocationREADONLY().getWorld().toString())) return;
			}
			if(isConsumingPower() || isProducingPower() || forced) {
				if(sc == null) {
					sc = SuperChunk.getSuperChunk(getLocation());
				}
				int pollution = (int) (getPollutionGen() * MineMain.pollutionMP);

				PolluteSuperChunkEvent event = new PolluteSuperChunkEvent(this, sc, pollution);
				Bukkit.getPluginManager().callEvent(event);

				if(event.isCancelled()) return;

				if(inSpace()) return;
				sc.addPollution(pollution);
				sc.addPollutingLocation(getLocation());

				// Pollution is logged with the grid only when a grid exists.
				if(getGrid() != null) {
					getGrid().getLogger().logPollution(pollution);
				}
			}
		}
	}
	
	public void createPollution() {
		createPollution(false);
	}

	/**
	 * Always builds a new, empty inventory; any open view keeps the old one, and contents come
	 * back only through recreatePhysicalForm.
	 */
	public void recreateInv() {
		inv = TUInventory.createInventory(MineItems.uiTitle() + deviceName, uiSize, "MTINV:" + deviceName);
	}

	/**
	 * Cached result of getNearbySharedPylons, cleared whenever a pylon is added or removed.
	 */
	private transient ArrayList<Device> lastNearbyPylons = null;
	private transient RegionPylon linkedRegionPylon = null;
	public transient boolean staleRegionPylon = false;
	/**
	 * Returns true when the connection changed this call. It picks the largest non-region grid
	 * reached through nearby shared pylons (on a tie the first found wins). It leaves the current
	 * grid if the device is neither its source nor connected to it, if it sits on a region grid
	 * while a normal grid is in reach, or if a larger normal grid is in reach. Example: on a grid
	 * of 5 with a neighbour grid of 12 in reach, the device disconnects and joins the 12.
	 */
	public boolean tickGrid() {
		PowerGrid largestGrid = null;
		Device connector = null;
		UUID uuid = null;
		if(getPlacerUUIDString() != null) uuid = getPlacerUUID();

		if(lastNearbyPylons == null) {
			lastNearbyPylons = getNearbySharedPylons(uuid);
		}
		
		int largestSize = -1;
		int size = lastNearbyPylons.size();
		for(int i = 0; i < size; i++){
			Device localDevice = lastNearbyPylons.get(i);
			PowerGrid grid = localDevice.getGrid();
			if(grid == null || grid.isRegionGrid) continue;

			int gridSize = grid.gridSize();

			if(gridSize > largestSize) {
				largestSize = gridSize;
				largestGrid = grid;
				connector = localDevice;
			}
		}

		if(powerGrid != null) {
			int currentSize = powerGrid.gridSize();

			// Precedence reads (not source and not connected) or (region grid and a normal grid in
			// reach) or (a larger normal grid in reach).
			boolean shouldDisconnect = !powerGrid.isGridSource(this) && !powerGrid.isConnected(this) || (powerGrid.isRegionGrid && largestGrid != null) || (largestGrid != null && !powerGrid.isRegionGrid && currentSize < largestSize);

			if(shouldDisconnect) {
				disconnectFromGrid();
			}
		}
		if(powerGrid == null) {

			if (largestGrid != null) {
				powerGrid = largestGrid;
				largestGrid.addGridDevice(this, connector);
				linkedRegionPylon = null;
				return true;
			}
			// A pylon that finds no grid starts a new one of its own.
			if(this.isPylon()) {
				powerGrid = new PowerGrid(this);
				return true;
			}
		}

		// Region grids are the fallback when there is no normal grid. The best region pylon is
		// looked up again only when none is linked or the link is stale, and only with WorldGuard
		// in use.
		if(powerGrid == null || powerGrid.isRegionGrid) {
			RegionPylon bestRegion = null;
			if(linkedRegionPylon == null || staleRegionPylon) {
				this.staleRegionPylon = false;
				if(MineMain.usingWorldGuard) {
					bestRegion = RegionPylon.getBestRegionPylon(this);
				}
				if(bestRegion != linkedRegionPylon) {
					if(powerGrid != null && powerGrid.isRegionGrid) {
						this.disconnectFromGrid();
					}
					linkedRegionPylon = bestRegion;
				}	
			}else {
				bestRegion = linkedRegionPylon;
			}
			
			if(bestRegion == null || bestRegion.getGrid() == null) {
				if(powerGrid != null && powerGrid.isRegionGrid) {
					this.disconnectFromGrid();
					return true;
				}
			}else {
				if(powerGrid != bestRegion.getGrid()) {
					if(powerGrid != null) this.disconnectFromGrid();
					powerGrid = bestRegion.getGrid();
					powerGrid.addGridDevice(this, bestRegion);
					return true;
				}
			}
		}else {
			linkedRegionPylon = null;
		}
		
		return false;
	}

	/**
	 * Tells the grid to drop this device as well as clearing the reference; removeFromGrid only
	 * clears the reference.
	 */
	public void disconnectFromGrid() {
		if(powerGrid == null) return;
		powerGrid.removeDevice(this);
		powerGrid = null;
	}

	public void removeFromGrid() {
		powerGrid = null;
	}

	public abstract void updateUI();

	public abstract void action();

	/**
	 * Input hooks for subclasses; each base version ignores the event and returns false.
	 */
	public boolean onWireRightClick(PlayerInteractEvent event) {
		return false;
	}

	public boolean onLeftClick(PlayerInteractEvent event) {
		return false;
	}

	public boolean onRightClick(PlayerInteractEvent event) {
		return false;
	}

	public void visualUpdate(boolean nearbyPlayer) {

	}

	public void playerNearbyUpdate(boolean nearbyPlayer) {

	}

	public void cleanup() {

	}
	
	public int getGridScore() {
		return 1;
	}

	public void onDeviceRemove() {

	}

	/**
	 * Returns a clone, so callers can add offsets, as many in this class do.
	 */
	public Location getLocation() {
		if(cachedLocation == null) cachedLocation = TUMaths.getStringLocation(location);
		return cachedLocation.clone();
	}
	
	/**
	 * Returns the shared cached Location; callers must not change it, or every later location
	 * check would use the changed value.
	 */
	public Location getLocationREADONLY() {
		if(cachedLocation == null) cachedLocation = TUMaths.getStringLocation(location);
		return cachedLocation;
	}

	public Inventory getInventory() {
		if(inv == null) {
			recreateInv();
		}
		return inv;
	}

	/**
	 * Stores the given list itself; later changes the caller makes to it change this device's
	 * slots.
	 */
	public void setInputSlots(ArrayList<Integer> slots) {
		inputSlotNumbers = slots;
	}

	public void setOutputSlots(ArrayList<Integer> slots) {
		outputSlotNumbers = slots;
	}

	public void setClickableSlots(ArrayList<Integer> slots) {
		clickableSlots = slots;
	}

	public ArrayList<Integer> getOutSlots(){
		return new ArrayList<Integer>(outputSlotNumbers);
	}

	public ArrayList<Integer> getInSlots(){
		return new ArrayList<Integer>(inputSlotNumbers);
	}

	/**
	 * Clones each valid input stack, so the caller can change the results without touching the
	 * inventory.
	 */
	public ArrayList<ItemStack> getInputItemsAsClones(){
		ArrayList<ItemStack> inputItems = new ArrayList<ItemStack>();

		Inventory inv = getInventory();

		for(int i : new ArrayList<Integer>(inputSlotNumbers)) {
			if(TUItems.isValid(inv.getItem(i))) {
				inputItems.add(inv.getItem(i).clone());
			}
		}

		return new ArrayList<ItemStack>(inputItems);
	}

	/**
	 * Returns the stacks as the inventory hands them out, with no clone, unlike
	 * getInputItemsAsClones.
	 */
	public ArrayList<ItemStack> getInputItems(){
		Inventory inv = getInventory();

		ArrayList<ItemStack> inputItems = new ArrayList<ItemStack>(inputSlotNumbers.size());

		for(int i : inputSlotNumbers) {
			ItemStack item = inv.getItem(i); 
			if(TUItems.isValid(item)) {
				inputItems.add(item);
			}
		}
		return inputItems;
	}

	/**
	 * First empty output slot, or -1 when all are occupied.
	 */
	public int getOutputSlot() {
		Inventory inv = getInventory();
		for(int i : outputSlotNumbers) {
			if(!TUItems.isValid(inv.getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A similar stack with room, else an empty output slot, else -1.
	 */
	public int getOutputSlotFor(ItemStack stack) {
		// Example: for a stack of 10 and a slot holding 60 of a similar item with a maximum of 64,
		// 70 exceeds 64, so that slot is skipped.
		for(int slot : getOutSlots()) {
			ItemStack current = getInventory().getItem(slot);
			if(current != null && current.isSimilar(stack) && current.getAmount() + stack.getAmount() <= current.getMaxStackSize()) return slot;
		}
		return getOutputSlot();
	}

	/**
	 * Adds the whole stack or nothing, and never splits it over slots. It merges into a similar
	 * stack with room, otherwise places a clone in an empty slot; false means no slot could take
	 * it.
	 */
	public boolean addOutput(ItemStack stack) {
		int slot = getOutputSlotFor(stack);
		if(slot == -1) return false;
		ItemStack current = getInventory().getItem(slot);
		if(current != null && current.isSimilar(stack)) {
			current.setAmount(current.getAmount() + stack.getAmount());
			getInventory().setItem(slot, current);
		}else {
			getInventory().setItem(slot, stack.clone());
		}
		return true;
	}

	/**
	 * True when at least the given number of output slots are empty; asking for 0 returns true.
	 */
	public boolean hasOutputSpace(int slots) {
		int openSlots = 0;
		Inventory inv = getInventory();
		for(int i : outputSlotNumbers) {
			if(!TUItems.isValid(inv.getItem(i))) {
				openSlots++;
				if(openSlots >= slots) break;
			}
		}
		if(openSlots >= slots) {
			return true;
		}
		return false;	
	}

	public int getInputSlot() {
		for(int i : new ArrayList<Integer>(inputSlotNumbers)) {
			if(!TUItems.isValid(getInventory().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts empty output slots.
	 */
	public int openSlotCount() {
		int count = 0;
		for(int i : new ArrayList<Integer>(outputSlotNumbers)) {
			if(!TUItems.isValid(getInventory().getItem(i))){
				count++;
			}
		}
		return count;
	}

	/**
	 * Non-air output stacks as the inventory returns them, not cloned.
	 */
	public ArrayList<ItemStack> getOutputItems(){
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		for(int i : new ArrayList<Integer>(outputSlotNumbers)) {
			if(getInventory().getItem(i) == null || getInventory().getItem(i).getType().equals(Material.AIR)) {
				continue;
			}
			stacks.add(getInventory().getItem(i));
		}
		return stacks;
	}

	/**
	 * Clears the first non-empty output slot and returns the stack it held, or null when every
	 * output slot is empty.
	 */
	public ItemStack removeOutputItem(ItemStack stack) {
		for(int i : new ArrayList<Integer>(outputSlotNumbers)) {
			if(getInventory().getItem(i) == null || getInventory().getItem(i).getType().equals(Material.AIR)) {
				continue;
			}
			ItemStack removed = getInventory().getItem(i);
			getInventory().setItem(i, new ItemStack(Material.AIR));
			return removed;
		}
		return null;
	}

	public boolean isRemoved() {
		return removed;
	}
	
	/**
	 * Teardown order: drop connections, spill stored liquids, leave the grid, unregister from the
	 * static lists, and clear nearby-pylon caches if this was a pylon. Then delete the stored data
	 * and every spawned entity, and set removed, which stops the per-second task on its next run.
	 */
	public void removeDevice() {
		if(usingConnectionSystem) {
			clearConnections();
		}
		
		for(LiquidType type : getLiquidTypes()) {
			LiquidUtil.spillLiquidIntoWorld(getLocationREADONLY(), type, getStoredLiquid(type));
		}

		if(getGrid() != null) {
			getGrid().removeDevice(this);
		}

		readDevices.remove(this);
		allTurrets.remove(this);
		
		// Removing a pylon changes what others can reach, so every device searches again; removing
		// a region pylon also marks each device's region link as stale.
		boolean wasPylon = readPylons.remove(this);
		if(wasPylon) {
			for(Device device : Device.getDevices()) {
				device.lastNearbyPylons = null;
				if(this instanceof RegionPylon) device.staleRegionPylon = true;
			}
		}
		
		if(getLocationREADONLY() != null) {
			allDevices.remove(getLocation());
		}

		if(DeviceDataBase.db != null) {
			DeviceDataBase.db.removeData(this);
		}
		
		removeLinkedDisplay();
		removeWires();
		removeVisualItem();
		removeTextDisplay();

		this.removed = true;
		setLoadOnStart(false);
		
		// Deletes the saved file and calls remove() after clearing the load-on-start flag.
		this.getFile().delete();
		remove();
		// Neighbours of the same type are flagged one tick later to recount their crowding without
		// this device.
		if(this.useDeviceCrowding) {
			updateCrowdingDevices(this);
		}
	}

	public boolean isClickableSlot(int slot) {
		for(int i : new ArrayList<Integer>(clickableSlots)) {
			if(i == slot) {
				return true;
			}
		}
		return false;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	/**
	 * Restores the contents from strItems into a new inventory; slots missing from strItems stay
	 * empty.
	 */
	public void recreatePhysicalForm() {
		recreateInv();
		if(isStoreForm()){
			for(Integer slot : strItems.keySet()) {
				ItemStack stack = TUItems.createStackFromString(strItems.get(slot));
				inv.setItem(slot, stack);
			}
		}
	}

	/**
	 * Slot index to serialized stack; empty slots have no entry.
	 */
	private HashMap<Integer, String> strItems = new HashMap<Integer, String>();

	/**
	 * Rebuilds strItems from scratch, leaving out null and air slots.
	 */
	public void storePhysicalForm() {
		if(isStoreForm()){
			strItems.clear();
			if(inv == null) return;
			for(int i = 0; i < inv.getSize(); i++) {
				ItemStack stack = inv.getItem(i);
				if(stack == null || stack.getType() == Material.AIR) continue;
				strItems.put(i, TUItems.createStackString(stack));
			}
		}
	}

	public void setActionTimer(int seconds) {
		actionTimer = seconds;
	}

	public int getActionTimer() {
		return actionTimer;
	}
	
	/**
	 * Clamped for display, because timer goes below zero while a radiation cycle or an off state
	 * holds it past zero.
	 */
	public int getCurrentTimer() {
		if(timer < 0) return 0;
		return timer;
	}

	/**
	 * A new set built from the map, so adding or removing devices while looping over it does not
	 * affect the loop.
	 */
	public static HashSet<Device> getDevices(){
		return new HashSet<Device>(allDevices.values());
	}

	/**
	 * The live list; removing a device during a loop over it changes the list being looped over.
	 */
	public static ArrayList<Device> getDevicesREADONLY(){
		return readDevices;
	}

	public static ArrayList<Device> getPylonsREADONLY(){
		return readPylons;
	}
	
	/**
	 * Linear search comparing the exact deviceName.
	 */
	public static ArrayList<Device> getDevices(String name){
		ArrayList<Device> devices = new ArrayList<Device>();
		for(Device device : getDevices()) {
			if(device.deviceName.equals(name)) {
				devices.add(device);
			}
		}
		return devices;
	}
	
	private transient ArrayList<Device> cachedNearbyDevices = new ArrayList<Device>();
	/**
	 * While the closest player is more than 20 blocks away, the last result is returned unchanged,
	 * including the empty list this field starts with. Otherwise a device is included when the
	 * Manhattan distance is within either its gridRange or this device's gridRange.
	 */
	public ArrayList<Device> getNearbyDevices(){
		if(cachedNearbyDevices != null) {
			if(closestPlayerDistance > 20) {
				return cachedNearbyDevices;
			}
		}
		ArrayList<Device> devices = new ArrayList<Device>();
		for(Device device : getDevicesREADONLY()) {
			if(TUMaths.getManhattanDistance(device.getLocationREADONLY(), getLocationREADONLY()) <= device.getGridRange()) devices.add(device);
			else if(TUMaths.getManhattanDistance(device.getLocationREADONLY(), getLocationREADONLY()) <= getGridRange()) devices.add(device);
		}
		cachedNearbyDevices = devices;
		return devices;
	}

	private transient ArrayList<Device> cachedNearbySharedDevices = new ArrayList<Device>();
	/**
	 * Same caching rule as getNearbyDevices; keeps only devices that placer is authorized for.
	 */
	public ArrayList<Device> getNearbySharedDevices(UUID placer) {
		if(cachedNearbySharedDevices != null) {
			if(closestPlayerDistance > 20) {
				return cachedNearbySharedDevices;
			}
		}
		ArrayList<Device> devices = new ArrayList<Device>(getNearbyDevices());
		for(Device device : new ArrayList<Device>(devices)) {
			if(!device.isAuthorized(placer)) {
				devices.remove(device);
			}
		}
		cachedNearbySharedDevices = devices;
		return devices;
	}

	/**
	 * The reach a pylon gives to others. Mk2 and region pylons give 25, a substation gives its
	 * gridRange, other PowerPylons give 15, a built-in pylon gives its own range, and anything
	 * else gives 0. The Mk2 check comes before the substation check.
	 */
	public static int getPowerRange(Device device) {
		if(device instanceof PowerPylon) {
			if(device instanceof PowerPylonMk2) {
				return 25;
			}
			if(device instanceof PowerSubstation) {
				return device.getGridRange();
			}
			if(device instanceof RegionPylon) {
				return 25;
			}
			return 15;
		}
		if(device.builtInPylon) {
			return device.builtInPylonRange;
		}
		return 0;
	}
	
	/**
	 * The reach a device searches from itself. A base pylon gets 22, a Mk2 37, and a substation
	 * 1.5 × gridRange (gridRange 30 gives 45). An upgraded pylon triples it (22 becomes 66). A
	 * built-in pylon gets 90% of its range, cut to an int (25 gives 22).
	 */
	public static int getPylonRange(Device device) {
		if(device instanceof PowerPylon) {
			int range = 22;
			if(device instanceof PowerPylonMk2) {
				range = 37;
			}
			if(device instanceof PowerSubstation) {
				int gridRange = device.getGridRange();
				range = gridRange + gridRange / 2; 
			}
			if(device.isUpgradedPylon()) {
				range *= 3;
			}
			return range;
		}else if (device.builtInPylon){
			return (int) (device.builtInPylonRange * 0.9);
		}
		return 0;
	}

	/**
	 * Cube test against either the other pylon's power range or this device's pylon range; the
	 * owner must match placer or share with it.
	 */
	public ArrayList<Device> getNearbySharedPylonsOLD(UUID placer) {
		ArrayList<Device> devices = new ArrayList<Device>();
		int range = getPylonRange(this);
		for(Device device : getPylonsREADONLY()) {
			if(device.isPylon()) {
				if(MineUtil.isWithinCubeRange(getLocationREADONLY(), device.getLocationREADONLY(), getPowerRange(device)) 
						|| (range != 0 && MineUtil.isWithinCubeRange(getLocationREADONLY(), device.getLocationREADONLY(), range))) {
					String pString = device.getPlacerUUIDString();
					if(pString == null) continue;
					if(device.getPlacerUUID().equals(placer)) {
						devices.add(device);
					}else {
						if(device.isAuthorized(placer)) {
							devices.add(device);
						}
					}
				}
			}
		}
		return devices;
	}
	
	/**
	 * Cube test using the larger of the two ranges, checked one axis at a time before the world
	 * check.
	 */
	public ArrayList<Device> getNearbySharedPylonsOLD2(UUID placer) {
		ArrayList<Device> devices = new ArrayList<Device>(8);
		Location myLoc = this.getLocationREADONLY();
		final double ax = myLoc.getX();
		final double ay = myLoc.getY();
		final double az = myLoc.getZ();
		final World world = myLoc.getWorld();
		int selfRange = getPylonRange(this);
		
		for(Device device : getPylonsREADONLY()) {
			if(!device.isPylon()) continue;
			Location dLoc = device.getLocationREADONLY();
			double range = getPowerRange(device);
			
			if(selfRange != 0) {
				if(selfRange > range) {
					range = selfRange;
				}
			}

			double dx = Math.abs(ax - dLoc.getX());
			if (dx > range) continue;

			double dy = Math.abs(ay - dLoc.getY());
			if (dy > range) continue;

			double dz = Math.abs(az - dLoc.getZ());
			if (dz > range) continue;

			if (!world.equals(dLoc.getWorld())) continue;

			String ownerStr = device.getPlacerUUIDString();
			if(ownerStr == null) continue;
			
			UUID owner = device.getPlacerUUID();
			if (owner.equals(placer) || device.isAuthorized(placer)) {
				devices.add(device);
			}
		}
		
		return devices;
	}
	
	/**
	 * Cube search over readPylons. The range for each pylon is the larger of its getPowerRange and
	 * this device's getPylonRange. Example: a plain device (pylon range 0) reaches a standard
	 * pylon within 15 on each axis, while a Mk2 searching with 37 reaches it within 37. A pylon
	 * finds itself at distance 0; pylons without an owner are skipped.
	 */
	public ArrayList<Device> getNearbySharedPylons(UUID placer) {
		ArrayList<Device> devices = new ArrayList<Device>(8);

		Location myLoc = this.getLocationREADONLY();
		final World myWorld = myLoc.getWorld();
		final double ax = myLoc.getX();
		final double ay = myLoc.getY();
		final double az = myLoc.getZ();
		final double selfRange = getPylonRange(this);

		for (Device device : getPylonsREADONLY()) {

			Location dLoc = device.getLocationREADONLY();
			// Must be same world first
			if (dLoc.getWorld() != myWorld) continue;

			double range = getPowerRange(device);
			if (selfRange > range) range = selfRange;

			// Manual cube check, no sqrt
			double dx = ax - dLoc.getX();
			if (dx < -range || dx > range) continue;

			double dy = ay - dLoc.getY();
			if (dy < -range || dy > range) continue;

			double dz = az - dLoc.getZ();
			if (dz < -range || dz > range) continue;

			UUID owner = device.getPlacerUUID();
			if (owner != null && (owner.equals(placer) || device.isAuthorized(placer))) {
				devices.add(device);
			}
		}

		return devices;
	}
	
	public boolean isPylon() {
		if(isPylon || builtInPylon) return true;
		return false;
	}
	
	/**
	 * Each distinct grid among devices within the Manhattan range that who owns or is shared on;
	 * the contains check keeps grids from being listed twice.
	 */
	public static ArrayList<PowerGrid> getNearbySharedGrids(UUID who, Location loc, int range){
		ArrayList<PowerGrid> grids = new ArrayList<PowerGrid>();
		for(Device device : getDevicesREADONLY()) {
			if(TUMaths.getManhattanDistance(loc, device.getLocationREADONLY()) <= range) {
				if(device.getPlacerUUIDString() == null) continue;
				if(device.getGrid() == null) continue;
				if(device.getGrid() != null && grids.contains(device.getGrid())) continue;
				if(device.getPlacerUUIDString().equals(who.toString())) {
					grids.add(device.getGrid());
				}else {
					if(device.isAuthorized(who)) {
						grids.add(device.getGrid());
					}
				}
			}
		}
		return grids;
	}

	/**
	 * Devices within Manhattan range that who owns or is authorized for; devices without an owner
	 * are skipped.
	 */
	public static ArrayList<Device> getNearbySharedDevices(UUID who, Location loc, int range){
		ArrayList<Device> devices = new ArrayList<Device>();
		for(Device device : getDevicesREADONLY()) {
			if(TUMaths.getManhattanDistance(loc, device.getLocationREADONLY()) <= range) {
				if(device.getPlacerUUIDString() == null) continue;
				if(device.getPlacerUUIDString().equals(who.toString())) {
					devices.add(device);
				}else {
					if(device.isAuthorized(who)) {
						devices.add(device);
					}
				}
			}
		}
		return devices;
	}

	/**
	 * Cube-distance filter first, then the world check. removeBugs leaves out "Biter Nest" devices
	 * and then ignores requiredName; otherwise a null requiredName means any name.
	 */
	public static ArrayList<Device> getNearbyDevices(Location loc, int range, boolean removeBugs, String requiredName){
		ArrayList<Device> devices = new ArrayList<Device>();
		for(Device device : getDevicesREADONLY()) {
			if(DeviceDistanceHandler.getCubeDistance(loc, device.getLocationREADONLY()) > range) continue;
			if(!loc.getWorld().equals(device.getLocationREADONLY().getWorld())) continue;
			if(!removeBugs) {
				if(requiredName == null) {
					devices.add(device);
				}else {
					if(device.getName().equals(requiredName)) {
						devices.add(device);
					}
				}
			}else {
				if(!device.getName().equals("Biter Nest")) {
					devices.add(device);
				}
			}
		}
		return devices;
	}

	/**
	 * Same filter as getNearbyDevices but using Manhattan distance, and each result is mapped to
	 * that distance.
	 */
	public static HashMap<Device, Double> getNearbyDevicesWithDistances(Location loc, int range, boolean removeBugs, String requiredName){
		HashMap<Device, Double> devices = new HashMap<Device, Double>();
		for(Device device : getDevicesREADONLY()) {
			double distance = TUMaths.getManhattanDistanceIgnoreWorld(loc, device.getLocationREADONLY());
			if(distance > range) continue;
			if(!loc.getWorld().equals(device.getLocationREADONLY().getWorld())) continue;
			if(!removeBugs) {
				if(requiredName == null) {
					devices.put(device, distance);
				}else {
					if(device.getName().equals(requiredName)) {
						devices.put(device, distance);
					}
				}
			}else {
				if(!device.getName().equals("Biter Nest")) {
					devices.put(device, distance);
				}
			}
		}
		return devices;
	}
	
	public static ArrayList<Device> getNearbyDevices(Location loc, int range){
		return getNearbyDevices(loc, range, false, null);
	}

	public static ArrayList<Device> getNearbyDevicesByType(Location loc, int range, String name){
		return getNearbyDevices(loc, range, false, name);
	}

	/**
	 * Counts devices rejected because another device already held their location.
	 */
	public static int duplicateDevices = 0;
	/**
	 * Persistent-data key that getDeviceStack sets on every device item.
	 */
	public static NamespacedKey isDeviceItemKey = new NamespacedKey(MineMain.getPlugin(), "MT_IS_DEVICE");
	/**
	 * Registers a device under its location. If the location is already held by a different
	 * device, the newcomer is removed and counted as a duplicate.
	 */
	private static void addDevice(Device device) {
		if(device.getLocationREADONLY() == null) {
			device.removeDevice();
			return;
		}
		if(!allDevices.containsKey(device.getLocation())) {
			allDevices.put(device.getLocation(), device);
			readDevices.add(device);
			if(device instanceof Turret) allTurrets.add((Turret) device);
		}else {
			if(!allDevices.get(device.getLocation()).equals(device)) {
				device.removeDevice();
				duplicateDevices++;
			}
		}

		// Delay 0 runs on the next tick. addDevice is called from the constructor, before
		// subclasses set isPylon or builtInPylon, so the pylon check must wait.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			@Override
			public void run() {

				if(device.isPylon() && !readPylons.contains(device)) {
					readPylons.add(device);
					for(Device device2 : getDevices()) {
						device2.lastNearbyPylons = null;
					}
				}
			}
		}, 0);

	}

	public static boolean isDevice(Location loc) {
		return allDevices.containsKey(loc);
	}

	/**
	 * Returns the device at loc only when its name equals deviceType exactly; otherwise null.
	 */
	public static Device getDevice(Location loc, String deviceType) {
		Device device = allDevices.getOrDefault(loc, null);
		if(device != null && device.getName().equals(deviceType)) {
			return device;
		}else {
			return null;
		}
	}

	public static Device getDevice(Location loc) {
		return allDevices.getOrDefault(loc, null);
	}

	public static Device getDevice(Block block) {
		return getDevice(block.getLocation());
	}

	/**
	 * Linear search comparing inventories with equals.
	 */
	public static Device getDevice(Inventory inv) {
		for(Device device : getDevicesREADONLY()) {
			if(device.getInventory().equals(inv)) {
				return device;
			}
		}
		return null;
	}

	public static void recreateAll() {
		for(Device device : getDevices()) {
			device.recreatePhysicalForm();
		}
	}

	/**
	 * Removes icon entities and runs cleanup hooks before taking the inventory snapshot of every
	 * device.
	 */
	public static void storeAll() {
		for(Device device : getDevices()) {
			device.cleanup();
			device.iconCleanup();
			device.storePhysicalForm();
		}
	}

	public ItemStack getDeviceStack() {
		return getDeviceStack(false);
	}

	private transient ItemStack cachedDeviceStack;
	private transient ItemStack cachedDeviceStackAsPrototype;
	/**
	 * Built once per mode and cached; callers get clones, so changing a returned stack does not
	 * change the cache. Stat changes after the first build do not reach later stacks.
	 */
	public ItemStack getDeviceStack(boolean asProtoType) {
		if(!asProtoType && cachedDeviceStack != null)return cachedDeviceStack.clone();
		if(asProtoType && cachedDeviceStackAsPrototype != null) return cachedDeviceStackAsPrototype.clone();

		String localeName = MineItems.itemNames.get(deviceName);
		String desc = MineItems.itemDescs.get(deviceName);
		String modelData = MineItems.itemModelData.get(deviceName);

		ArrayList<String> lore = new ArrayList<String>();

		lore.add(ChatColor.WHITE + " Industrial Device");

		lore.add(ChatColor.WHITE + " -----------------------------------------");

		// The locale description is wrapped at 45 characters per line.
		lore.addAll(MineUtil.wrapText(desc, 45, MineItems.descColor(), 1));

		lore.add(ChatColor.WHITE + " -----------------------------------------");

		ItemStack stack = TUItems.createItem(getMaterial(), MineItems.itemColor() + localeName, lore);

		if(MineMain.useDeviceHeads && getHeadDevValue() != null && !MineItems.itemMaterial.containsKey(deviceName)) {
			stack = SkullCreator.getHead(getHeadDevValue(), true);
			ItemMeta meta = stack.getItemMeta();
			meta.setItemName(MineItems.itemColor() + localeName);
			meta.setDisplayName(MineItems.itemColor() + localeName);
			meta.setLore(lore);
			stack.setItemMeta(meta);
		}

		ItemMeta meta = stack.getItemMeta();
		// Per-device key and value "MT_" plus the name with spaces made into underscores, e.g.
		// "Steam Engine" gives "MT_Steam_Engine"; the second key marks any device item.
		NamespacedKey key = new NamespacedKey(MineMain.getPlugin(), "MT_" + deviceName.replace(" ", "_"));
		meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, "MT_" + deviceName.replace(" ", "_"));
		meta.getPersistentDataContainer().set(isDeviceItemKey, PersistentDataType.STRING, "MT_IS_DEVICE");
		// A model data value of "none" leaves the item model unset.
		if(!modelData.equals("none")) {
			meta.setItemModel(NamespacedKey.fromString(modelData));	
		}
		stack.setItemMeta(meta);

		String statLine = "";
		int pgen = powerGen;
		int aPower = actionPower;
		int iPower = idlePower;
		int aTimer = actionTimer;
		int poll = pollutionGen;

		// Prototype stats: action power ×2, idle power ×3, pollution ×2, generation ×0.75 cut to
		// an int. Example: generation 100 shows 75 and idle 10 shows 30.
		if(asProtoType) {
			aPower  *= 2;
			iPower *= 3;
			poll *= 2;
			if(pgen > 0) pgen = (int) (pgen * 0.75);
		}
		// Which stats appear depends on the unscaled fields, while the numbers shown are the
		// scaled copies.
		if(powerGen > 0) statLine += "" + ChatColor.YELLOW + " \u26a1 " + pgen;
		if(actionPower > 0) statLine += "" + ChatColor.RED + " \uD83D\uDEE0 " + "-" + aPower;  
		if(idlePower > 0) statLine += "" + ChatColor.YELLOW + " \uD83D\uDD0C " + "-" + iPower;
		if(actionTimer > 0) statLine += "" + ChatColor.GOLD+ " \u23F0 " + aTimer + "s";
		if(pollutionGen > 0) statLine += "" + ChatColor.RED + " \u2623 " + poll;

		// Subclass-specific figures come from those classes' static fields.
		if(this instanceof Pump) {
			statLine += "" + ChatColor.BLUE + " \uD83D\uDCA7 " + Pump.maxWater + ChatColor.GRAY + " \uD83D\uDEE2 " + Pump.maxWater;
		}
		if(this instanceof SteamEngine) {
			statLine += "" + ChatColor.RED+ " \u2668 " + "-" + SteamEngine.neededSteam;
		}
		if(this instanceof HeavySteamGenerator) statLine += "" + ChatColor.RED + " \u2668 " + "-" + HeavySteamGenerator.steamNeeded;
		if(this instanceof DeepDrill) statLine += "" + ChatColor.DARK_GREEN + " \uD83D\uDCA7 " + "-" + DeepDrill.neededLiquid + ChatColor.GRAY + " \uD83D\uDEE2 " + DeepDrill.oilProduce;
		if(this instanceof Boiler) statLine += "" + ChatColor.BLUE + " \uD83D\uDCA7 " + "-" + Boiler.neededWater + ChatColor.GREEN + " \u2668 " + Boiler.producedSteam;
		if(this instanceof PetroleumEngine) statLine += "" + ChatColor.GRAY + " \uD83D\uDCA7 " + "-" +  PetroleumEngine.petrolNeeded ;
		if(this instanceof NuclearReactor) statLine += "" + ChatColor.BLUE + " \uD83D\uDCA7 " + "-" + NuclearReactor.neededWater + ChatColor.GREEN + " \uD83D\uDD25 " + NuclearReactor.producedHeat;
		if(this instanceof HeatExchanger) statLine += "" + ChatColor.BLUE + " \uD83D\uDCA7 " + "-" + HeatExchanger.neededWater + ChatColor.RED + " \uD83D\uDD25 " + "-" + HeatExchanger.neededHeat + ChatColor.GREEN + " \u2668 " + HeatExchanger.producedSteam;

		if(this instanceof PowerPylon) statLine += "" + ChatColor.WHITE + " \uD83D\uDCCF " + getPylonRange(this);
		if(this instanceof ResearchLab) statLine += "" + ChatColor.GREEN + " \uD83D\uDD2C " + 17;
		if(this instanceof Battery2) {
			Battery2 battery2 = ((Battery2) this);
			statLine += "" + ChatColor.GREEN + " \uD83D\uDD0B " + battery2.getCapacity();
		}

		if(asProtoType) { 
			statLine += "" + ChatColor.GRAY + " " + ChatColor.UNDERLINE + "Prototype";
		}

		TUItems.addLore(stack, statLine);

		if(this.hasTag("Debug Item")) {
			meta = stack.getItemMeta();
			meta.getPersistentDataContainer().set(MineItems.debugItemKey, PersistentDataType.STRING, "Debug Item");
			stack.setItemMeta(meta);
		}

		if(asProtoType) {
			cachedDeviceStackAsPrototype = stack;
			return cachedDeviceStackAsPrototype.clone();
		}
		cachedDeviceStack = stack;
		return cachedDeviceStack.clone();
	}

	public static boolean isDeviceStack(ItemStack stack, String internalName) {
		if(stack != null && MineItems.isDeviceItem(stack) && MineItems.isIndustrialItem(stack, internalName)) {
			return true;
		}
		return false;
	}

	public boolean isUseUI() {
		return useUI;
	}

	public void setUseUI(boolean useUI) {
		this.useUI = useUI;
	}

	public boolean isOpenable() {
		return allowOpen;
	}

	public void setOpenable(boolean allowOpen) {
		this.allowOpen = allowOpen;
	}

	/**
	 * Returns 0 during a cycle paid for by efficiency.
	 */
	public int getIdlePower() {
		if(noActionPowerCost) return 0;
		return idlePower;
	}

	/**
	 * A positive value sets needsPower; setting 0 leaves needsPower as it was.
	 */
	public void setIdlePower(int idlePower) {
		if(idlePower > 0) {
			this.setNeedsPower(true);
		}
		this.idlePower = idlePower;
	}

	public boolean isPowered() {
		return powered;
	}

	public void setPowered(boolean powered) {
		this.powered = powered;
	}

	public int getGridRange() {
		return gridRange;
	}

	public void setGridRange(int gridRange) {
		this.gridRange = gridRange;
	}

	/**
	 * With the power system off every device reports the shared freePower grid, so null checks on
	 * getGrid() only trigger when power is on.
	 */
	public PowerGrid getGrid() {
		if(!MineMain.usingPowerSystem()) return MineMain.freePower;
		return powerGrid;
	}

	public boolean isRefreshInv() {
		return refreshInv;
	}

	public void setRefreshInv(boolean refreshInv) {
		this.refreshInv = refreshInv;
	}

	public boolean isNeedsPower() {
		return needsPower;
	}

	public void setNeedsPower(boolean needsPower) {
		this.needsPower = needsPower;
	}

	public boolean isStoreForm() {
		return storeForm;
	}

	public void setStoreForm(boolean storeForm) {
		this.storeForm = storeForm;
	}

	/**
	 * Layout for a 27-slot inventory: the top row (0–8) holds inputs and the bottom row (18–26)
	 * holds outputs, both clickable. useAutoUI fills the middle row.
	 */
	public void useAutoSlots() {
		ArrayList<Integer> slots = new ArrayList<Integer>();
		ArrayList<Integer> inputs = new ArrayList<Integer>();

		int i = 0;
		for(i = 0; i <= 8; i++) {
			slots.add(i);
			inputs.add(i);
			slots.add(i + 18);
		}

		this.setClickableSlots(slots);

		ArrayList<Integer> outputs = new ArrayList<Integer>();
		for(i = 18; i <= 26; i++) {
			outputs.add(i);
		}

		this.setOutputSlots(outputs);
		this.setInputSlots(inputs);
		
		this.setUsingAutoUI(true);
	}
	
	private transient ItemStack goldPane;
	/**
	 * Fills the middle row with gold panes and puts the info icon in slot 13; the pane is built
	 * once per device and reused.
	 */
	public void useAutoUI() {
		if(goldPane == null) {
			goldPane = MainMenu.createGoldPane();
		}
		for(int i = 9; i <= 17; i++) {
			getInventory().setItem(i, goldPane);
		}

		getInventory().setItem(13, createInfoIcon());
	}

	public void useAutoUI(boolean withInfo) {
		if(goldPane == null) {
			goldPane = MainMenu.createGoldPane();
		}
		for(int i = 9; i <= 17; i++) {
			getInventory().setItem(i, goldPane);
		}

		if(withInfo) getInventory().setItem(13, createInfoIcon());
	}

	/**
	 * Gold panes from slot from to 26 around the info item in slot 13.
	 */
	public void showInfoUI(int from, ItemStack info) {
		// With from at 9 this gives the middle row plus the bottom row; slot 13 is skipped in the
		// loop and then given the info item.
		ItemStack pane = MainMenu.createGoldPane();
		for(int i = from; i <= 26; i++) {
			if(i != 13) getInventory().setItem(i, pane);
		}
		getInventory().setItem(13, info);
	}

	/**
	 * The lore with the fail reason, if any, as its last line.
	 */
	public ArrayList<String> withFailReason(ArrayList<String> lore) {
		if(!failReason.equals("None")) lore.add(ChatColor.RED + " - " + failReason);
		return lore;
	}

	/**
	 * Returns 0 during a cycle paid for by efficiency; otherwise the base value is scaled by the
	 * planet at the device's location.
	 */
	public int getActionPower() {
		if(noActionPowerCost) return 0;
		return PlanetHandler.getPlanetPowerDraw(getLocationREADONLY(), actionPower);
	}

	public void setActionPower(int actionPower) {
		if(actionPower > 0) {
			this.setNeedsPower(true);
		}
		this.actionPower = actionPower;
	}

	/**
	 * Builds the device information item. With the power system on it lists timer, condition,
	 * module bonuses, power use, grid figures and the fail reason; with it off it lists only
	 * condition; subclass lines come last.
	 */
	public ItemStack createInfoIcon() {
		ArrayList<String> lore = new ArrayList<String>();

		if(MineMain.usingPowerSystem()) {
			lore.add(ChatColor.GOLD + " Action Time: " + ChatColor.WHITE + getCurrentTimer() + "s/" + getActionTimer() + "s");

			// Condition shows only once wear enters the grace window. Example: 50 actions left of
			// 500 shows 10%.
			if(MineMain.useUpkeep && usesUpkeep() && actionsRemaining <= Device.BREAK_GRACE) {
				int percent = (int) (100.0 * actionsRemaining / Device.BREAK_AFTER_ACTIONS);
				lore.add(MineUtil.colon(" Condition", percent + "%"));
			}
			
			if(getModuleRateSpeed() > 0) {
				lore.add(MineUtil.colon(" Speed Bonus", getSpeedAccumulation() + "/100" + ChatColor.GRAY + " (" + this.getModuleRateSpeed() + "%)"));
			}

			if(getModuleRateEfficiency() > 0) {
				lore.add(MineUtil.colon(" Efficiency Bonus", getEffAccumulation() + "/100" + ChatColor.GRAY + " (" + this.getModuleRateEfficiency() + "%)"));
			}

			if(getModuleRateProductivity() > 0) {
				lore.add(MineUtil.colon(" Productivity Bonus", getProdAccumulation() + "/100" + ChatColor.GRAY + " (" + this.getModuleRateProductivity() + "%)"));
			}

			// Generators skip the usage line; other devices show action power while consuming and
			// idle power otherwise.
			if(getPowerGen() == 0) {
				if(isConsumingPower()) {
					lore.add(ChatColor.GOLD + " Power Usage: " + ChatColor.WHITE + getActionPower() + " (Active)");
				}else {
					lore.add(ChatColor.GOLD + " Power Usage: " + ChatColor.WHITE + getIdlePower() + " (Idle)");
				}
			}

			if(this.getGrid() != null) {
				int connections = this.getGrid().deviceConnections.size();
				lore.add(ChatColor.GOLD + " Grid Connections: " + ChatColor.WHITE + connections);

				// Grid power is generation plus battery charge, shortened by simplifyNumber above
				// 1000.
				int gridPower = this.getGrid().getPower() + this.getGrid().batteryPower();
				if(gridPower > 1000) {
					lore.add(ChatColor.GOLD + " Grid Power: " + ChatColor.WHITE + TUMaths.simplifyNumber(gridPower));
				}else {
					lore.add(ChatColor.GOLD + " Grid Power: " + ChatColor.WHITE + gridPower);
				}
			}else {
				lore.add(ChatColor.GOLD + " Grid Connected: " + ChatColor.WHITE + "false");
			}

			if(!failReason.equals("None")) {
				lore.add(ChatColor.RED + " - " + failReason);

			}

		}else {
			if(MineMain.useUpkeep && usesUpkeep() && actionsRemaining <= Device.BREAK_GRACE) {
				int percent = (int) (100.0 * actionsRemaining / Device.BREAK_AFTER_ACTIONS);
				lore.add(MineUtil.colon(" Condition", percent + "%"));
			}
		}

		for(String string : this.extraInfoLore()) {
			lore.add(string);
		}

		return TUItems.setModelData(TUItems.createItem(Material.REDSTONE_LAMP, ChatColor.WHITE + "" +  ChatColor.BOLD + "Device Information",  lore), 9523);
	}

	public ArrayList<String> extraInfoLore(){
		return new ArrayList<String>();
	}

	public int getPowerGen() {
		return powerGen;
	}

	public void setPowerGen(int powerGen) {
		this.powerGen = powerGen;
	}

	public boolean isProducingPower() {
		return producingPower;
	}

	public void setProducingPower(boolean producingPower) {
		this.producingPower = producingPower;
	}

	public boolean isConsumingPower() {
		return consumingPower;
	}

	public void setConsumingPower(boolean consumingPower) {
		this.consumingPower = consumingPower;
	}

	public String getName() {
		return deviceName;
	}

	/**
	 * Three particles 10 ticks apart. Each task moves the same Location up by 0.33, so they appear
	 * about 1.33, 1.66 and 1.99 blocks above the block base.
	 */
	public void spawnInactiveParticles() {
		Location loc = getLocation();
		loc.add(0.5, 1.0, 0.5);

		for(int i = 0; i < 3; i++) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				@Override
				public void run() {
					loc.add(0.0, 0.33, 0.0);
					loc.getWorld().spawnParticle(MineMain.version.getInactiveParticle(), loc, 1, 0.0, 0.0, 0.0, 0.00001);
				}
			}, 10 * i);
		}
	}
	
	public boolean isUsingAutoUI() {
		return usingAutoUI;
	}

	public void setUsingAutoUI(boolean usingAutoUI) {
		this.usingAutoUI = usingAutoUI;
	}
	
	public ArrayList<LiquidType> getLiquidTypes() {
		return new ArrayList<LiquidType>(storedLiquids.keySet());
	}
	
	/**
	 * Registers a type as accepted and resets its stored amount to 0, so adding a type again
	 * discards what it held.
	 */
	public void addLiquidType(LiquidType type, int max) {
		storedLiquids.put(type, 0);
		maxLiquids.put(type, max);
	}
	
	public void removeLiquidType(LiquidType type) {
		storedLiquids.remove(type);
		maxLiquids.remove(type);
	}
	
	public int getStoredLiquid(LiquidType type) {
		if(storedLiquids.containsKey(type)) {
			return storedLiquids.get(type);
		}
		return 0;
	}
	
	/**
	 * Clamps the value into 0 to max. Example: with max 1000, 1200 stores 1000 and -5 stores 0.
	 */
	public void setStoredLiquid(LiquidType type, int to) {
		if(to <= getMaxLiquid(type)) {
			if(to < 0) {
				storedLiquids.put(type, 0);
			}else {
				storedLiquids.put(type, to);
			}
		}else {
			storedLiquids.put(type, getMaxLiquid(type));
		}
	}
	
	public int getMaxLiquid(LiquidType type) {
		return maxLiquids.getOrDefault(type, 0);
	}
	
	public void setMaxLiquid(LiquidType type, int max) {
		maxLiquids.put(type, max);
	}
	
	/**
	 * Any amount above capacity is lost. Example: 900 stored, max 1000, adding 300 gives 1000.
	 */
	public void addLiquid(LiquidType type, int amount) {
		int stored = getStoredLiquid(type);
		setStoredLiquid(type, stored + amount);
	}
	
	public void removeLiquid(LiquidType type, int amount) {
		setStoredLiquid(type, getStoredLiquid(type) - amount);
	}

	public boolean hasLiquid(LiquidType type, int amount) {
		if(getStoredLiquid(type) >= amount) {
			return true;
		}
		return false;
	}
	
	public boolean acceptsLiquid(LiquidType type) {
		return storedLiquids.containsKey(type);
	}
	
	private int overDrive = 0;

	private transient UUID uuid;
	
	/**
	 * Overdrive above 3 counts as 3, so one cycle runs at most four actions before speed bonuses.
	 */
	public int getEffectiveDrive() {
		int drive = getOverDrive();

		if(drive > 3) drive = 3;

		return drive;
	}

	public int getOverDrive() {
		return overDrive;
	}

	public void setOverDrive(int overDrive) {
		this.overDrive = overDrive;
	}

	public boolean isAllowPowerIndicator() {
		return allowPowerIndicator;
	}

	public void setAllowPowerIndicator(boolean allowPowerIndicator) {
		this.allowPowerIndicator = allowPowerIndicator;
	}

	/**
	 * Drops inputs that are not also outputs, then all outputs, so a slot with both roles drops
	 * once. Installed modules are dropped as items when the device has module slots.
	 */
	public void dropInventory() {
		World world = getLocation().getWorld();
		Location dropLoc = getLocation().add(0.5, 0.5, 0.5);

		ArrayList<ItemStack> dropItems = new ArrayList<ItemStack>();

		Inventory inv = getInventory();

		ArrayList<Integer> dropSlots = new ArrayList<Integer>(inputSlotNumbers);
		dropSlots.removeAll(outputSlotNumbers);
		dropSlots.addAll(outputSlotNumbers);

		for(int i : dropSlots) {
			if(TUItems.isValid(inv.getItem(i))) {
				dropItems.add(inv.getItem(i));
			}
		}

		for(ItemStack stack : dropItems) {
			world.dropItemNaturally(dropLoc, stack);
		}

		if(getModuleSlots() > 0) {
			if(speed3Modules > 0) world.dropItemNaturally(dropLoc, MineItems.getIndustrialItem("Speed Module III", speed3Modules));
			if(speed2Modules > 0) world.dropItemNaturally(dropLoc, MineItems.getIndustrialItem("Speed Module II", speed2Modules));
			if(speed1Modules > 0) world.dropItemNaturally(dropLoc, MineItems.getIndustrialItem("Speed Module I", speed1Modules));
			if(eff3Modules > 0) world.dropItemNaturally(dropLoc, MineItems.getIndustrialItem("Efficiency Module III", eff3Modules));
			if(eff2Modules > 0) world.dropItemNaturally(dropLoc, MineItems.getIndustrialItem("Efficiency Module II", eff2Modules));
			if(eff1Modules > 0) world.dropItemNaturally(dropLoc, MineItems.getIndustrialItem("Efficiency Module I", eff1Modules));
			if(prod3Modules > 0) world.dropItemNaturally(dropLoc, MineItems.getIndustrialItem("Productivity Module III", prod3Modules));
			if(prod2Modules > 0) world.dropItemNaturally(dropLoc, MineItems.getIndustrialItem("Productivity Module II", prod2Modules));
			if(prod1Modules > 0) world.dropItemNaturally(dropLoc, MineItems.getIndustrialItem("Productivity Module I", prod1Modules));
		}
	}

	public void onUIClick(InventoryClickEvent event) {
		
	}
	
	/**
	 * Ops pass. Otherwise the player must be the owner or be shared on the owner's PlayerData; a
	 * device with no owner only admits ops.
	 */
	public boolean isAuthorized(Player player) {
		if(player.isOp()) return true;
		if(getPlacerUUIDString() != null) {
			if(getPlacerUUIDString().equals(player.getUniqueId().toString())) {
				return true;
			}else {
				PlayerData pd = PlayerData.getPlayerData(getPlacerUUIDString());
				if(pd != null) {
					return pd.isShared(player.getUniqueId());
				}
			}
		}
		return false;
	}
	
	/**
	 * Same rule without the op check; a null uuid or missing owner gives false.
	 */
	public boolean isAuthorized(UUID uuid) {
		if(getPlacerUUID() == null || uuid == null) return false;
		if(getPlacerUUID().equals(uuid)) return true;
		else {
			PlayerData pd = PlayerData.getPlayerData(getPlacerUUIDString());
			if(pd != null) {
				return pd.isShared(uuid);
			}
		}
		return false;
	}

	/**
	 * Parsed once and cached in the transient uuid field.
	 */
	public UUID getPlacerUUID() {
		if(uuid == null) {
			String sUUID = getPlacerUUIDString();
			if(sUUID != null) uuid = UUID.fromString(sUUID);
		}
		return uuid;
	}
	
	public String getPlacerUUIDString() {
		return placerUUID;
	}

	public void setPlacerUUID(String placerUUID) {
		this.placerUUID = placerUUID;
	}

	/**
	 * Persistent-data marker set on dropped-item icons.
	 */
	public static NamespacedKey iconStackKey = new NamespacedKey(MineMain.getPlugin(), "MTIconKey");

	/**
	 * Static, so one setting controls the icons of every device.
	 */
	public static VisualType visualType = VisualType.DISPLAY;
	public transient Entity visualItem;

	public boolean visualIconOnBottom = false;
	public boolean alwaysShowVisual = false;
	public transient Material lastCarpet;
	public transient Material lastWall;
	public transient Material lastFence;
	
	/**
	 * While a player is near, shows or updates an icon above the device (or below it when
	 * visualIconOnBottom is set). Unless alwaysShowVisual is set, the icon is hidden when that
	 * block is solid or water. With pretty devices and a display stack the icon is skipped
	 * entirely.
	 */
	public void visualIconUpdate(boolean nearbyPlayer, Material icon, double offset) {
		if(visualType == VisualType.NONE) return;//Display visuals disabled.
		if(MineMain.prettyDevices && getDisplayStackString() != null) return; //Pretty devices incompatible with default.
		if(nearbyPlayer) {
			if(!alwaysShowVisual) {
				Block block = getLocation().add(0, 1, 0).getBlock();
				if(visualIconOnBottom) {
					block = getLocation().add(0, -1, 0).getBlock();
				}
				
				Material aboveType = block.getType();
				if(aboveType.isSolid() || aboveType.equals(Material.WATER)) {
					removeVisualItem();
					return;
				}
			}
			if(visualItem == null) {
				ItemStack stack = new ItemStack(icon);
				if(MineMain.usingRoseStacker) {
					// A random UUID lore line makes each icon stack unique, so no two icons are
					// identical stacks.
					TUItems.addLore(stack, UUID.randomUUID().toString());
				}
				Location loc = getLocation();
				if(visualType == VisualType.DISPLAY) loc.add(0, 0.65, 0);
				spawnVisualItem(TUMaths.centerLocationY(loc, offset), stack);
			}else {
				if(visualItem.isDead()) {
					removeVisualItem();
					return;
				}
				// A changed icon swaps only the material of a clone, keeping the existing meta.
				if(!getCurrentVisualStack().getType().equals(icon)) {
					ItemStack newStack = getCurrentVisualStack().clone();
					newStack.setType(icon);
					updateVisualStack(newStack);
				}else {
					if(visualType == VisualType.DISPLAY) {
						ItemDisplay display = (ItemDisplay) visualItem;
						Location teleLoc = display.getLocation().clone();
						// Each call turns the display 90 degrees. The teleport happens one tick
						// later, and spawnVisualItem sets a 20-tick teleport duration, so calls
						// one second apart show a steady spin.
						teleLoc.setYaw(teleLoc.getYaw() - 90);

						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
							@Override
							public void run() {
								display.teleport(teleLoc);
							}
						}, 1);
					}
				}
			}

		}else {
			removeVisualItem();
		}
	}

	/**
	 * Same decisions as visualIconUpdate without the bottom or always-show options; the yaw change
	 * is applied at once, with no delay.
	 */
	public void visualIconUpdateOLD(boolean nearbyPlayer, Material icon, double offset) {
		if(visualType == VisualType.NONE) return; //Display visuals disabled.

		if(!nearbyPlayer) {
			removeVisualItem();
			return;
		}

		if(MineMain.prettyDevices && getDisplayStackString() != null) return; //Pretty devices incompatible with default.
		
		Location loc = getLocationREADONLY();
		Material aboveType = loc.getBlock().getRelative(0, 1, 0).getType();

		if(aboveType.isSolid() || aboveType == Material.WATER) {
			removeVisualItem();
			return;
		}

		if(visualItem == null) {
			ItemStack stack = new ItemStack(icon);
			if(MineMain.usingRoseStacker) TUItems.addLore(stack, UUID.randomUUID().toString());

			Location spawnLoc = loc.clone();
			if(visualType == VisualType.DISPLAY) spawnLoc.add(0, 0.65, 0);
			spawnVisualItem(TUMaths.centerLocation(spawnLoc, offset), stack);
			return;
		}

		if(visualItem.isDead()) {
			removeVisualItem();
			return;
		}

		ItemStack current = getCurrentVisualStack();
		if(current.getType() != icon) {
			ItemStack newStack = current.clone();
			newStack.setType(icon);
			updateVisualStack(newStack);
			return;
		}

		if (visualType == VisualType.DISPLAY) {
			ItemDisplay display = (ItemDisplay) visualItem;
			Location teleLoc = display.getLocation();
			teleLoc.setYaw(teleLoc.getYaw() - 90);
			display.teleport(teleLoc);
		}
	}

	private void removeVisualItem() {
		if(visualItem != null) {
			visualItem.remove();
			visualItem = null;
		}
	}

	/**
	 * The ITEM mode spawns a dropped item that cannot be picked up, is not persistent, has no
	 * gravity or velocity, and carries the icon marker. The DISPLAY mode spawns an ItemDisplay at
	 * twice Lift2's scale with its left rotation's x cleared and a 20-tick teleport duration.
	 */
	private void spawnVisualItem(Location dropLocation, ItemStack stack) {
		if(visualType.equals(VisualType.ITEM)) {
			visualItem = getLocation().getWorld().dropItem(dropLocation, stack);
			visualItem.setMetadata(MineMain.noPickupMetaValue, new FixedMetadataValue(MineMain.getPlugin(), MineMain.noPickupMetaValue));
			visualItem.setPersistent(false);
			visualItem.setGravity(false);
			visualItem.setVelocity(new Vector(0, 0, 0));
			visualItem.getPersistentDataContainer().set(iconStackKey, PersistentDataType.BOOLEAN, true);
			MineUtil.setDisposableEntity(visualItem);
		}
		if(visualType.equals(VisualType.DISPLAY)) {
			ItemDisplay display = dropLocation.getWorld().spawn(dropLocation, ItemDisplay.class);
			display.setItemStack(stack);
			Transformation form = Lift2.getDisplayScale(display, stack);
			form.getScale().set(form.getScale().x * 2, form.getScale().y * 2, form.getScale().z * 2);
			form.getLeftRotation().x = 0;
			display.setTransformation(form);
			visualItem = display;
			display.setTeleportDuration(20);
			MineUtil.setDisposableEntity(visualItem);
		}
	}

	public ItemStack getCurrentVisualStack() {
		if(visualItem != null) {
			if(visualType.equals(VisualType.ITEM)) {
				return ((Item)visualItem).getItemStack();
			}
			if(visualType.equals(VisualType.DISPLAY)) {
				return ((ItemDisplay)visualItem).getItemStack();
			}
		}
		return null;
	}

	/**
	 * Casts according to the global visualType, so visualItem must be of the matching entity type.
	 */
	public void updateVisualStack(ItemStack stack) {
		if(visualType.equals(VisualType.ITEM)) {
			((Item)visualItem).setItemStack(stack);
		}
		if(visualType.equals(VisualType.DISPLAY)) {
			((ItemDisplay)visualItem).setItemStack(stack);
		}
	}

	/**
	 * Shows the recipe target as the icon. Within 8 blocks it also shows the item's name, unless a
	 * visible label with the same name is already on an item entity within 3 blocks; in that case
	 * the method returns before turning the display.
	 */
	public void visualIconUpdateAssembler(boolean nearbyPlayer, ItemStack target) {
		if(visualType.equals(VisualType.NONE)) return;

		if(nearbyPlayer) {
			if(target == null || getLocation().add(0, 1, 0).getBlock().getType().isSolid()) {
				removeVisualItem();
				return;
			}
			
			if(target != null) {
				if(visualItem == null) {
					Location loc = getLocation();
					if(visualType.equals(VisualType.DISPLAY)) loc = loc.add(0, 0.65, 0);
					spawnVisualItem(TUMaths.centerLocation(loc, 1.0), target.clone());
				}else if (visualItem.isDead()){
					removeVisualItem();
				}else {
					ItemStack stack = target;
					updateVisualStack(stack);
					if(closestPlayerDistance <= 8) {
						String name = stack.getType().toString().replace("_", " ");
						if(stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
							name = stack.getItemMeta().getDisplayName();
						}
						boolean canSpawn = true;
						for(Entity entity : visualItem.getWorld().getNearbyEntities(visualItem.getLocation(), 3, 3, 3)) {
							if(entity.getType().equals(MineMain.version.getItemEntityType())
									&& entity.getCustomName() != null && entity.getCustomName().equals(name)) {
								if(entity.isCustomNameVisible()) {
									canSpawn = false;
									break;
								}
							}
						}
						
						if(!canSpawn) return;
						visualItem.setCustomName(name);
						visualItem.setCustomNameVisible(true);
					}else {
						visualItem.setCustomNameVisible(false);
					}


					if(visualType.equals(VisualType.DISPLAY)) {
						ItemDisplay display = (ItemDisplay) visualItem;
						Location teleLoc = display.getLocation().clone();
						teleLoc.setYaw(teleLoc.getYaw() - 90);

						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
							@Override
							public void run() {
								display.teleport(teleLoc);
							}
						}, 1);
					}
				}
			}
		}else {
			if(visualItem != null) {
				removeVisualItem();
			}
		}
	}

	/**
	 * Removes the entity but keeps the reference; the next visual update sees it as dead and
	 * clears it.
	 */
	public void iconCleanup() {
		if(visualItem != null) {
			visualItem.remove();
		}
	}

	public String getPoweredStateString() {
		if(getPoweredState().equals(PoweredState.ON)) return "Turned On";
		if(getPoweredState().equals(PoweredState.OFF_BATTERY_MONITOR)) return "Turned Off (Battery Monitor)";
		if(getPoweredState().equals(PoweredState.OFF_MANUAL)) return "Turned Off (Manual)";
		if(getPoweredState().equals(PoweredState.OFF_BREAKER)) return "Turned Off (Breaker)";
		if(getPoweredState().equals(PoweredState.OFF_RADIATION)) return "Turned Off (Radiation)";
		return "Unknown";
	}
	
	public PoweredState getPoweredState() {
		return state;
	}

	/**
	 * Every change calls onStateChange, even when the state is unchanged.
	 */
	public void setPoweredState(PoweredState state) {
		this.state = state;
		onStateChange();
	}

	public void onStateChange() {
		return;
	}
	
	public int getPollutionGen() {
		return pollutionGen;
	}

	public void setPollutionGen(int pollutionGen) {
		this.pollutionGen = pollutionGen;
	}

	/**
	 * Keeps each tag once.
	 */
	public void addTag(String tag) {
		if(!tags.contains(tag)) {
			tags.add(tag);
		}
	}
	
	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}
	
	/**
	 * A MineItems.itemMaterial entry for this name wins over the field.
	 */
	public Material getMaterial() {
		if(MineItems.itemMaterial.containsKey(deviceName)) {
			return MineItems.itemMaterial.get(deviceName);
		}
		return materialType;
	}
	
	/**
	 * Ignored when an override exists. An unknown name containing "SLAB" falls back to
	 * SMOOTH_STONE_SLAB and anything else to CRAFTING_TABLE.
	 */
	public void setMaterial(String value) {
		if(MineItems.itemMaterial.containsKey(deviceName)) return;
		Material val = Material.getMaterial(value);
		if(val != null) {
			materialType = val;
		}else {
			if(value.contains("SLAB")) {
				materialType = Material.SMOOTH_STONE_SLAB;
			}else {
				materialType = Material.CRAFTING_TABLE;
			}
		}
	}
	
	/**
	 * Sums the amounts of all input stacks similar to the given stack.
	 */
	public int getStoredAmount(ItemStack stack) {
		int amount = 0;
		for(ItemStack input : getInputItems()) {
			if(input.isSimilar(stack)) {
				amount += input.getAmount();
			}
		}
		return amount;
	}
	
	/**
	 * A shaped recipe yields one entry for each non-blank cell, so a row of three planks gives
	 * three entries. Where a cell allows several materials, the one with the most stored in the
	 * inputs is chosen (on a tie, the first listed). A shapeless recipe returns its ingredient
	 * list; other recipe types return an empty list.
	 */
	public ArrayList<ItemStack> getCraftingIngredients(Recipe recipe){
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();

		if(recipe instanceof ShapedRecipe) {
			ShapedRecipe shaped = (ShapedRecipe) recipe;
			for(String row : shaped.getShape()) {
				for(char c : row.toCharArray()) {
					if(c != ' ') {
						RecipeChoice choice;
						if((choice = shaped.getChoiceMap().get(c)) instanceof RecipeChoice.MaterialChoice) {
							RecipeChoice.MaterialChoice rmc = (RecipeChoice.MaterialChoice) choice;
							if(rmc.getChoices().size() > 1) {
								ItemStack highest = null;
								int amount = 0;
								for(Material matChoice : rmc.getChoices()) {
									if(highest == null) {
										highest = new ItemStack(matChoice);
										amount = getStoredAmount(highest);
									}else {
										ItemStack newStack = new ItemStack(matChoice);
										int newStored = getStoredAmount(newStack);
										
										if(amount < newStored) {
											highest = newStack;
											amount = newStored;
										}
									}
								}
								ings.add(highest);
							}else {
								ings.add(shaped.getIngredientMap().get(c));
							}
						}else {
							ings.add(shaped.getIngredientMap().get(c));
						}
					}
				}
			}
			return ings;
		}else if(recipe instanceof ShapelessRecipe) {
			ShapelessRecipe shapeless = (ShapelessRecipe) recipe;
			ings = new ArrayList<ItemStack>(shapeless.getIngredientList());
		}
		return ings;
	}
	
	/**
	 * Keys are clones with amount 1, since ItemStack equality includes the amount. Example: planks
	 * of 1, 1 and 4 give one key with 6.
	 */
	public static HashMap<ItemStack, Integer> getTotaledStacks(ArrayList<ItemStack> stackList){
		HashMap<ItemStack, Integer> totaledStacks = new HashMap<ItemStack, Integer>();
		for(ItemStack stack : stackList) {
			ItemStack oneOf = stack.clone();
			oneOf.setAmount(1);
			if(totaledStacks.containsKey(oneOf)) {
				totaledStacks.put(oneOf, totaledStacks.get(oneOf) + stack.getAmount());
			}else {
				totaledStacks.put(oneOf, stack.getAmount());
			}
		}
		return totaledStacks;
	}

	public transient ItemStack lastArmorStack = null;
	/**
	 * Changes the recipe's generic ingredient materials in place to the variant actually in the
	 * inputs. It covers planks (only when a non-oak plank is present), coal or charcoal, carpets,
	 * andesite, granite and diorite walls, fences, and logs or wood, and records the last carpet,
	 * wall and fence used.
	 */
	public void updateCraftingMaterialChoices(ArrayList<ItemStack> ingredients) {
		Material woodType = Material.OAK_PLANKS;
		for(ItemStack stack : getInputItems()) {
			if(stack.getType().toString().contains("_PLANKS")) {
				woodType = stack.getType();
				break;
			}
		}
		
		if(!woodType.equals(Material.OAK_PLANKS)) {
			for(ItemStack ing : ingredients) {
				if(ing.getType().toString().contains("_PLANKS")) {
					ing.setType(woodType);
				}
			}
		}

		for(ItemStack stack : getInputItems()) {
			if(stack.getType().equals(Material.CHARCOAL) || stack.getType().equals(Material.COAL)) {
				Material coalType = stack.getType();

				for(ItemStack ing : ingredients) {
					if(ing.getType().equals(Material.CHARCOAL) || ing.getType().equals(Material.COAL)) {
						ing.setType(coalType);
					}
				}

				break;
			}
		}
		
		for(ItemStack stack : getInputItems()) {
			if(stack.getType().toString().contains("_CARPET")) {
				Material toType = stack.getType();
				lastCarpet = toType;
				for(ItemStack ing : ingredients) {
					if(ing.getType().toString().contains("_CARPET")) {
						ing.setType(toType);
					}
				}
				break;
			}
		}

		for(ItemStack stack : getInputItems()) {
			if(stack.getType().toString().contains("_WALL") && (stack.getType().toString().contains("ANDESITE") || stack.getType().toString().contains("GRANITE") || stack.getType().toString().contains("DIORITE"))) {
				Material toType = stack.getType();
				lastWall = toType;
				for(ItemStack ing : ingredients) {
					if(ing.getType().toString().contains("_WALL") && (ing.getType().toString().contains("ANDESITE") || ing.getType().toString().contains("GRANITE")|| ing.getType().toString().contains("DIORITE"))) {
						ing.setType(toType);
					}
				}
				break;
			}
		}

		for(ItemStack stack : getInputItems()) {
			if(stack.getType().toString().contains("_FENCE")) {
				Material toType = stack.getType();
				lastFence = toType;
				for(ItemStack ing : ingredients) {
					if(ing.getType().toString().contains("_FENCE")) {
						ing.setType(toType);
					}
				}
				break;
			}
		}

		for(ItemStack stack : getInputItems()) {
			if(stack.getType().toString().contains("_WOOD") || stack.getType().toString().contains("_LOG")) {
				Material toType = stack.getType();
				for(ItemStack ing : ingredients) {
					if(ing.getType().toString().contains("_LOG") || ing.getType().toString().contains("_WOOD")) {
						ing.setType(toType);
					}
				}
				break;
			}
		}
		
		//Armor
		ArrayList<ItemStack> removeStacks = new ArrayList<ItemStack>();
		ArrayList<ItemStack> addStacks = new ArrayList<ItemStack>();

		for(ItemStack stack : getInputItems()) {
			if(stack.getType().equals(Material.NETHERITE_CHESTPLATE)) {
				for(ItemStack ing : ingredients) {
					if(ing.getType().equals(Material.NETHERITE_CHESTPLATE)) {
						removeStacks.add(ing);
						addStacks.add(stack);
						lastArmorStack = stack.clone();
					}
				}
				break;
			}
		}
		for(ItemStack stack : getInputItems()) {
			if(stack.getType().equals(Material.DIAMOND_CHESTPLATE)) {
				for(ItemStack ing : ingredients) {
					if(ing.getType().equals(Material.DIAMOND_CHESTPLATE)) {
						removeStacks.add(ing);
						addStacks.add(stack);
						lastArmorStack = stack.clone();
					}
				}
				break;
			}
		}
		if(lastArmorStack != null) {
			for(ItemStack ing : removeStacks) {
				ingredients.remove(ing);
			}
			for(ItemStack ing : addStacks) {
				ingredients.add(ing);
			}
		}
	}

	/**
	 * Only logged when a grid exists.
	 */
	public void logItem(ItemStack item, int amount) {
		if(getGrid() != null) {
			getGrid().getLogger().logItem(item, amount);
		}
	}

	public void logItem(ItemStack item) {
		logItem(item, item.getAmount());
	}

	/**
	 * Counted in calls to tickSavingSystem; the first countdown starts at 605 and later ones at
	 * 600.
	 */
	public static int saveTimer = 605;
	public static boolean consoleSaveLogging = true;

	public static void tickSavingSystem() {
		if(!MineMain.usePeriodicSaving) return;
		saveTimer--;
		if(saveTimer == 60 && consoleSaveLogging) {
			TUMaths.sendConsoleMessage(MineMain.getBanner() + ChatColor.WHITE + "All devices saving in 60 seconds.");
		}
		if(saveTimer <= 0) {
			saveTimer = 600;
			saveAllDevices();
		}
	}
	/**
	 * Saves run on an async task while the main thread may still change the data, so a
	 * ConcurrentModificationException is caught and reported rather than thrown.
	 */
	public static void saveAllDevices() {
		Bukkit.getScheduler().runTaskAsynchronously(MineMain.getPlugin(), () -> {
			try {
				MineUtil.sendBannerMessage("Saving Devices & Movers.");
				MoverDataBase.saveAll();
				Saveable.saveAll();
			}catch(ConcurrentModificationException exception) {
				MineUtil.sendBannerMessage("FAILED TO SAVE, CONCURRENT MODIFICATION");
			}
		});
	}
	
	/**
	 * Crafter status lore: timer, module bonuses and fail reason, and while a target is set and
	 * power is on, each ingredient's status. Fail reasons containing "Missing" are hidden because
	 * the ingredient lines already show what is short.
	 */
	public static ArrayList<String> crafterLore(Device device, ItemStack target, HashMap<ItemStack, Integer> ingredients, HashMap<ItemStack, Integer> stored, MTRecipe recipe, HashMap<NamespacedKey, Integer> nIngredients, HashMap<NamespacedKey, Integer> nStored) {
		ArrayList<String> lore = new ArrayList<String>();

		lore.add(MineUtil.colon(" Action Time", device.getCurrentTimer() + "s/" + device.getActionTimer() + "s"));

		if(device.getModuleRateSpeed() > 0) {
			lore.add(MineUtil.colon(" Speed Bonus", device.getSpeedAccumulation() + "/100" + ChatColor.GRAY + " (" + device.getModuleRateSpeed() + "%)"));
		}

		if(device.getModuleRateEfficiency() > 0) {
			lore.add(MineUtil.colon(" Efficiency Bonus", device.getEffAccumulation() + "/100" + ChatColor.GRAY + " (" + device.getModuleRateEfficiency() + "%)"));
		}

		if(device.getModuleRateProductivity() > 0) {
			lore.add(MineUtil.colon(" Productivity Bonus", device.getProdAccumulation() + "/100" + ChatColor.GRAY + " (" + device.getModuleRateProductivity() + "%)"));
		}

		if(!(device.getFailReason().equals("None") || device.getFailReason().contains("Missing"))) {
			lore.add(""+ ChatColor.RED + " - " + device.getFailReason());
		}

		if(target != null && device.isPowered()) {
			if((ingredients != null && ingredients.size() != 0) || (nIngredients != null && (nIngredients.size() != 0)) || (recipe != null && recipe.getRecipeLiquid() != null)) {
				lore.add(" ");
				lore.add(MineItems.whiteBold() + " Ingredients");

				if(ingredients != null) {
					for (ItemStack stack : new ArrayList<ItemStack>(ingredients.keySet())) {
						int amount = ingredients.get(stack);
						int storedAmount = 0;

						if(stored != null) {
							if (stored.containsKey(stack)) {
								storedAmount += stored.get(stack);
							}
						}

						// A green check when enough is stored; yellow with the shortfall when some
						// is stored; red with the full amount when none is. Example: need 4 with 1
						// stored shows yellow x3.
						if(amount <= storedAmount) {
							lore.add("  " + MineItems.checkMark + " " + ChatColor.GREEN + getMissingName(stack) + " x" + (amount));
						}else if(storedAmount != 0) {
							lore.add("  " + ChatColor.YELLOW + "" + ChatColor.BOLD   + ChatColor.stripColor(MineItems.xMark) + " " + ChatColor.YELLOW + getMissingName(stack) + " x" + (amount - storedAmount));
						}else {
							lore.add("  " + MineItems.xMark + " " + ChatColor.RED  + getMissingName(stack) + " x" + (amount - storedAmount));
						}
					}
				}
				if(nIngredients != null) {
					for (NamespacedKey stack : new ArrayList<NamespacedKey>(nIngredients.keySet())) {
						int amount = nIngredients.get(stack);
						int storedAmount = 0;

						if(nStored != null) {
							if (nStored.containsKey(stack)) {
								storedAmount += nStored.get(stack);
							}
						}

						// The display name comes from the key with "mt_" removed and underscores
						// made into spaces, then passed to capitalizeWords.
						String name = TUMaths.capitalizeWords(stack.getKey().replace("mt_", "").replace("_", " "));
						if(amount <= storedAmount) {
							lore.add("  " + MineItems.checkMark + " " + ChatColor.GREEN + name + " x" + (amount));
						}else if(storedAmount != 0) {
							lore.add("  " + ChatColor.YELLOW + "" + ChatColor.BOLD   + ChatColor.stripColor(MineItems.xMark) + " " + ChatColor.YELLOW + name + " x" + (amount - storedAmount));
						}else {
							lore.add("  " + MineItems.xMark + " " + ChatColor.RED  + name + " x" + (amount - storedAmount));
						}
					}
				}

				if(recipe != null) {
					if(recipe.getRecipeLiquid() != null) {
						if(device.hasLiquid(recipe.getRecipeLiquid(), recipe.getLiquidAmount())) {
							lore.add("  " + MineItems.checkMark + ChatColor.GREEN + " " + recipe.getLiquidAmount() + " " + recipe.getRecipeLiquid());
						}else {
							if(device.getStoredLiquid(recipe.getRecipeLiquid()) > 0) {
								lore.add("  " + ChatColor.YELLOW + "" + ChatColor.BOLD + ChatColor.stripColor(MineItems.xMark) + ChatColor.YELLOW +  " " + recipe.getLiquidAmount() + " " + recipe.getRecipeLiquid());
							}else {
								lore.add("  " + MineItems.xMark + " " + ChatColor.RED + (recipe.getLiquidAmount() - device.getStoredLiquid(recipe.getRecipeLiquid())) + " " + recipe.getRecipeLiquid());
							}
						}

						lore.add(" ");
						lore.add(MineItems.whiteBold() + " Stored Liquids");
						lore.add(MineUtil.colon("  " + recipe.getRecipeLiquid(), device.getStoredLiquid(recipe.getRecipeLiquid()) + ""));
					}
				}
				lore.add(" ");
				lore.add(MineUtil.colon(" "+ LocaleUtil.uiText("General_Click"), "Track Needed"));
			}
		}
		return lore;
	}

	public static String getMissingName(ItemStack needed) {
		return TUItems.getItemName(needed);
	}
	
	public boolean useDeviceCrowding() {
		return useDeviceCrowding;
	}

	public void setDeviceCrowding(boolean useDeviceCrowding) {
		this.useDeviceCrowding = useDeviceCrowding;
	}

	public int getLastCrowding() {
		return lastCrowding;
	}

	public void setLastCrowding(int lastCrowding) {
		this.lastCrowding = lastCrowding;
	}

	
	/**
	 * One tick later, flags every same-named device within twice crowdingDistance to recount on
	 * its next task run.
	 */
	public static void updateCrowdingDevices(Device sourceDevice) {
		MineMain.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			@Override
			public void run() {
				if(!sourceDevice.useDeviceCrowding()) return;
				for(Device device : Device.getNearbyDevicesByType(sourceDevice.getLocationREADONLY(), sourceDevice.crowdingDistance * 2, sourceDevice.getName())) {
					device.doCrowdingUpdate = true;
				}
			}
		}, 1);
	}
	
	/**
	 * Changes drop in place for ores that fortune affects. Level 1 doubles it when the roll is at
	 * most 33. Level 2 doubles it when the roll is at most 50, and a further coin roll triples
	 * that doubled amount. Level 3 or more multiplies it by 2, 3 or 4 when the roll is at most 60.
	 * Example: level 2 on 1 item gives 2 or 6.
	 */
	public ItemStack fortuneDrop(ItemStack pickaxe, ItemStack drop) {
		if(pickaxe == null) return drop;
		if(pickaxe.containsEnchantment(Enchantment.FORTUNE)) {
			if(isFortuneEffected(drop)) {
				int level = pickaxe.getEnchantmentLevel(Enchantment.FORTUNE);
				
				if(level == 1) {
					if(TUMaths.rollRange(0, 99) <= 33) drop.setAmount(drop.getAmount() * 2);
				}
				if(level == 2) {
					if(TUMaths.rollRange(0, 99) <= 50) {
						drop.setAmount(drop.getAmount() * 2);
						if(TUMaths.rollRange(0, 1) == 0) {
							drop.setAmount(drop.getAmount() * 3);
						}
					}
				}
				if(level >= 3) {
					if(TUMaths.rollRange(0, 99) <= 60) {
						int rolled = TUMaths.rollRange(0, 2);
						if(rolled == 0) {
							drop.setAmount(drop.getAmount() * 2);
						}
						if(rolled == 1) {
							drop.setAmount(drop.getAmount() * 3);
						}
						if(rolled == 2) {
							drop.setAmount(drop.getAmount() * 4);
						}
					}
				}
			}
		}
		return drop;
	}

	private boolean isFortuneEffected(ItemStack drop) {
		if(drop.getType().equals(Material.COAL)) return true;
		if(drop.getType().equals(Material.DIAMOND)) return true;
		if(drop.getType().equals(Material.EMERALD)) return true;
		if(drop.getType().equals(Material.RAW_IRON)) return true;
		if(drop.getType().equals(Material.RAW_COPPER)) return true;
		if(drop.getType().equals(Material.RAW_GOLD)) return true;
		if(drop.getType().equals(Material.REDSTONE)) return true;
		if(drop.getType().equals(Material.LAPIS_LAZULI)) return true;
		return false;
	}

	
	/**
	 * Set by updatePylonUpgrade; the segments are the two wire end points on the crossarm.
	 */
	private transient boolean upgradedPylon = false;
	private transient boolean linkedSameFacing = false;
	private transient Location pylonSegment1;
	private transient Location pylonSegment2;
	
	/**
	 * Outgoing wire link; incomingPylon is the pylon linked to this one, which keeps each link
	 * one-to-one.
	 */
	private Device linkedPylon;
	private Device incomingPylon;

	private transient BlockDisplay wire1;
	private transient BlockDisplay wire2;
	
	private BlockFace cachedFacing;

	/**
	 * Checks the pole structure. A wall must be one block above the device and fences three to
	 * five blocks above it (the block two above is not checked). The top fence must have fences on
	 * both sides across the facing. Example at y 64: wall at 65, fences at 67 to 69, side fences
	 * beside 69.
	 */
	private void updatePylonUpgrade(){
		Block block = getLocation().add(0, 1, 0).getBlock();
		upgradedPylon = false;
		if(Tag.WALLS.isTagged(block.getType())) {
			block = block.getRelative(0, 2, 0);
			boolean hasPole = true;
			for(int i = 0; i < 3; i++) {
				if(Tag.FENCES.isTagged(block.getType())) {
					block = block.getRelative(BlockFace.UP);
				}else {
					hasPole = false;
					break;
				}
			}
			if(hasPole) {
				BlockFace facing = getFacing();
				BlockFace checkFace1 = BlockFace.NORTH;
				BlockFace checkFace2 = BlockFace.SOUTH;
				// A device facing north or south has its crossarm running east to west, and the
				// other way round.
				if(facing.equals(BlockFace.NORTH) || facing.equals(BlockFace.SOUTH)) {
					checkFace1 = BlockFace.EAST;
					checkFace2 = BlockFace.WEST;
				}

				block = block.getRelative(0, -1, 0);
				if(block.getRelative(checkFace1).getType().toString().contains("FENCE")) {
					if(block.getRelative(checkFace2).getType().toString().contains("FENCE")) {
						
						
						// Particle lines start half a block lower than block-display wires.
						if(!PowerPylon.lineType.equals(PowerPylon.PowerLineType.PARTICLE)) {
							this.pylonSegment1 = TUMaths.centerLocation(block.getRelative(checkFace1).getLocation(), 0).add(0, 0.5, 0);
							this.pylonSegment2 = TUMaths.centerLocation(block.getRelative(checkFace2).getLocation(), 0).add(0, 0.5, 0);
						}else {
							this.pylonSegment1 = TUMaths.centerLocation(block.getRelative(checkFace1).getLocation(), 0).add(0, -0.5, 0);
							this.pylonSegment2 = TUMaths.centerLocation(block.getRelative(checkFace2).getLocation(), 0).add(0, -0.5, 0);
						}
						upgradedPylon = true;
						return;
					}
				}
			}
		}
	}


	public boolean isUpgradedPylon() {
		return upgradedPylon;
	}

	/**
	 * Structure is rechecked only when flagged and a player is within 16. Wires are kept while a
	 * player is within view distance. When no player is, they are removed unless the linked pylon
	 * still has one in view.
	 */
	private void tickPylonUpgrade(){
		if(!isPylon()) return;
		if(closestPlayerDistance <= 16) {
			if(doPlyonUpdate) {
				doPlyonUpdate = false;
				updatePylonUpgrade();
			}
		}
		if(closestPlayerDistance <= MineMain.chunkViewDistance) {
			if(isUpgradedPylon()) {
				linkUpgradePylon();
				handleWires();
			}else {
				removeWires();
			}
			if(incomingPylon != null) {
				if(incomingPylon.isRemoved()) {
					this.incomingPylon = null;
				}
			}
		}else if(linkedPylon != null){
			if(linkedPylon.closestPlayerDistance > MineMain.chunkViewDistance) {
				removeWires();
			}
		}else if(linkedPylon == null) {
			removeWires();
		}
	}

	/**
	 * Block-display wires are spawned once and kept, while particle wires are redrawn on each call
	 * and again 10 ticks later. When the linked pylon loses its upgrade, both sides unlink.
	 */
	private void handleWires() {
		if(PowerPylon.lineType.equals(PowerPylon.PowerLineType.NONE)) return;
		boolean isParticleWires = PowerPylon.lineType.equals(PowerPylon.PowerLineType.PARTICLE);
		if(linkedPylon != null) {
			if(linkedPylon.isUpgradedPylon()) {
				if(!isParticleWires && wire1 != null) return;
				
				Location a1 = getPylonSegment1();
				Location a2 = getPylonSegment2();
				Location b1 = linkedPylon.getPylonSegment1();
				Location b2 = linkedPylon.getPylonSegment2();
				
				boolean switchedConnection = false;
				
				// Pylons facing different ways pick the pairing whose wires do not cross; if
				// neither pairing works, the one with the shorter total squared length wins. Same
				// or opposite facing keeps a1 to b1.
				if(!linkedSameFacing) {
					boolean bSame = b1.equals(b2);
					boolean crossA = linesCross2D(a1, b1, a2, b2);
					boolean crossB = linesCross2D(a1, b2, a2, b1);

					boolean validA = !crossA && !bSame;
					boolean validB = !crossB && !bSame;

					if (validA) {
						switchedConnection = false;
					} else if (validB) {
						switchedConnection = true;
					} else {
						double distA = a1.distanceSquared(b1) + a2.distanceSquared(b2);
						double distB = a1.distanceSquared(b2) + a2.distanceSquared(b1);
						switchedConnection = distB < distA;
					}
				}

				Location t1 = switchedConnection ? b2 : b1;
				Location t2 = switchedConnection ? b1 : b2;
				
				World world = getLocation().getWorld();

				// Two particles per block of Manhattan distance; 12 blocks gives 24 points.
				int points1 = TUMaths.getManhattanDistance(a1, t1) * 2;
				int points2 = TUMaths.getManhattanDistance(a2, t2) * 2;

				if(isParticleWires) {
					MineUtil.spawnArcedParticleLine(world, a1, t1, Color.BLACK, points1, -1.0f, 1.5f, null);
					Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), ()->{
						if(this.location != null) MineUtil.spawnArcedParticleLine(world, a1, t1, Color.BLACK, points1, -1.0f, 1.5f, null);
					}, 10);

					MineUtil.spawnArcedParticleLine(world, a2, t2, Color.BLACK, points2, -1.0f, 1.5f, null);
					Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), ()->{
						MineUtil.spawnArcedParticleLine(world, a2, t2, Color.BLACK, points2, -1.0f, 1.5f, null);
					}, 10);
				}else {
					if(wire1 == null) wire1 = spawnStretchedBlockDisplay(a1, t1, Material.BLACK_CONCRETE);
					if(wire2 == null) wire2 = spawnStretchedBlockDisplay(a2, t2, Material.BLACK_CONCRETE);
				}
			}else {
				linkedPylon.incomingPylon = null;
				linkedPylon = null;
				removeWires();
			}
		}else {
			removeWires();
		}
	}

	private void removeWires() {
		if(wire1 != null) wire1.remove();
		if(wire2 != null) wire2.remove();
		wire1 = null;
		wire2 = null;
	}

	
	/**
	 * Takes candidates nearest first and skips itself, pylons that already receive a link,
	 * non-upgraded pylons and pylons that link back to this one. Pylons facing the same axis must
	 * lie within 10 blocks of a shared line and not beside this one along the crossarm.
	 * Perpendicular pylons must not be within 1 block of either axis.
	 */
	private void linkUpgradePylon() {
		if(linkedPylon == null) {
			for(Device other : MineUtil.sortDevicesByDistance(getLocation(), getNearbySharedPylons(getPlacerUUID()))) {
				if(other.equals(this)) continue;
				if(other.incomingPylon != null) continue;
				if(!other.isUpgradedPylon()) continue;
				if(other.getLinkedPylon() != null && other.getLinkedPylon().equals(this)) continue;
				if(other.getFacing().equals(this.getFacing()) || other.getFacing().equals(this.getFacing().getOppositeFace())) {
					if(!areCardinallyAligned(getLocationREADONLY(), other.getLocationREADONLY(), 10.0)) continue;
					if(getFacing().equals(BlockFace.NORTH) || getFacing().equals(BlockFace.SOUTH)) {
						if(isEastWestAligned(getLocationREADONLY(), other.getLocationREADONLY(), 1.0)) continue;
					}else {
						if(isNorthSouthAligned(getLocationREADONLY(), other.getLocationREADONLY(), 1.0)) continue;
					}	
				}else {
					if(areCardinallyAligned(getLocationREADONLY(), other.getLocationREADONLY(), 1.0)) continue;
				}
				linkedSameFacing = false;
				removeWires();
				linkedPylon = other;
				other.incomingPylon = this;
				if(other.getFacing().equals(this.getFacing()) || other.getFacing().equals(this.getFacing().getOppositeFace())) {
					linkedSameFacing = true;
				}
				break;
			}
		}else {
			if(linkedPylon.isRemoved()) {
				removeWires();
				linkedPylon = null;
			};
		}
	}

	public BlockFace getFacing() {
		if(cachedFacing != null) return cachedFacing;
		// Cached after the first call, so clearFacingCache must be called after the block turns;
		// the cast needs a Directional block.
		cachedFacing = ((Directional) getLocation().getBlock().getBlockData()).getFacing();
		return cachedFacing;
	}

	public void clearFacingCache() {
		this.cachedFacing = null;
	}
	
	public Device getLinkedPylon() {
		return linkedPylon;
	}
	
	public Location getPylonSegment1() {
		return pylonSegment1;
	}

	public Location getPylonSegment2() {
		return pylonSegment2;
	}


	/**
	 * Returns null when the points are in different worlds. The entity is pointed along the
	 * segment and stretched on its z axis to the segment length, 0.1 thick. Example: points 8
	 * apart give a z scale of 8.
	 */
	public static BlockDisplay spawnStretchedBlockDisplay(Location from, Location to, Material material) {
		World world = from.getWorld();
		if (world == null || to.getWorld() == null || !world.equals(to.getWorld())) {
			return null;
		}

		Vector start = from.toVector();
		Vector end = to.toVector();
		Vector diff = end.clone().subtract(start);
		double length = diff.length();

		Location facingLoc = from.clone();
		facingLoc.setDirection(diff);

		BlockDisplay display = (BlockDisplay) world.spawnEntity(facingLoc, EntityType.BLOCK_DISPLAY);
		display.setBlock(Bukkit.createBlockData(material));
		display.setViewRange(MineMain.chunkViewDistance);
		Transformation transformation = display.getTransformation();
		transformation.getScale().set(0.1f, 0.1f, (float) length);

		display.setTransformation(transformation);

		MineUtil.setDisposableEntity(display);

		return display;
	}

	/**
	 * Checks if the lines (a1 -> b1) and (a2 -> b2) cross in 2D (X and Z only).
	 */
	public static boolean linesCross2D(Location a1, Location b1, Location a2, Location b2) {
		return intersects2D(
				a1.getX(), a1.getZ(), b1.getX(), b1.getZ(),
				a2.getX(), a2.getZ(), b2.getX(), b2.getZ()
				);
	}

	/**
	 * Raw 2D line segment intersection test.
	 */
	public static boolean intersects2D(double x1, double z1, double x2, double z2,
			double x3, double z3, double x4, double z4) {
		// Uses strict orientation tests, so touching or collinear segments do not count as
		// crossing.
		return (ccw(x1, z1, x3, z3, x4, z4) != ccw(x2, z2, x3, z3, x4, z4)) &&
				(ccw(x1, z1, x2, z2, x3, z3) != ccw(x1, z1, x2, z2, x4, z4));
	}

	/**
	 * Counter-clockwise helper.
	 */
	private static boolean ccw(double x1, double z1, double x2, double z2, double x3, double z3) {
		return (z3 - z1) * (x2 - x1) > (z2 - z1) * (x3 - x1);
	}

	/**
	 * True when either axis differs by no more than threshold; different worlds give false.
	 * Example: dx 0.5 and dz 30 with threshold 10 gives true.
	 */
	public static boolean areCardinallyAligned(Location loc1, Location loc2, double threshold) {
		if(!loc1.getWorld().equals(loc2.getWorld())) return false;
		double dx = Math.abs(loc1.getX() - loc2.getX());
		double dz = Math.abs(loc1.getZ() - loc2.getZ());

		// If one of the axes is nearly the same, then the other axis is cardinally aligned
		if (dx <= threshold) return true;
		if (dz <= threshold) return true;
		return false;
	}

	/**
	 * Compares only x, with no world check.
	 */
	public static boolean isNorthSouthAligned(Location loc1, Location loc2, double threshold) {
		if(Math.abs(loc1.getX() - loc2.getX()) <= threshold) return true;
		return false;
	}
	
	/**
	 * Compares only z, with no world check.
	 */
	public static boolean isEastWestAligned(Location loc1, Location loc2, double threshold) {
		if(Math.abs(loc1.getZ() - loc2.getZ()) <= threshold) return true;
		return false;
	}
	
	public int displayRotationOffset = 0;
	public int displayYawOffset = 0;
	/**
	 * Added to the display's y scale. A negative shift also lowers the display by half of it, e.g.
	 * -0.5 scales y to about 1.51 and moves it down 0.25.
	 */
	public float displayYScaleShift = 0.0f;
	public double displayYOffset = 0.0;
	public double displayXOffset = 0.0;
	public double displayZOffset = 0.0;
	public boolean displayLockedHorizontal = false;
	public boolean lockRotation = false;
	public boolean flipDisplay = false;
	/**
	 * Serialized stack shown as the pretty display; tempDisplayStack, when set, takes its place.
	 */
	private String displayStackString = null;
	public transient ItemDisplay linkedDisplay;
	private transient ItemStack tempDisplayStack;

	/**
	 * Block center, just above the top face.
	 */
	public Location getDisplayLocation() {
		return getLocation().add(0.5, 1.002, 0.5);
	}

	public ItemDisplay getLinkedDisplay() {
		return linkedDisplay;
	}

	/**
	 * Only with pretty devices on: spawns the display within adjustedHeadViewDistance of a player
	 * and removes it beyond.
	 */
	public void handleDisplay() {
		if(!MineMain.prettyDevices) return;

		if (closestPlayerDistance <= adjustedHeadViewDistance) {
			spawnLinkedDisplay();
		} else {
			removeLinkedDisplay();
		}
	}

	
	/**
	 * Spawns a display only when none exists or the old one is dead; nothing is spawned without a
	 * display stack.
	 */
	public void spawnLinkedDisplay() {
		if (linkedDisplay == null || (linkedDisplay != null && linkedDisplay.isDead())) {
			ItemStack displayStack = this.getDisplayStack();
			if (displayStack == null) return;

			// A tiny random offset in height and scale, so the displays of neighbouring devices do
			// not lie exactly on one plane.
			double rand = TUMaths.rollRange(0.001,0.00001);
			Location loc = getDisplayLocation().add(0, rand, 0);
			if (displayYScaleShift < 0.0f) {
				loc.setY(loc.getY() + displayYScaleShift / 2f);
			}
			if(displayYOffset != 0) {
				loc.setY(loc.getY() + displayYOffset);
			}
			if(displayXOffset != 0) {
				loc.setX(loc.getX() + displayXOffset);
			}
			if(displayZOffset != 0) {
				loc.setZ(loc.getZ() + displayZOffset);
			}
			rotateDisplay(loc);
			
			ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
			MineUtil.setDisposableEntity(display);
			Transformation form = display.getTransformation();
			form.getScale().set(2.01 + rand, 2.01 + rand, 2.01 + rand);
			form.getScale().set(form.getScale().x, form.getScale().y + displayYScaleShift, form.getScale().z);
			display.setTransformation(form);

			if(flipDisplay) {
				Transformation t = display.getTransformation();
				Quaternionf flip = new Quaternionf().rotationX((float) Math.PI); // 180-degree flip around X
				Quaternionf newRot = t.getLeftRotation().mul(flip, new Quaternionf());
				Transformation newT = new Transformation(t.getTranslation(),newRot,t.getScale(),t.getRightRotation());
				display.setTransformation(newT);
			}
			
			display.setBrightness(new Display.Brightness(15, 15));
			if(tempDisplayStack == null) {
				display.setItemStack(this.getDisplayStack());
			}else {
				display.setItemStack(tempDisplayStack);
			}
			linkedDisplay = display;
		}
	}

	/**
	 * For directional blocks, UP and DOWN set the pitch to ±90 plus displayYawOffset unless
	 * displayLockedHorizontal is set. Otherwise the yaw is displayRotationOffset plus 0, 90, 180
	 * or 270 for north, east, south or west; south with offset 10 gives 190. Other blocks take
	 * pitch and yaw straight from the offsets.
	 */
	public void rotateDisplay(Location loc) {
		if(getLocation().getBlock().getBlockData() instanceof Directional) {
			int rotateAmount = displayRotationOffset;
			if(!displayLockedHorizontal) {
				if(getFacing().equals(BlockFace.UP)) {
					loc.setPitch(90 + displayYawOffset);
					return;
				}else if(getFacing().equals(BlockFace.DOWN)) {
					loc.setPitch(-90 + displayYawOffset);
					return;
				}
			}
			if(getFacing().equals(BlockFace.EAST)) {
				rotateAmount += 90;
			}
			if(getFacing().equals(BlockFace.SOUTH)) {
				rotateAmount += 180;
			}
			if(getFacing().equals(BlockFace.WEST)) {
				rotateAmount += 270;
			}

			loc.setYaw(rotateAmount);
		}else {
			loc.setPitch(displayYawOffset);
			loc.setYaw(displayRotationOffset);
		}
	}

	public void removeLinkedDisplay() {
		if (linkedDisplay != null) {
			linkedDisplay.remove();
			linkedDisplay = null;
		}
	}

	private String headDevValue = null;

	public String getDisplayStackString() {
		return displayStackString;
	}

	public void setDisplayStackString(ItemStack stack) {
		this.displayStackString = TUItems.createStackString(stack);
	}
	
	/**
	 * Rebuilds the stack from its string on each call.
	 */
	public ItemStack getDisplayStack() {
		if(this.getDisplayStackString() != null) {
			return TUItems.createStackFromString(this.getDisplayStackString(), true);
		}
		return null;
	}
	
	/**
	 * Kept so that a display spawned later uses this stack too.
	 */
	public void updateDisplayStack(ItemStack stack) {
		tempDisplayStack = stack;
		if(linkedDisplay != null) linkedDisplay.setItemStack(stack);
	}
	
	/**
	 * First live input stack similar to reference, or null.
	 */
	public ItemStack getInputStack(ItemStack reference) {
		for(ItemStack stack : getInputItems()) {
			if(reference.isSimilar(stack)) {
				return stack;
			}
		}
		return null;
	}

	public ItemStack getInputStack(Material reference) {
		for(ItemStack stack : getInputItems()) {
			if(reference == stack.getType()) {
				return stack;
			}
		}
		return null;
	}

	private transient TextDisplay textDisplay;
	private transient Location textLocation;

	/**
	 * Within 16 blocks, shows a status icon. Red means the device has no grid but uses power; blue
	 * means it is on a grid, unpowered and under EMP; the other red icon means it is on a grid and
	 * unpowered for another reason. Biter nests, pylons and the plain Crude Assembler never show
	 * it.
	 */
	public void handleTextDisplay() {
		if(closestPlayerDistance > 16) {
			removeTextDisplay();
		}else {
			if(this instanceof BiterNest) {
				return;
			}else if(this instanceof PowerPylon) {
				return;
			}else if(this instanceof CrudeAssembler) {
				if(getName().equals("Crude Assembler")) {
					return;
				}
			}

			String message = null;
			if(getGrid() == null && (getActionPower() != 0 || getIdlePower() != 0)) {
				message = ChatColor.RED + "" + ChatColor.BOLD + "\uD83D\uDD0C";
			}else if(getGrid() != null) {
				if(!isPowered()) {
					if(empTime > 0) {
						message = ChatColor.BLUE + "" + ChatColor.BOLD + "\uD83D\uDD0C";
					}else {
						message = ChatColor.RED + "" + ChatColor.BOLD + "\u26A1";
					}
				}
			}
			if(message == null) {
				removeTextDisplay();
			}else{
				spawnTextDisplay(message);
			}
		}
	}

	/**
	 * The position is fixed on the first call, so vect only matters then. The text has a
	 * transparent background and a view range of 1.0.
	 */
	public void spawnTextDisplay(String message, Vector vect) {
		if(textLocation == null) {
			textLocation = getLocation().add(0.5, 1.25, 0.5);
			if(vect != null) textLocation.add(vect);
		}

		if(textDisplay == null) {
			textDisplay = this.getLocationREADONLY().getWorld().spawn(textLocation, TextDisplay.class);
			MineUtil.setDisposableEntity(textDisplay);
			textDisplay.setCustomNameVisible(true);
			textDisplay.setAlignment(TextDisplay.TextAlignment.CENTER);
			textDisplay.setDefaultBackground(true);
			textDisplay.setBackgroundColor(Color.fromARGB(0, 255, 255, 255));
			textDisplay.setViewRange(1.0f);
		}

		textDisplay.setCustomName(message);
	}

	public void spawnTextDisplay(String message) {
		spawnTextDisplay(message, null);
	}
	
	public void removeTextDisplay() {
		if(textDisplay != null) {
			textDisplay.remove();
			textDisplay = null;
		}
	}
	
	/**
	 * Chunk coordinates, -1 until getWorld() fills them in.
	 */
	private transient int chunkX = -1;
	private transient int chunkZ = -1;

	public static int adjustedHeadViewDistance;

	private transient World world;

	public String getHeadDevValue() {
		return headDevValue;
	}

	public void setHeadDevValue(String headDevValue) {
		this.headDevValue = headDevValue;
	}

	public void updateDeviceHeadItem() {
		String headVal = MineItems.devValueForDevices.get(deviceName);
		if(headVal != null) {
			setHeadDevValue(MineItems.devValueForDevices.get(deviceName));
		}
	}

	public World getWorld() {
		if(world == null) {
			world = getLocationREADONLY().getWorld();
			// Shifting by 4 turns block x into chunk x: 33 gives 2 and -1 gives -1.
			chunkX = getLocationREADONLY().getBlockX() >> 4;
			chunkZ = getLocationREADONLY().getBlockZ() >> 4;
		}
		return world;
	}
	
	public boolean isChunkLoaded() {
		return getWorld().isChunkLoaded(chunkX, chunkZ);
	}
	
	/**
	 * Counts as loaded whenever a player is within 64 blocks; otherwise the device's own chunk is
	 * checked.
	 */
	public boolean isLocationLoaded(Location loc) {
		if(closestPlayerDistance <= 64) return true;
		if(loc == null || getWorld() == null) return false;
		return getWorld().isChunkLoaded(chunkX, chunkZ);
	}
	
	/**
	 * Registers in readPylons at once, because the pylon flag is already set here.
	 */
	public void addBuiltInPylon(int range) {
		this.builtInPylon = true;
		this.builtInPylonRange = range;

		if(!readPylons.contains(this)) {
			readPylons.add(this);
		}
	}
	
	public void removeBuiltInPylon() {
		this.builtInPylon = false;
		this.builtInPylonRange = 0;
		readPylons.remove(this);
	}
	
	private boolean inSpace = false;
	private boolean checkedInSpace = false;
	/**
	 * Worked out once from the world name and cached.
	 */
	public boolean inSpace() {
		if(checkedInSpace) return inSpace;
		checkedInSpace = true;
		return inSpace = getWorld().getName().equals("MT_world_space");
	}
	
	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public void openDeviceInventory(Player player) {
		player.openInventory(this.getInventory());
	}
	
	/**
	 * Flags pylons within 20 Manhattan blocks in the same world to recheck their pole structure.
	 */
	public static void updatePowerPylonUpgrade(Location sourceLocation) {
		for(Device device : Device.getPylonsREADONLY()) {
			if(TUMaths.getManhattanDistanceIgnoreWorld(device.getLocationREADONLY(), sourceLocation) <= 20) {
				if(device.getLocationREADONLY().getWorld().equals(sourceLocation.getWorld())) {
					device.doPlyonUpdate = true;
				}
			}
		}
	}
	
	public int getModuleSlots() {
		return moduleSlots;
	}

	/**
	 * Capped at 9, the width of the module row.
	 */
	public void setModuleSlots(int moduleSlots) {
		if(moduleSlots > 9) moduleSlots = 9;
		this.moduleSlots = moduleSlots;
	}

	private int moduleSlots = 0;
	private int speed1Modules = 0;
	private int speed2Modules = 0;
	private int speed3Modules = 0;
	private int eff1Modules = 0;
	private int eff2Modules = 0;
	private int eff3Modules = 0;
	private int prod1Modules = 0;
	private int prod2Modules = 0;
	private int prod3Modules = 0;

	private int speedAccumulation = 0;
	private int effAccumulation = 0;
	private int prodAccumulation = 0;

	private boolean useSpeedModules = true;
	private boolean useProdModules = true;
	private boolean useEffModules = true;

	public static HashMap<UUID, Device> viewingModuleInventory = new HashMap<UUID, Device>();
	/**
	 * Slots 9 up to 9 + moduleSlots stay open and the rest of that row is locked; the top and
	 * bottom rows are panes, so addItem fills the module row first. Example: 3 slots opens 9 to
	 * 11. The player is recorded so that the open view maps back to this device.
	 */
	public void openModuleInventory(Player player) {
		Inventory inv = TUInventory.createInventory(MineItems.uiTitle() + deviceName + " (Modules)", uiSize, "MTMODULEINV:" + deviceName);

		int startSlot = 9;
		int maxSlot = startSlot + moduleSlots;

		ItemStack locked = TUItems.createItem(Material.BLACK_CONCRETE, MineItems.buttonTitle() + "Locked Slot");

		for(int i = maxSlot; i <= 17; i++) {
			inv.setItem(i, locked);
		}

		for(int i = 0; i < 9; i++) {
			inv.setItem(i, MainMenu.createGoldPane());
			inv.setItem(i + 18, MainMenu.createGoldPane());
		}

		for(int i = 0; i < speed3Modules; i++) {
			inv.addItem(MineItems.getIndustrialItem("Speed Module III"));
		}
		for(int i = 0; i < speed2Modules; i++) {
			inv.addItem(MineItems.getIndustrialItem("Speed Module II"));
		}
		for(int i = 0; i < speed1Modules; i++) {
			inv.addItem(MineItems.getIndustrialItem("Speed Module I"));
		}
		for(int i = 0; i < eff3Modules; i++) {
			inv.addItem(MineItems.getIndustrialItem("Efficiency Module III"));
		}
		for(int i = 0; i < eff2Modules; i++) {
			inv.addItem(MineItems.getIndustrialItem("Efficiency Module II"));
		}
		for(int i = 0; i < eff1Modules; i++) {
			inv.addItem(MineItems.getIndustrialItem("Efficiency Module I"));
		}
		for(int i = 0; i < prod3Modules; i++) {
			inv.addItem(MineItems.getIndustrialItem("Productivity Module III"));
		}
		for(int i = 0; i < prod2Modules; i++) {
			inv.addItem(MineItems.getIndustrialItem("Productivity Module II"));
		}
		for(int i = 0; i < prod1Modules; i++) {
			inv.addItem(MineItems.getIndustrialItem("Productivity Module I"));
		}

		viewingModuleInventory.put(player.getUniqueId(), this);
		player.openInventory(inv);
	}
	
	/**
	 * Recounts modules from slots 9 to 17 and stops at the first locked slot. Unknown items, and
	 * module kinds this device does not allow, are dropped above it, and every viewer is warned.
	 */
	public void updateModules(Inventory inv) {
		speed3Modules = 0;
		speed2Modules = 0;
		speed1Modules = 0;
		eff3Modules = 0;
		eff2Modules = 0;
		eff1Modules = 0;
		prod3Modules = 0;
		prod2Modules = 0;
		prod1Modules = 0;

		for(int i = 9; i < 18; i++) {
			ItemStack stack = inv.getItem(i);
			if(TUItems.isValid(stack)) {
				if(stack.getType().equals(Material.BLACK_CONCRETE)) {
					return;
				}
				
				String key = MineItems.getMTItemKey(stack);
				
				if(key == null) {
					getWorld().dropItemNaturally(getLocation().add(0.5, 1.5, 0.5), stack);
				}else {
					if((!useProdModules() && key.contains("Productivity Module")) || (!useSpeedModules() && key.contains("Speed Module")) || (!useEffModules() && key.contains("Efficiency Module"))) {
						getWorld().dropItemNaturally(getLocation().add(0.5, 1.5, 0.5), stack);
						for(HumanEntity viewer : inv.getViewers()) {
							if(key.contains("Productivity Module")) MineUtil.sendWarning(viewer, "Productivity Module's are not supported with this device.");
							if(key.contains("Speed Module")) MineUtil.sendWarning(viewer, "Speed Module's are not supported with this device.");
							if(key.contains("Efficiency Module")) MineUtil.sendWarning(viewer, "Efficiency Module's are not supported with this device.");
						}
						continue;
					}

					if(key.equals("Speed Module III")) {
						speed3Modules++;
					}
					if(key.equals("Speed Module II")) {
						speed2Modules++;
					}
					if(key.equals("Speed Module I")) {
						speed1Modules++;
					}
					if(key.equals("Efficiency Module III")) {
						eff3Modules++;
					}
					if(key.equals("Efficiency Module II")) {
						eff2Modules++;
					}
					if(key.equals("Efficiency Module I")) {
						eff1Modules++;
					}
					if(key.equals("Productivity Module III")) {
						prod3Modules++;
					}
					if(key.equals("Productivity Module II")) {
						prod2Modules++;
					}
					if(key.equals("Productivity Module I")) {
						prod1Modules++;
					}
				}
			}
		}
	}

	public int getSpeedAccumulation() {
		return speedAccumulation;
	}

	public void setSpeedAccumulation(int speedAccumulation) {
		this.speedAccumulation = speedAccumulation;
	}

	public int getEffAccumulation() {
		return effAccumulation;
	}

	public void setEffAccumulation(int effAccumulation) {
		// Capped at 100, which is exactly one free cycle.
		if(effAccumulation > 100) effAccumulation = 100;
		this.effAccumulation = effAccumulation;
	}

	public int getProdAccumulation() {
		return prodAccumulation;
	}

	public void setProdAccumulation(int prodAccumulation) {
		// Capped at 200, two doublings.
		if(prodAccumulation >= 200) prodAccumulation = 200;
		this.prodAccumulation = prodAccumulation;
	}

	public int getModuleRateSpeed() {
		int speed = 0;
		speed += 50 * speed3Modules;
		speed += 30 * speed2Modules;
		speed += 20 * speed1Modules;
		return speed;
	}

	/**
	 * Efficiency points per cycle (25, 20, 15 by tier), capped at 80; four tier III modules give
	 * 100, which becomes 80.
	 */
	public int getModuleRateEfficiency() {
		int efficiency = 0;
		efficiency += 25 * eff3Modules;
		efficiency += 20 * eff2Modules;
		efficiency += 15 * eff1Modules;

		if(efficiency > 80) efficiency = 80;

		return efficiency;
	}
	
	public int getModuleRateProductivity() {
		int productivity = 0;
		productivity += 10 * prod3Modules;
		productivity += 6 * prod2Modules;
		productivity += 4 * prod1Modules;
		return productivity;
	}
	
	private transient boolean needPlayerNear = false;
	/**
	 * Read from the plugin config when the class is loaded.
	 */
	public static final int BREAK_AFTER_ACTIONS  = MineMain.getPlugin().getConfig().getInt("Actions Before Break");
	public static final int BREAK_GRACE  = MineMain.getPlugin().getConfig().getInt("Break Grace Period");

	private transient ShipCore cachedCore;

	/**
	 * The first lookup always runs. Later uncached lookups happen only with a player within 32
	 * blocks. The first Ship Core found within 100 blocks is kept until it is removed.
	 */
	public ShipCore getCore() {
		if(cachedCore == null && needPlayerNear) {
			if(this.closestPlayerDistance > 32) return null;
		}

		if(cachedCore != null && cachedCore.isRemoved()) cachedCore = null;
		if(cachedCore != null) return cachedCore;

		ShipCore core = null;
		ArrayList<Device> cores = getNearbyDevicesByType(this.getLocation(), 100, "Ship Core");
		if(cores.size() > 0) {
			core = (ShipCore) getNearbyDevicesByType(this.getLocation(), 100, "Ship Core").get(0);
		}

		needPlayerNear = true;
		cachedCore = core;
		return core;
	}

	public PlayerData getPlayerData() {
		return PlayerData.getPlayerData(placerUUID);
	}

	public void incrementProductivity() {
		if(getModuleRateProductivity() > 0) {
			this.setProdAccumulation(this.getProdAccumulation() + getModuleRateProductivity());
		}
	}

	/**
	 * Doubles the result only if the doubled amount fits in one stack. Example: 16 becomes 32 and
	 * uses 100; 40 with a maximum of 64 stays 40 and keeps the points.
	 */
	public void productivityResult(ItemStack result) {
		if(this.getProdAccumulation() >= 100) {
			if(result.getAmount() * 2 <= result.getMaxStackSize()) {
				result.setAmount(result.getAmount() * 2);
				this.setProdAccumulation(this.getProdAccumulation() - 100);
			}
		}
	}

	public boolean productivityTick() {
		if(this.getProdAccumulation() >= 100) {
			this.setProdAccumulation(this.getProdAccumulation() - 100);
			return true;
		}
		return false;
	}
	
	public boolean useSpeedModules() {
		return useSpeedModules;
	}

	public void setUseSpeedModules(boolean useSpeedModules) {
		this.useSpeedModules = useSpeedModules;
	}

	public boolean useProdModules() {
		return useProdModules;
	}

	public void setUseProdModules(boolean useProdModules) {
		this.useProdModules = useProdModules;
	}

	public boolean useEffModules() {
		return useEffModules;
	}

	public void setUseEffModules(boolean useEffModules) {
		this.useEffModules = useEffModules;
	}
	
	private static HashMap<String, ItemStack> upkeepDevices = new HashMap<String, ItemStack>();
	private static HashMap<String, Double> upkeepChance = new HashMap<String, Double>();

	/**
	 * Each entry reads "device:item" with an optional ":chance"; the item name is looked up as an
	 * industrial item.
	 */
	public static void registerUpkeepDevices(List<String> info) {
		for(String inf : info) {
			String[] parts = inf.split(":");
			upkeepDevices.put(parts[0], MineItems.getIndustrialItem(parts[1]));
			if(parts.length == 3) {
				upkeepChance.put(parts[0], Double.valueOf(parts[2]));
			}
		}
	}

	public int actionsRemaining = Device.BREAK_AFTER_ACTIONS;
	/**
	 * Each paid action wears the device with the degrade chance; efficiency then avoids the wear
	 * with its own percentage. Example: chance 0.5 and efficiency 40 give 0.5 × 0.6 = 0.3 per
	 * action.
	 */
	private void tickBreakdown() {
		if(actionsRemaining > 0 && (getDegradeChance() == 1 || Math.random() <= getDegradeChance())) {
			if(getModuleRateEfficiency() == 0) {
				actionsRemaining--;
			}else {
				double modChance = 1.0 - ((double) getModuleRateEfficiency() / 100.0);
				if(Math.random() <= modChance) {
					actionsRemaining--;
				}
			}
		}
	}

	private transient ItemStack repairStackCache = null;
	private transient boolean stackCached = false;
	/**
	 * The lookup result is cached after the first call, including null.
	 */
	public ItemStack getRepairStack() {
		if(stackCached) return repairStackCache;
		stackCached = true;
		return repairStackCache = upkeepDevices.getOrDefault(deviceName, null);
	}

	private transient boolean checkedUpkeep = false;
	private boolean upkeep = false;
	public boolean usesUpkeep() {
		if(!checkedUpkeep) {
			upkeep = upkeepDevices.containsKey(deviceName);
			checkedUpkeep = true;
		}
		return upkeep;
	}
	private transient double degradeChance = 1F;
	private transient boolean degradeCached = false;
	public double getDegradeChance() {
		if(degradeCached) return degradeChance;
		degradeCached = true;
		return degradeChance = upkeepChance.getOrDefault(deviceName, 1d);
	}
	
	/**
	 * connectedLocations is the saved form; bakedLocations holds parsed Locations and
	 * showConnections the players seeing highlights, both transient.
	 */
	public boolean usingConnectionSystem = false;
	private transient HashSet<Player> showConnections = new HashSet<Player>();
	private transient HashSet<Location> bakedLocations = new HashSet<Location>();
	public HashSet<String> connectedLocations = new HashSet<String>();

	/**
	 * Clicking toggles a block. An unconnected, valid block that is not this device's own and that
	 * the player is authorized for gets linked. A block already linked gets unlinked through
	 * loseConnection. Sneaking restarts selection 10 ticks later for chaining; otherwise
	 * highlights are cleared.
	 */
	public void startSelection(Player player) {
		buildConnectionCache();
		MinetorioListener.attachingConnection.add(player.getUniqueId());
		showConnections.add(player);
		class blockInput extends RightClickBlockInput{
			public blockInput(String startMessage) {
				super(startMessage);
			}
			@Override
			public void inputAction(Block block) {
				String strLoc = TUMaths.locationString(block);
				if(!connectedLocations.contains(strLoc)) {
					if(validConnectionLocation(block)) {
						if(!block.getLocation().equals(getLocation())){
							boolean authed = true;
							Device device = Device.getDevice(block.getLocation());
							if(device != null) {
								authed = device.isAuthorized(player);
							}
							if(authed) {
								connectedLocations.add(strLoc);
								bakedLocations.add(block.getLocation());
							}else {
								player.sendMessage(" ");
								MineUtil.sendMessage(player, "You do not have permission to connect to this device.");
							}
							
						}
						player.sendMessage(" ");
						MineUtil.sendMessage(player, LocaleUtil.messageText("Device_Connected"));
					}else {
						player.sendMessage(" ");
						MineUtil.sendWarning(player, LocaleUtil.messageText("Device_Aborted"));
					}
				}else {
					player.sendMessage(" ");
					MineUtil.sendWarning(player, LocaleUtil.messageText("Device_Removed"));
					loseConnection(block.getLocation());
					connectedLocations.remove(strLoc);
					bakedLocations.remove(block.getLocation());
				}
				if(player.isSneaking()) {
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
						@Override
						public void run() {
							startSelection(player);
						};
					}, 10);
				}else {
					hideConnections(player);
				}
			}
		}

		blockInput input = new blockInput(String.valueOf(ChatColor.GREEN) + LocaleUtil.messageText("Device_R_Input"));
		input.start(player);
	}

	public void addConnection(String strLoc) {
		buildConnectionCache();
		connectedLocations.add(strLoc);
		bakedLocations.add(TUMaths.getStringLocation(strLoc));
	}

	public boolean showingConnections(Player player) {
		return showConnections.contains(player);
	}

	/**
	 * Sends fake yellow concrete to each viewer, and drops viewers who are null or offline.
	 */
	private void revealConnections() {
		buildConnectionCache();
		BlockData tagged = Bukkit.createBlockData(Material.YELLOW_CONCRETE);
		for(Player player : new HashSet<Player>(showConnections)) {
			if(player != null && player.isOnline()) {
				for(Location loc : bakedLocations){
					player.sendBlockChange(loc, tagged);
				}
			}else {
				showConnections.remove(player);
			}
		}
	}

	/**
	 * Sends each block's real data back, undoing the fake highlight.
	 */
	private void hideConnections(Player player) {
		MinetorioListener.attachingConnection.remove(player.getUniqueId());
		for(Location loc : bakedLocations) {
			player.sendBlockChange(loc, loc.getBlock().getBlockData());
		}
		showConnections.remove(player);
	}
	
	public void loseConnections() {
		if(bakedLocations == null) bakedLocations = new HashSet<Location>();
		for(Location loc : bakedLocations) {
			loseConnection(loc);
		}
	}

	public void loseConnection(Location loc) {
		//can be overwritten.
	}
	
	/**
	 * Runs loseConnection on every baked location before emptying both sets.
	 */
	public void clearConnections() {
		loseConnections();

		if(showConnections == null) showConnections = new HashSet<Player>();
		for(Player player : new HashSet<Player>(showConnections)) {
			hideConnections(player);
		}
		
		connectedLocations.clear();
		bakedLocations.clear();
	}
	
	/**
	 * When the saved and parsed sets differ in size, the old locations are dropped through
	 * loseConnections and the cache is rebuilt. Viewers are re-highlighted, and those for whom
	 * isPlayerNearby returns false are hidden.
	 */
	public void connectionsGridTick() {
		if(!usingConnectionSystem) return;

		buildConnectionCache();

		if(bakedLocations != null) {
			if(connectedLocations.size() != bakedLocations.size()) {
				loseConnections();
				bakedLocations = null;
			}
		}

		revealConnections();
		if(showConnections.size() > 0) {
			for(Player player : new HashSet<Player>(showConnections)) {
				if(!TUMaths.isPlayerNearby(player.getLocation(), MineMain.distantDistance)) {
					hideConnections(player);
				}
			}
		}else {
			return;
		}
	}

	/**
	 * Restores the transient sets, which are null after a load, and parses the saved strings
	 * again.
	 */
	private void buildConnectionCache() {
		if(showConnections == null) showConnections = new HashSet<Player>();
		if(connectedLocations == null) connectedLocations = new HashSet<String>();
		if(bakedLocations == null) {
			bakedLocations = new HashSet<Location>();
			for(String strLoc : connectedLocations) {
				bakedLocations.add(TUMaths.getStringLocation(strLoc));
			}
		}
	}

	public HashSet<Location> getConnctedLocations(){
		buildConnectionCache();
		return bakedLocations;
	}
	
	/**
	 * Lists up to 10 connections by device name or block type, then a count of the rest; it also
	 * puts the item straight into slot 11.
	 */
	public ItemStack connectionStack() {
		ArrayList<String> lore = new ArrayList<String>();
		ItemStack connectionsStack;
		if(getConnctedLocations().size() != 0) {
			lore = TUItems.basicLore(MineUtil.colon(" "+  LocaleUtil.uiText("General_Click"), "Clear Connections"));
			lore.add(" ");
			HashSet<Location> con = getConnctedLocations();
			lore.add(String.valueOf(ChatColor.WHITE) + " " + con.size() + " Connection(s)");
			int count = 0;
			int over = 0;
			for(Location loc : con) {
				count++;
				if(count > 10) {
					over++;
					continue;
				}
				String name = loc.getBlock().getType().toString();
				Device device = getDevice(loc);
				if(device != null) {
					name = device.getName();
				}
				lore.add(String.valueOf(ChatColor.GRAY) + "  > " + name + " @ " + TUMaths.locationStringBasic(loc));
			}
			if(over > 0) {
				lore.add(String.valueOf(ChatColor.GRAY) + " > " + over + " more connections..");
			}

			connectionsStack = TUItems.createItem(Material.GRAY_CONCRETE, MineItems.whiteBold() + "Connections", lore);
		}else {
			lore = TUItems.basicLore(ChatColor.GRAY + " No active connections");
			connectionsStack = TUItems.createItem(Material.GRAY_CONCRETE, MineItems.whiteBold() + "Connections", lore);
		}
		inv.setItem(11, connectionsStack);

		return connectionsStack;
	}
	
	public ItemStack changeConnectionStack() {
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Add/Remove connection(s)"));
		lore.add(" ");
		for(String str : MineUtil.wrapText("Click this, then you will select the device you want to link. If you want to link more then one device, crouch when linking a device. Selecting a already connected device will disconnect it.", 45)) {
			lore.add(" " + ChatColor.GRAY + str);
		}
		return TUItems.createItem(Material.GREEN_CONCRETE, MineItems.whiteBold() + "Change Connection(s)", lore);
	}

	public boolean validConnectionLocation(Block block) {
		return true;
	}

	public void uiClearConnections(Player player) {
		clearConnections();
		updateUI();
		player.playSound(player, Sound.BLOCK_FIRE_EXTINGUISH, 0.5f, 1.0f);
		MineUtil.sendMessage(player, LocaleUtil.messageText("RE_Cleared"));
	}

	/**
	 * Seconds of EMP, capped at 60; each action cycle uses one and skips the action.
	 */
	public int empTime = 0;
	public void addEmpTime(int seconds) {
		empTime += seconds;
		if(empTime > 60) empTime = 60;
	}
	
	public boolean tickEMP() {
		if(empTime > 0) {
			empTime--;
			return true;
		}
		return false;
	}

	/**
	 * One prototype per concrete class, from constructions with a null location.
	 */
	public static HashMap<Class<?>, Device> allDeviceClasss = new HashMap<Class<?>, Device>();

	/**
	 * Devices loaded before their world exists, keyed by world name, waiting for loadDevice.
	 */
	public static HashMap<String, HashSet<Device>> pendingDevices = new HashMap<String, HashSet<Device>>();
	/**
	 * Sets the reference without registering the device with the grid.
	 */
	public void setGrid(PowerGrid grid) {
		powerGrid  = grid;
	}
}
