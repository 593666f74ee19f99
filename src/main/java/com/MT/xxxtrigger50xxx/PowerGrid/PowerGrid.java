package com.MT.xxxtrigger50xxx.PowerGrid;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Device.LiquidType;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.bukkit.inventory.ItemStack;

/**
 * Devices sharing power. Generators add into the pool of the current second; power can be drawn
 * in that second and the next, so the order devices act in does not matter. When a second closes,
 * what is left of the older second charges the grid's batteries and is gone. Draws take from the
 * pool, then from the batteries, then from the stored power of the grid's power receivers.
 */
public class PowerGrid {

	/**
	 * Linked so grids close their seconds in the order they were made.
	 */
	private static LinkedHashSet<PowerGrid> grids = new LinkedHashSet<PowerGrid>();

	public boolean isRegionGrid = false;
	/**
	 * Every member (the source included) and the pylon it joined through.
	 */
	public HashMap<Device, Device> deviceConnections = new HashMap<Device, Device>();

	/**
	 * Null for the free-power grid.
	 */
	private Device source;
	private boolean freePower = false;
	private int gridScore = 0;
	private ArrayList<Battery2> batteries = new ArrayList<Battery2>();
	private ArrayList<PowerReceiver> receivers = new ArrayList<PowerReceiver>();
	private HashSet<Device> reachable = null;

	private int lastPower = 0;
	private int power = 0;
	private int generated = 0;
	private int consumed = 0;
	private GridLogger logger = new GridLogger();

	public PowerGrid(Device source) {
		this.source = source;
		if(source != null) {
			addGridDevice(source, source);
		}
		grids.add(this);
	}

	/**
	 * The grid every device shares while the power system is off: it has any amount of power.
	 */
	public static PowerGrid createFreePowerGrid() {
		PowerGrid grid = new PowerGrid(null);
		grid.freePower = true;
		return grid;
	}

	/**
	 * Closes the current second of every live grid; run once a second.
	 */
	public static void tickAllGrids() {
		// Walks a copy, so the set may change while seconds close.
		for(PowerGrid grid : new ArrayList<PowerGrid>(grids)) {
			grid.closeSecond();
		}
	}

	private void closeSecond() {
		// Only the older second's leftover reaches the batteries, filled in list order. Whatever
		// they cannot take is lost.
		int surplus = lastPower;
		if(!freePower) {
			for(Battery2 battery : batteries) {
				if(surplus <= 0) break;
				int give = Math.min(surplus, battery.getUncharged());
				if(give > 0) {
					battery.addPower(give);
					surplus -= give;
				}
			}
		}
		logger.closeSecond(generated, consumed);
		// The current second becomes the older one and stays drawable for one more second.
		lastPower = power;
		power = 0;
		generated = 0;
		consumed = 0;
	}

	public boolean isGridSource(Device device) {
		return source != null && source == device;
	}

	public void addGridDevice(Device device, Device connector) {
		// Re-adding a member only moves its connector; score and lists count it once.
		Device old = deviceConnections.put(device, connector);
		// Any change drops the cached reachable set.
		reachable = null;
		if(old == null) {
			gridScore += device.getGridScore();
			if(device instanceof Battery2) batteries.add((Battery2) device);
			if(device instanceof PowerReceiver) receivers.add((PowerReceiver) device);
		}
		// Brings a grid that emptied out back into the tick set.
		grids.add(this);
	}

	public void removeDevice(Device device) {
		if(deviceConnections.remove(device) == null) return;
		reachable = null;
		gridScore -= device.getGridScore();
		batteries.remove(device);
		receivers.remove(device);
		// The free-power grid stays ticked even when empty.
		if(deviceConnections.isEmpty() && !freePower) {
			grids.remove(this);
		}
	}

	/**
	 * True while a chain of connectors still in the grid leads from the device to the source.
	 */
	public boolean isConnected(Device device) {
		if(!deviceConnections.containsKey(device)) return false;
		if(freePower) return true;
		if(reachable == null) {
			HashMap<Device, ArrayList<Device>> joined = new HashMap<Device, ArrayList<Device>>();
			for(Device member : deviceConnections.keySet()) {
				Device connector = deviceConnections.get(member);
				// The source joins through itself and is the only starting point. Self-joined
				// members other than the source are reached from nothing.
				if(connector == null || connector == member) continue;
				joined.computeIfAbsent(connector, k -> new ArrayList<Device>()).add(member);
			}
			reachable = new HashSet<Device>();
			ArrayList<Device> open = new ArrayList<Device>();
			if(source != null && deviceConnections.containsKey(source)) {
				reachable.add(source);
				open.add(source);
			}
			while(!open.isEmpty()) {
				Device connector = open.remove(open.size() - 1);
				// A removed connector still counts as reached, but nothing hangs off it any more.
				if(connector.isRemoved()) continue;
				for(Device member : joined.getOrDefault(connector, new ArrayList<Device>())) {
					if(reachable.add(member)) open.add(member);
				}
			}
		}
		return reachable.contains(device);
	}

