/*
 * Wraps vanilla blocks that hold inventories so devices can use their contents while the block's
 * chunk is unloaded. A static map keyed by block location finds the wrapper, and a double chest
 * maps both halves to one wrapper. Chest-type inventories are fully virtual: their contents are
 * copied once into a detached inventory that is always used, and written back to the block when
 * marked stale and flashAllStale runs. Other inventories use the real block inventory while the
 * chunk is loaded and swap contents with a virtual copy on chunk unload and load, tracked per
 * chunk in devicesByChunk. getVanillaDevice creates wrappers on first lookup.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lidded;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class VanillaDevice {
	
	/*
	 * VANILLA DEVICE HANDLING
	 */
	private static HashMap<Location, VanillaDevice> vanillaDevices = new HashMap<Location, VanillaDevice>();
	/**
	 * Holds every wrapper that updateState has registered; removeVanillaDevice takes it out again.
	 */
	private static HashSet<VanillaDevice> imposableDevcies = new HashSet<VanillaDevice>();
	
	/**
	 * Returns a copy, so callers may iterate while wrappers are added or removed; a double chest's
	 * wrapper appears once because this is a set.
	 */
	public static HashSet<VanillaDevice> getAllVanillaDevices() {
		return new HashSet<VanillaDevice>(vanillaDevices.values());
	}
	
	public static HashSet<VanillaDevice> getImposableVanillaDevices(){
		return new HashSet<VanillaDevice>(imposableDevcies);
	}
	
	public static boolean isVanillaDevice(Location location) {
		return vanillaDevices.containsKey(location);
	}
	
	public static void createVanillaDevice(BlockInventoryHolder bih) {
		// The constructor already maps its locations through updateState; this put also maps the
		// holder's own block location.
		if(!isVanillaDevice(bih.getBlock().getLocation())) {
		vanillaDevices.put(bih.getBlock().getLocation(), new VanillaDevice(bih));
		}
	}
	
	/**
	 * Chests first load bordering chunks so a double chest's other half exists before its state is
	 * read. A block that holds no inventory gets no wrapper, a stack trace is printed and null is
	 * returned.
	 */
	public static VanillaDevice getVanillaDevice(Location loc) {
		if(isVanillaDevice(loc)) {
			return vanillaDevices.get(loc);
		}else {
			if(loc.getBlock().getType().equals(Material.CHEST) || (!MineMain.is1218AndBelow && loc.getBlock().getType().equals(Material.COPPER_CHEST))) {				
				loadAdjacentChunksIfOnBorder(loc);
			}
			BlockState state = loc.getBlock().getState();
			if(state instanceof BlockInventoryHolder) {
				createVanillaDevice((BlockInventoryHolder) state);
			}
		}
		if(isVanillaDevice(loc)) {
			return vanillaDevices.get(loc);
		}else {
			new Exception( "Vanilla device could not be created, send this to DevAlpha / DevBeta " + 
		loc.getBlock().getType() + " @" + TUMaths.locationString(loc)).printStackTrace();
		}
		return vanillaDevices.get(loc);
	}
	
	
	/*
	 * VANILLA DEVICE INSTANCE FIELDS AND METHODS
	 */
	
	public boolean fullVirtual = false;
	/**
	 * Cached block inventory for a loaded chunk; cleared whenever the chunk is seen unloaded or
	 * the device switches to virtual.
	 */
	private transient Inventory cached;
	private Inventory virtualInventory;
	private Inventory physicalInventory;
	private Location primary;
	private Location secondary;
	public VanillaDevice(BlockInventoryHolder bih) {
		// Chest-type inventories get a same-size detached copy; other types get an empty virtual
		// inventory of the same type and keep using the block's own inventory.
		if(bih.getInventory().getType().equals(InventoryType.CHEST)) {
			fullVirtual = true;
			virtualInventory = Bukkit.createInventory(null, bih.getInventory().getSize());
			virtualInventory.setContents(bih.getInventory().getContents());
		}else {
			virtualInventory = Bukkit.createInventory(null, bih.getInventory().getType());
			physicalInventory = bih.getInventory();
		}
		updateState(bih);
		registerDevice();
		// Reopen the inventory for current viewers so they see the device's inventory
		for(HumanEntity hent : new ArrayList<HumanEntity>(bih.getInventory().getViewers())) {
			hent.closeInventory();
			hent.openInventory(this.getInventory());
		}
	}
	public void updateState(BlockInventoryHolder bih) {
		// Old mappings are removed first, so a chest that joined or left a double chest does not
		// keep a stale key.
		this.removeVanillaDevice();
		Inventory inventory;
		if ((inventory = bih.getInventory()) instanceof DoubleChestInventory) {
		   DoubleChestInventory dci = (DoubleChestInventory) inventory;
		   this.primary = dci.getLeftSide().getLocation();
		   this.secondary = dci.getRightSide().getLocation();
		   VanillaDevice.vanillaDevices.put(this.primary, this);
		   VanillaDevice.vanillaDevices.put(this.secondary, this);
		}else {
			this.primary = bih.getBlock().getLocation();
			VanillaDevice.vanillaDevices.put(this.primary, this);
		}
		imposableDevcies.add(this);
	}
	/**
	 * Moves the virtual contents into the reloaded block and clears the virtual copy, so items are
	 * not held in both places.
	 */
	private void switchToPhysical(BlockState fromState) {
		BlockInventoryHolder bih = (BlockInventoryHolder) fromState;
		bih.getInventory().setContents(virtualInventory.getContents());
		virtualInventory.clear();
		this.physicalInventory = bih.getInventory();
	}
	/**
	 * Copies from the block while its chunk is still loaded, then drops both the physical
	 * reference and the cache.
	 */
	private void switchToVirtual() {	
		virtualInventory.setContents(physicalInventory.getContents());
		physicalInventory = null;
		cached = null;
	}
	/**
	 * Fully virtual devices load bordering chunks and overwrite the block's contents with the
	 * virtual copy; other devices write only when isChunkLoaded reports the chunk unloaded.
	 */
	public void flashToPhysicalInventory() {
		if(!this.fullVirtual) {			
			if(!isChunkLoaded()) {
			BlockInventoryHolder bih = (BlockInventoryHolder) this.getLocation().getBlock().getState();
			bih.getInventory().setContents(virtualInventory.getContents());
			}
		}else {
			Location loc = this.getLocation();
			VanillaDevice.loadAdjacentChunksIfOnBorder(loc);
			InventoryHolder state = (InventoryHolder)loc.getBlock().getState();
			state.getInventory().setContents(virtualInventory.getContents());
		}
	}
	/**
	 * Fully virtual devices always use the detached inventory; others use the block inventory when
	 * loaded and the virtual one when not.
	 */
	public Inventory getInventory() {
		if(fullVirtual) {
			return virtualInventory;
		}
		if(isChunkLoaded()) {
			if(cached != null) {
				return cached;
			}
			BlockInventoryHolder bih = (BlockInventoryHolder) getLocation().getBlock().getState();
			cached = bih.getInventory();
			return cached;
		}else {
			cached = null;
			return virtualInventory;
		}
	}
	
	public void removeVanillaDevice() {
		VanillaDevice.vanillaDevices.remove(primary);
		VanillaDevice.vanillaDevices.remove(secondary);
		imposableDevcies.remove(this);
		unRegisterDevice();
	}
	
	public Location getLocation() {
		return primary;
	}
	private boolean isChunkLoaded() {
		Location loc = getLocation();
		World world = loc.getWorld();
		// Shifting by 4 turns block coordinates into chunk coordinates, e.g. x 37 → 2 and x −1 →
		// −1.
		int cx = loc.getBlockX() >> 4;
		int cz = loc.getBlockZ() >> 4;

		return world.isChunkLoaded(cx, cz);
	}
	
	/**
	 * Opens the lid while anyone views the virtual inventory and closes it otherwise; the block
	 * state must be Lidded or the cast fails.
	 */
	public void tickLidded() {
		Lidded lidded = (Lidded)this.getLocation().getBlock().getState();
		if(virtualInventory.getViewers().size() > 0) {
			lidded.open();
		}else {
			lidded.close();
		}
	}
	/*
	 * STATIC FIELDS AND METHODS
	 */
	public static HashMap<Chunk, HashMap<Location, VanillaDevice>> devicesByChunk = new HashMap<Chunk, HashMap<Location, VanillaDevice>>();

	/*
	 * INSTANCE FUNCTIONS
	 */
	public void registerDevice() {
		// Fully virtual devices never swap inventories, so they are kept out of devicesByChunk.
		if(this.fullVirtual) {return;}
		Chunk c = this.getLocation().getChunk();		
		devicesByChunk.putIfAbsent(c, new HashMap<Location, VanillaDevice>());		
		devicesByChunk.get(c).put(this.getLocation(), this);
		if(secondary != null) {
			c = secondary.getChunk();
			devicesByChunk.putIfAbsent(c, new HashMap<Location, VanillaDevice>());		
			devicesByChunk.get(c).put(secondary, this);
		}
	}
	public void unRegisterDevice() {
		if(this.fullVirtual) {return;}
		
		if(this.getLocation()!=null) {
			devicesByChunk.get(this.getLocation().getChunk()).remove(this.getLocation());
		}
		if(secondary!=null) {
			devicesByChunk.get(secondary.getChunk()).remove(secondary);
		}
	}
	/**
	 * Every wrapper with a location in the unloading chunk copies the block contents into its
	 * virtual inventory.
	 */
	public static void handleChunkUnload(ChunkUnloadEvent event) {
		if(devicesByChunk.containsKey(event.getChunk())) {
			HashMap<Location, VanillaDevice> vds = devicesByChunk.get(event.getChunk());
			for(VanillaDevice vd : vds.values()) {
				vd.switchToVirtual();
			}
		}
	}
	public static void handeChunkLoad(ChunkLoadEvent event) {
		if(devicesByChunk.containsKey(event.getChunk())) {			
			for(BlockState state : event.getChunk().getTileEntities()) {
				// Tile entities are matched to wrappers by location, so only blocks registered in
				// this chunk switch back.
				VanillaDevice vd = devicesByChunk.get(event.getChunk()).getOrDefault(state.getLocation(), null);
				if(vd != null) {
					vd.switchToPhysical(state);
				}
			}
		}
	}
	
	
	/*
	 * CHUNK ON BORDER CHECKING
	 */
    private static void loadAdjacentChunksIfOnBorder(Location loc) {
        // A block at local coordinate 0 or 15 loads the neighbouring chunk on that side; e.g. x 32
        // (local 0, chunk 2) loads chunk 1, and x −1 (local 15, chunk −1) loads chunk 0.
        World world = loc.getWorld();
        if (world == null) return;

        int blockX = loc.getBlockX();
        int blockZ = loc.getBlockZ();

        int chunkX = blockX >> 4;
        int chunkZ = blockZ >> 4;

        boolean onXBorder = (blockX & 15) == 0 || (blockX & 15) == 15;
        boolean onZBorder = (blockZ & 15) == 0 || (blockZ & 15) == 15;

        if (onXBorder) {
            int adjX = (blockX & 15) == 0 ? chunkX - 1 : chunkX + 1;
            Chunk adjChunkX = world.getChunkAt(adjX, chunkZ);
            adjChunkX.load(true);
        }

        if (onZBorder) {
            int adjZ = (blockZ & 15) == 0 ? chunkZ - 1 : chunkZ + 1;
            Chunk adjChunkZ = world.getChunkAt(chunkX, adjZ);
            adjChunkZ.load(true);
        }

        if (onXBorder && onZBorder) {
            int adjX = (blockX & 15) == 0 ? chunkX - 1 : chunkX + 1;
            int adjZ = (blockZ & 15) == 0 ? chunkZ - 1 : chunkZ + 1;
            world.getChunkAt(adjX, chunkZ).load(true);
            world.getChunkAt(chunkX, adjZ).load(true);
        }
    }

	public static void flashAllStale() {
		for(VanillaDevice vd : VanillaDevice.getAllVanillaDevices()) {
			// The flag is cleared before flashing, so each marked device is written once per call.
			if(vd.staleInv) {
				vd.staleInv = false;
				vd.flashToPhysicalInventory();
			}
		}
	}
	
	/**
	 * Set by markStaleInventory and consumed by flashAllStale.
	 */
	private boolean staleInv = false;
	public void markStaleInventory() {
		this.staleInv = true;
	}

}
