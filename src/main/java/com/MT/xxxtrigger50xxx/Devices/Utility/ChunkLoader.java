/*
 * Keeps a square of chunks around the block loaded while the grid can pay 5 power per chunk. Only
 * radius is saved. The chunk sets are transient, and rebuildChunks rebuilds them when they are
 * null after a load or when the radius changes. action() adds plugin chunk tickets once per
 * powered stretch and force-loads the tagged chunks on every action. releaseChunks undoes both
 * when power or the grid is missing, when actionNotPowered runs, and when the device is removed.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.TUItems;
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
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ChunkLoader extends Device{

	
	private static final long serialVersionUID = -3929409111254171123L;

	private static String classSpacedNamed = "Chunk Loader";

	public ChunkLoader(Location loc) {
		super(loc);
		
		setMaterial("WAXED_COPPER_BULB");
		
		deviceName = classSpacedNamed;
		
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(false);
		setIdlePower(1);
		setActionPower(0);
		
		setUseUI(true);
		
		updateDeviceHeadItem();
		
		displayRotationOffset += 90;
		
		
	}
	
	


	@Override
	public int getGridScore() {
		return 3;
	}

	/**
	 * Radius 0 loads nothing. Radius n covers a square of 2n-1 chunks per side, so 1 covers only
	 * the loader's chunk and 3 covers 5x5. Clicks keep it between 0 and 10.
	 */
	private int radius = 0;




	@Override
	public void updateUI() {

		ArrayList<String> lore = new ArrayList<>();

		// chunks is transient, so after a load it is rebuilt here too when no action ran yet.
		if(chunks == null) rebuildChunks();

		// The side length of the square: 25 chunks give 5, shown as "5x5".
		int range = (int)Math.sqrt(chunks.size());
		
		lore.add(MineUtil.colon(" Chunk Radius", range+"x"+range));
		lore.add(MineUtil.colon(" Power Needed", powerNeeded()+""));
		lore.add(MineUtil.colon(" Total Chunks", chunks.size()+""));
		lore.add(" ");
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Increase Radius"));
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Decrease Radius"));

		// A fail reason of "None" is treated like null and not shown.
		if(getFailReason() != null && !getFailReason().equals("None")) {
			lore.add(" ");
			lore.add(" "+ChatColor.RED+getFailReason());
		}
		
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Power Usage", lore);

		Inventory inv = getInventory();

		if(MineMain.useUpkeep && usesUpkeep() && actionsRemaining <= Device.BREAK_GRACE) {
			
			// If actionsRemaining is a quarter of BREAK_AFTER_ACTIONS, this shows 25%.
			int percent = (int) (100.0 * actionsRemaining / Device.BREAK_AFTER_ACTIONS);
			
			
			TUItems.addLore(powerStack, MineUtil.colon(" Condition", ""+percent+"%"));
			
		}
		

		inv.setItem(13, powerStack);

		ItemStack gPane = MainMenu.createGoldPane();

		for(int i=0;i<=26;i++) {

			if(i == 13) { continue; }

			inv.setItem(i, gPane);

		}

	}

	private int powerNeeded() {
		// A 5x5 area costs 25 * 5 = 125 power.
		return chunks.size() * 5;
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {

		visualIconUpdate(nearbyPlayer, Material.GRASS_BLOCK, 1);

	}

	/**
	 * Transient, so it is false after a load and the tickets are added again.
	 */
	private transient boolean ticketsAdded = false;
	
	@Override
	public void action() {
		
		// Field initializers do not run when a Serializable object is deserialized, so the sets
		// are null after a load and must be rebuilt.
		if(chunks == null) {
			rebuildChunks();
			ticketsAdded = false;
		}
		
		if(getGrid() != null) {
			
			int powerNeeded = powerNeeded();
			
			if(getGrid().hasPower(powerNeeded)) {
				
				// Tickets are added once per powered stretch; every chunk of the area goes into
				// taggedChunks and gets force-loaded or released later, the loader's own chunk too,
				// whose ticket the device may already hold while a player is near.
				if(!ticketsAdded) {
					
					for(Chunk chunk : chunks) {
						chunk.addPluginChunkTicket(MineMain.getPlugin());
						taggedChunks.add(chunk);
					}
					
					ticketsAdded = true;
					
				}
				
				// Force loading is set again on every powered action, not just when the tickets
				// are added.
				for(Chunk chunk : taggedChunks) {
					chunk.setForceLoaded(true);
				}
				
				// The action power is set to the real cost before consuming it, so the device
				// reports what it uses.
				setActionPower(powerNeeded);
				getGrid().consumePower(this, powerNeeded);
				setConsumingPower(true);
				
			}else {
				releaseChunks();
			}
		}else {
			releaseChunks();
		}
		
	}

	/**
	 * Losing power, the grid or the ON state releases every ticket and force load, and clearing
	 * ticketsAdded lets them be re-acquired when power returns.
	 */
	private void releaseChunks() {
		for(Chunk chunk : chunks) {
			chunk.removePluginChunkTicket(MineMain.getPlugin());
			chunk.setForceLoaded(false);
		}
		
		ticketsAdded = false;
	}

	@Override
	public void actionNotPowered() {
		// releaseChunks loops over chunks, so the set must exist before it is called.
		if(chunks == null) rebuildChunks();
		releaseChunks();
	}

	/**
	 * Only chunks in the current radius are held here. taggedChunks holds those that have received
	 * a ticket.
	 */
	private transient HashSet<Chunk> chunks = new HashSet<>();
	private transient HashSet<Chunk> taggedChunks = new HashSet<>();


	private void rebuildChunks() {
		
		if(chunks == null) {
			chunks = new HashSet<>();
		}
		
		
		if(taggedChunks == null) {
			taggedChunks = new HashSet<>();
		}
		
		// The old area's tickets and force loads are released before the sets are cleared, or they
		// would stay on with nothing tracking them.
		if(taggedChunks.size() > 0) {
			
			for(Chunk chunk : taggedChunks) {
				
				chunk.removePluginChunkTicket(MineMain.getPlugin());
				chunk.setForceLoaded(false);
				
			}
			
		}
		
		
		
		
		chunks.clear();
		taggedChunks.clear();
		// Old tickets are gone, so the new chunks must be ticketed again
		ticketsAdded = false;
		
		int r = radius-1;
		
		// Radius 0 leaves both sets empty, so nothing loads and the power cost is 0.
		if(r == -1) { return; }
		
		
		Chunk chunk = getLocation().getChunk();
		World world = chunk.getWorld();
		
		
		if(r != 0) {
			
			// For radius 2, r is 1, which adds the 3x3 block of 9 chunks centred on the loader's
			// chunk.
			for(int x=(chunk.getX() - r);x<=(chunk.getX()+r);x++) {
				
				for(int z=(chunk.getZ() - r);z<=(chunk.getZ()+r);z++) {
					
					chunks.add(world.getChunkAt(x, z));
					
				}
				
			}
			
		}else {
			
			// Radius 1 adds just the loader's own chunk.
			chunks.add(world.getChunkAt(chunk.getX(), chunk.getZ()));
			
		}
		
		
	}

	@Override
	public void onDeviceRemove() {
		actionNotPowered();
	}


	@Override
	public void onUIClick(InventoryClickEvent event) {
		
		if(event.getSlot() == 13) {
			
			if(event.isLeftClick()) {
				radius++;
				// Operators can go up to 10. Other players are also capped by
				// maxChunkLoaderRadius.
				if(radius > 10) {
					radius = 10;
				}
				
				if(!event.getWhoClicked().isOp()) {
					
					if(radius > MineMain.maxChunkLoaderRadius) {
						radius = MineMain.maxChunkLoaderRadius;
					}
					
				}
				
			}
			if(event.isRightClick()) {
				
				radius--;
				
				if(radius < 0) {
					radius = 0;
				}
				
			}
			
			// Rebuilding releases the old area and clears ticketsAdded, so the next powered action
			// tickets the new area.
			rebuildChunks();
			updateUI();
			
		}
		
	}
	
	
	public static void addDevice() {
		
		MinetorioListener.deviceClasses.put(classSpacedNamed, ChunkLoader.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new ChunkLoader(null).getDeviceStack(), false);
		
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		
		ings.add(new ItemStack(Material.BLACKSTONE, 3));
		ings.add(new ItemStack(Material.QUARTZ_BLOCK, 4));
		ings.add(new ItemStack(Material.OBSIDIAN, 2));
		
		
		// The recipe uses 3 blackstone, 4 quartz blocks and 2 obsidian.
		RecipeUtils.addDefaultRecipe(new ChunkLoader(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
		
		
	}
	

}