	/**
	 * The larger grid wins when a device has several in reach; members count by their grid score.
	 */
	public int gridSize() {
		return gridScore;
	}

	public HashMap<Device, Device> getConnectedDevices() {
		return deviceConnections;
	}

	public ArrayList<Battery2> getConnectedBatteries() {
		return batteries;
	}

	public void addPower(Device device, int amount) {
		// Set even for zero, so a generator that stopped reports 0.
		if(device != null) device.lastGen = amount;
		if(amount <= 0) return;
		power += amount;
		generated += amount;
	}

	public boolean hasPower(int amount) {
		if(freePower || amount <= 0) return true;
		int available = getPower() + batteryPower();
		if(available >= amount) return true;
		for(PowerReceiver receiver : receivers) {
			available += receiver.getStoredPower();
			if(available >= amount) return true;
		}
		return false;
	}

	/**
	 * Receivers give power only for what the pool and the batteries cannot cover.
	 */
	public void consumePower(Device device, int amount) {
		if(amount <= 0) return;
		if(freePower) {
			consumed += amount;
			return;
		}
		int left = amount;
		// Older power goes first, since it is lost at the next close. Example: with 100 left from
		// the last second and 50 made in this one, a draw of 120 takes all 100, then 20, leaving
		// 30.
		int take = Math.min(lastPower, left);
		lastPower -= take;
		left -= take;
		take = Math.min(power, left);
		power -= take;
		left -= take;
		for(Battery2 battery : batteries) {
			if(left <= 0) break;
			take = Math.min(battery.getStored(), left);
			if(take > 0) {
				battery.removePower(take);
				left -= take;
			}
		}
		for(PowerReceiver receiver : receivers) {
			if(left <= 0) break;
			take = Math.min(receiver.getStoredPower(), left);
			if(take > 0) {
				receiver.consumePower(take);
				left -= take;
			}
		}
		// Only what was actually found is counted; a short draw still takes everything available.
		consumed += amount - left;
	}

	public int getPower() {
		return lastPower + power;
	}

	public int batteryPower() {
		int stored = 0;
		for(Battery2 battery : batteries) {
			stored += battery.getStored();
		}
		return stored;
	}

	public int batteryMaxCapacity() {
		int capacity = 0;
		for(Battery2 battery : batteries) {
			capacity += battery.getCapacity();
		}
		return capacity;
	}

	public int getPotentialGeneration() {
		int gen = 0;
		for(Device device : deviceConnections.keySet()) {
			gen += device.getPowerGen();
		}
		return gen;
	}

	/**
	 * The draw if every member ran at once: idle plus action power.
	 */
	public int getPotentialLoad() {
		int load = 0;
		for(Device device : deviceConnections.keySet()) {
			load += device.getIdlePower() + device.getActionPower();
		}
		return load;
	}

	public GridLogger getLogger() {
		return logger;
	}

	/**
	 * Figures of the grid's closed seconds, and running totals of what its devices report.
	 */
	public static class GridLogger {
		private int lastConsume = 0;
		private int lastGenerate = 0;
		private int[] generation = new int[60];
		private int seconds = 0;
		private int pollution = 0;
		private HashMap<String, Integer> items = new HashMap<String, Integer>();
		private HashMap<LiquidType, Integer> liquids = new HashMap<LiquidType, Integer>();

		private void closeSecond(int generated, int consumed) {
			lastGenerate = generated;
			lastConsume = consumed;
			// Ring of 60: second 61 overwrites slot 0.
			generation[seconds % generation.length] = generated;
			seconds++;
		}

		public void logPollution(int amount) {
			pollution += amount;
		}

		public void logItem(ItemStack item, int amount) {
			// Keyed by a one-item copy, so stacks of any size add up under one name.
			ItemStack one = item.clone();
			one.setAmount(1);
			items.merge(TUItems.createStackString(one), amount, Integer::sum);
		}

		public void logLiquid(LiquidType type, int amount) {
			liquids.merge(type, amount, Integer::sum);
		}

		public int getLastConsume() {
			return lastConsume;
		}

		public int getLastGenerate() {
			return lastGenerate;
		}

		/**
		 * Average generation per second over the last minute.
		 */
		public int getGenerationRate() {
			// Before a full minute has passed, only the filled slots are averaged.
			int count = Math.min(seconds, generation.length);
			if(count == 0) return 0;
			int total = 0;
			for(int i = 0; i < count; i++) {
				total += generation[i];
			}
			return total / count;
		}
	}
}
