/*
 * Checks movers and utility devices on a test server with the AdvancedChests plugin loaded. A
 * mover takes items from the block behind it and puts them into what is in front of it. Targets
 * include chests, furnaces, devices, the ground, belts, lifts, advanced chests, storage minecarts
 * and ender chests. Further tests cover which device slots a mover may take from, the per-slot
 * cap, and containers that keep their items while their chunk is unloaded and over a restart. The
 * recycler, redstone emitter, chunk loader and billboard are covered as well. Devices are powered
 * by grid() runs built north of them, and time is advanced between steps.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Lidded;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.Openable;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Utility.Billboard;
import com.MT.xxxtrigger50xxx.Devices.Utility.ChunkLoader;
import com.MT.xxxtrigger50xxx.Devices.Utility.Importer;
import com.MT.xxxtrigger50xxx.Devices.Utility.Recycler;
import com.MT.xxxtrigger50xxx.Devices.Utility.RedstoneEmitter;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;

/** Movers and the containers, devices, belts and lifts they hand items to; utility devices. */
class LogisticsTest extends ServerTest {

	@BeforeAll
	static void boot() throws Exception {
		start("AdvancedChests");
		// The time is set to 1000 for every test; a chunk loader test moves it to 14000 and back.
		world.setTime(1000);
	}

	/** A chest at (x, z + 1) holding the stock and a mover at (x, y, z) facing north, away from it. */
	static Block mover(Player p, int x, int y, int z, ItemStack stock) {
		Block chest = place(p, new ItemStack(Material.CHEST), x, y, z + 1);
		open(p, chest).addItem(stock);
		Client.close(p);
		return place(p, new Mover(null).getDeviceStack(), x, y, z);
	}

	@Test
	void moverCarriesItemsOneByOneIntoEachKindOfTarget() {
		Player p = join("Carrier", 12, 6);
		grid(p, 12, 6, 6);
		Block chest = place(p, new ItemStack(Material.CHEST), 0, 64, -1);
		Block furnace = place(p, new ItemStack(Material.FURNACE), 3, 64, -1);
		Block device = put(p, new ElectricFurnace(null), 6, -1);
		// 9: the ground in front of the mover; 15: a lift under the mover, whose front is air.
		Block belt = put(p, new Belt2(null), 12, -1);
		Block lift = put(p, new Lift2(null), 15, 0);
		Block advanced = place(p, new ItemStack(Material.CHEST), 18, 64, -1);
		AdvancedChest<?, ?> ac = AdvancedChestsAPI.getChestManager().createAdvancedChest(advanced.getLocation(), 2, 27);
		StorageMinecart cart = world.spawn(new Location(world, 21.5, 64, -0.5), StorageMinecart.class);
		place(p, new ItemStack(Material.ENDER_CHEST), 24, 64, -1);
		// Nine movers at x 0, 3, up to 24, each with 20 items in its chest. The one at x 3 carries
		// coal for the furnace, and the one at x 15 stands at y 65.
		for(int i = 0; i < 9; i++) mover(p, 3 * i, i == 5 ? 65 : 64, 0, new ItemStack(i == 1 ? Material.COAL : Material.DIAMOND, 20));
		open(p, chest);
		// Five seconds at one item per second: each target that takes everything ends with 5.
		host.seconds(5);

		// The player who had the chest open is shown its virtual inventory, which the mover fills.
		assertEquals(5, count(p.getOpenInventory().getTopInventory(), Material.DIAMOND), "chest");
		// The lid stays open because the player is still watching the chest.
		assertTrue(((Lidded) chest.getState()).isOpen());
		assertEquals(5, count(open(p, furnace), Material.COAL), "furnace");
		assertEquals(5, count(open(p, device), Material.DIAMOND), "device");
		int ground = 0;
		// Adds up the dropped items within a block of (9.5, 64, -0.5), the ground in front of the
		// mover at x 9.
		for(Item item : world.getEntitiesByClass(Item.class)) {
			if(item.getLocation().distance(new Location(world, 9.5, 64, -0.5)) < 1) ground += item.getItemStack().getAmount();
		}
		assertEquals(5, ground, "ground");
		// Belt and lift stop at 4. The lift's mover chest at (15, 65, 1) keeps the other 16 of its
		// 20.
		assertEquals(4, count(open(p, belt), Material.DIAMOND), "belt");
		assertEquals(4, count(open(p, lift), Material.DIAMOND), "lift");
		assertEquals(16, count(open(p, world.getBlockAt(15, 65, 1)), Material.DIAMOND), "a full lift stops the mover");
		// Only page 0 of the advanced chest is read.
		assertEquals(5, count(ac.getPageById(0).getBukkitInventory(), Material.DIAMOND), "advanced chest");
		assertEquals(5, count(cart.getInventory(), Material.DIAMOND), "cart");
		assertEquals(5, count(p.getEnderChest(), Material.DIAMOND), "ender chest");
	}

	@Test
	void moverTakesOnlyFromADevicesOutputSlotsAndBarrelTreatmentCapsEachSlot() {
		Player p = join("Sorter", 500, 6);
		grid(p, 500, 6, 4);
		Block target = place(p, new ItemStack(Material.CHEST), 500, 64, -1);
		Block furnace = put(p, new ElectricFurnace(null), 500, 1);
		// The furnace is behind the mover at z 1, and the target chest in front of it at z -1.
		Block mover = put(p, new Mover(null), 500, 0);
		host.seconds(1);
		Inventory inv = open(p, furnace);
		inv.setItem(0, new ItemStack(Material.DIAMOND, 5));
		// Slot 0 of the furnace is not taken from, while slot 18 is. So only the emeralds move,
		// and the 5 diamonds stay.
		inv.setItem(18, new ItemStack(Material.EMERALD, 12));
		open(p, mover);
		// Slot 15 of the mover menu turns the option on. With it, the 12 emeralds land as 9 in
		// slot 0 and 3 in slot 1, so each target slot is capped at 9.
		Client.click(p, 15, ClickType.LEFT);
		assertTrue(text(p.getOpenInventory().getTopInventory(), 15).contains("Enabled: true"));
		Client.close(p);
		// Fourteen seconds cover the 12 emeralds at one per second.
		host.seconds(14);
		inv = open(p, target);
		assertEquals(new ItemStack(Material.EMERALD, 9), inv.getItem(0));
		assertEquals(new ItemStack(Material.EMERALD, 3), inv.getItem(1));
		assertEquals(5, count(open(p, furnace), Material.DIAMOND));
	}

	@Test
	void electricFurnaceSmeltsWhatAMoverBringsForTheNextMoverToTake() {
		Player p = join("Smelter", 600, 8);
		grid(p, 600, 8, 4);
		// A line from south to north: stock chest at z 3, mover at z 2, furnace at z 1, mover at z
		// 0, target chest at z -1.
		mover(p, 600, 64, 2, new ItemStack(Material.RAW_IRON, 3));
		put(p, new ElectricFurnace(null), 600, 1);
		put(p, new Mover(null), 600, 0);
		Block target = place(p, new ItemStack(Material.CHEST), 600, 64, -1);
		// Ten seconds to carry in, smelt and carry out all 3 raw iron.
		host.seconds(10);
		assertEquals(3, count(open(p, target), Material.IRON_INGOT));
	}

	@Test
	void containersKeepWhatMoversPutInThemWhileTheirChunkIsUnloadedAndOverARestart() {
		Player p = join("Keeper", 2000, 22);
		// The containers' chunk (125, 0) holds no device.
		grid(p, 1994, 16, 2);
		// The movers at z 16 are fed from stock chests at z 17 and fill the chest and barrel at z
		// 15.
		Block chest = place(p, new ItemStack(Material.CHEST), 2000, 64, 15);
		Block barrel = place(p, new ItemStack(Material.BARREL), 2003, 64, 15);
		mover(p, 2000, 64, 16, new ItemStack(Material.DIAMOND, 3));
		mover(p, 2003, 64, 16, new ItemStack(Material.DIAMOND, 3));
		host.seconds(5);
		for(int round = 0; round < 2; round++) {
			p.teleport(new Location(world, 0.5, 64, 0.5));
			host.seconds(8);
			// Going to the origin for 8 seconds lets the containers' chunk, 2000 >> 4 = 125,
			// unload.
			assertFalse(world.isChunkLoaded(2000 >> 4, 0));
			// The second round also restarts the server before the counts are checked.
			if(round == 1) host.restart();
			p = join("Keeper", 2000, 22);
			host.seconds(1);
			assertEquals(3, count(open(p, chest), Material.DIAMOND), "chest, round " + round);
			// The barrel's count is 3 in round 0, then 6 in round 1 after the 3 extra diamonds
			// added at the end of round 0.
			assertEquals(3 * (round + 1), count(open(p, barrel), Material.DIAMOND), "barrel, round " + round);
			Client.close(p);
			if(round == 0) {
				// What a mover brings once the chunk is back lands in the barrel's new block inventory.
				open(p, world.getBlockAt(2003, 64, 17)).addItem(new ItemStack(Material.DIAMOND, 3));
				Client.close(p);
				host.seconds(5);
			}
		}
	}

	@Test
	void recyclerGivesBackIngredientsOfDeviceAndVanillaItemsButKeepsWornToolsAndItemsWithoutRecipe() {
		Player p = join("Recycling", 200, 6);
		grid(p, 200, 6, 6);
		Block devices = put(p, new Recycler(null), 200, 0);
		Block tools = put(p, new Recycler(null), 203, 0);
		host.seconds(1);
		ItemStack importers = new Importer(null).getDeviceStack();
		// Three Importers share one stack in slot 0.
		importers.setAmount(3);
		open(p, devices).setItem(0, importers);
		ItemStack worn = new ItemStack(Material.IRON_PICKAXE);
		Damageable meta = (Damageable) worn.getItemMeta();
		// Damage 5 marks the pickaxe as worn, and the recycler must leave it in place.
		meta.setDamage(5);
		worn.setItemMeta(meta);
		Inventory inv = open(p, tools);
		inv.setItem(0, worn);
		inv.setItem(1, new ItemStack(Material.DIRT, 4));
		for(int slot = 2; slot <= 4; slot++) inv.setItem(slot, new ItemStack(Material.IRON_PICKAXE));
		Client.close(p);
		host.seconds(5);

		inv = open(p, devices);
		assertNull(inv.getItem(0));
		List<ItemStack> back = outputs(inv);
		assertFalse(back.isEmpty());
		// Importers come apart only into Iron Plate and Electronic Circuit.
		for(ItemStack s : back) assertTrue(MineItems.isIndustrialItem(s, "Iron Plate") || MineItems.isIndustrialItem(s, "Electronic Circuit"), s.toString());
		inv = open(p, tools);
		assertEquals(worn, inv.getItem(0));
		assertEquals(new ItemStack(Material.DIRT, 4), inv.getItem(1));
		assertEquals(1, count(inv, Material.IRON_PICKAXE));
		back = outputs(inv);
		assertFalse(back.isEmpty());
		// The unworn pickaxes come apart into iron ingots and sticks, while the dirt, which has no
		// recipe, stays.
		for(ItemStack s : back) assertTrue(s.getType() == Material.IRON_INGOT || s.getType() == Material.STICK, s.toString());
	}

	@Test
	void recyclerOnAGridWithoutPowerTakesNothingApart() {
		Player p = join("Unpowered", 250, 6);
		// Only a pylon is placed and grid() is never called, so both pickaxes must still be there
		// after five seconds.
		put(p, new PowerPylon(null), 250, 6);
		Block recycler = put(p, new Recycler(null), 250, 0);
		host.seconds(1);
		Inventory inv = open(p, recycler);
		inv.setItem(0, new ItemStack(Material.IRON_PICKAXE));
		inv.setItem(1, new ItemStack(Material.IRON_PICKAXE));
		Client.close(p);
		host.seconds(5);
		assertTrue(look(p, recycler, 13).contains("Not Enough Power"));
		assertEquals(2, count(open(p, recycler), Material.IRON_PICKAXE));
	}

	/**
	 * Collects the non-empty stacks in slots 18 to 26, where the recycler's products appear.
	 */
	static List<ItemStack> outputs(Inventory inv) {
		List<ItemStack> list = new ArrayList<ItemStack>();
		for(int slot = 18; slot <= 26; slot++) if(inv.getItem(slot) != null) list.add(inv.getItem(slot));
		return list;
	}

	@Test
	void redstoneEmitterPowersItsLinksWhileItsGridHasPowerAndLetsThemGoWithout() {
		Player p = join("Signal", 300, 6);
		grid(p, 300, 6, 3);
		Block emitter = put(p, new RedstoneEmitter(null), 300, 0);
		Block lamp = place(p, new ItemStack(Material.REDSTONE_LAMP), 303, 64, 0);
		Block door = place(p, new ItemStack(Material.OAK_TRAPDOOR), 305, 64, 0);
		Block wire = place(p, new ItemStack(Material.REDSTONE), 307, 64, 0);
		host.seconds(1);
		open(p, emitter);
		// After slot 15 is clicked, the lamp and trapdoor are right-clicked while sneaking and the
		// wire while standing, 11 ticks apart. All three end up powered.
		Client.click(p, 15, ClickType.LEFT);
		p.setSneaking(true);
		for(Block b : new Block[] {lamp, door, wire}) {
			if(b == wire) p.setSneaking(false);
			host.rightClick(p, b);
			host.tick(11);
		}
		host.seconds(2);
		assertTrue(((Lightable) lamp.getBlockData()).isLit());
		assertTrue(((Openable) door.getBlockData()).isOpen());
		// 15 is full redstone strength.
		assertEquals(15, ((AnaloguePowerable) wire.getBlockData()).getPower());

		// Breaking x 301 to 303 at z 8 cuts the run built by grid(p, 300, 6, 3). Within two
		// seconds all three links lose power.
		for(int x = 301; x <= 303; x++) host.breakBlock(p, world.getBlockAt(x, 64, 8));
		host.seconds(2);
		assertFalse(((Lightable) lamp.getBlockData()).isLit());
		assertFalse(((Openable) door.getBlockData()).isOpen());
		assertEquals(0, ((AnaloguePowerable) wire.getBlockData()).getPower());
	}

	@Test
	void chunkLoaderKeepsItsRadiusLoadedWhilePoweredAndOnAndReleasesItOtherwise() {
		Player p = join("Anchor", 3000, 8);
		grid(p, 2985, 8, 4); // west of the loader's chunk (187, 0)
		Block loader = put(p, new ChunkLoader(null), 2993, 8);
		Block lever = place(p, new ItemStack(Material.LEVER), 2993, 65, 8);
		host.seconds(1);
		Inventory inv = open(p, loader);
		// Two left clicks give 3x3 needing 45, and a right click goes back to 1x1 needing 5. 3x3
		// is 9 chunks at 5 each, or 45.
		Client.click(p, 13, ClickType.LEFT);
		Client.click(p, 13, ClickType.LEFT);
		assertTrue(text(inv, 13).contains("Chunk Radius: 3x3") && text(inv, 13).contains("Power Needed: 45"), text(inv, 13));
		Client.click(p, 13, ClickType.RIGHT);
		assertTrue(text(inv, 13).contains("Chunk Radius: 1x1") && text(inv, 13).contains("Power Needed: 5"), text(inv, 13));
		Client.close(p);

		assertTrue(loadedWhenAway(p), "powered");
		// The lever on top of the loader switches it off.
		host.rightClick(p, lever);
		assertFalse(loadedWhenAway(p), "switched off");
		host.restart();
		p = join("Anchor", 3000, 8);
		open(p, loader);
		host.seconds(2);
		// The 1x1 radius set before the restart is still shown after it.
		assertTrue(text(p.getOpenInventory().getTopInventory(), 13).contains("Chunk Radius: 1x1"));
		Client.close(p);
		host.rightClick(p, lever);
		assertTrue(loadedWhenAway(p), "switched on again");
		// Breaking the grid block at (2985, 64, 8) removes the power, and the loader releases its
		// chunk.
		host.breakBlock(p, world.getBlockAt(2985, 64, 8));
		assertFalse(loadedWhenAway(p), "no grid");
	}

	@Test
	void chunkLoaderBackFromARestartReleasesTheAreaItForceLoadedBeforeWithoutPowerOrWhenBroken() {
		Player p = join("Dusk", 4000, 8);
		grid(p, 3985, 8, 4);
		Block loader = put(p, new ChunkLoader(null), 4000, 8); // chunk (250, 0)
		host.seconds(1);
		open(p, loader);
		Client.click(p, 13, ClickType.LEFT);
		Client.close(p);
		for(int round = 0; round < 2; round++) {
			host.seconds(2);
			assertTrue(world.getChunkAt(250, 0).isForceLoaded(), "round " + round);
			// Round 0 restarts at time 14000 and expects the chunk released after 3 seconds. Round
			// 1 restarts at time 1000 and breaks the loader instead.
			if(round == 0) world.setTime(14000);
			host.restart();
			p = join("Dusk", 4000, 8);
			if(round == 0) host.seconds(3);
			else host.breakBlock(p, loader);
			assertFalse(world.getChunkAt(250, 0).isForceLoaded(), "round " + round);
			// The time goes back to 1000 before the next round and the other tests.
			world.setTime(1000);
		}
	}

	/** Whether the loader's chunk stays loaded while the player is away; the player comes back. */
	static boolean loadedWhenAway(Player p) {
		Location back = p.getLocation();
		host.seconds(2);
		p.teleport(new Location(world, 0.5, 64, 0.5));
		host.seconds(3);
		// Chunk 187 is the loader's: 2993 >> 4 = 187. The check comes after 3 seconds away at the
		// origin.
		boolean loaded = world.isChunkLoaded(187, 0);
		p.teleport(back);
		// One tick after the teleport back, the player is in place for the next step.
		host.tick(1);
		return loaded;
	}

	@Test
	void billboardShowsTypedTextAboveItselfAtItsSizeAndOffset() {
		Player p = join("Painter", 400, 6);
		grid(p, 400, 6, 4);
		Block board = put(p, new Billboard(null), 400, 0);
		host.seconds(1);
		// Each row gives a slot, a click type and a chat reply. Left on 12 sets the text, right on
		// 12 sets the size to 2, and right on 14 sets a Y offset of 2.
		String[][] clicks = {{"12", "LEFT", "&aOpen Late"}, {"12", "RIGHT", "2"}, {"14", "RIGHT", "2"}};
		for(String[] click : clicks) {
			open(p, board);
			Client.click(p, Integer.parseInt(click[0]), ClickType.valueOf(click[1]));
			Client.chat(p, click[2]);
			host.tick(1);
		}
		assertTrue(text(p.getOpenInventory().getTopInventory(), 14).contains("Y Offset: 2.0"));
		host.seconds(2);
		TextDisplay shown = null;
		for(TextDisplay d : world.getEntitiesByClass(TextDisplay.class)) if(d.getLocation().distance(board.getLocation()) < 5) shown = d;
		// The &a in the typed text shows as green.
		assertEquals(ChatColor.GREEN + "Open Late", shown.getText());
		// For the board at (400, 64, 0), with the Y offset of 2, the display sits at the block
		// centre 400.5, 0.5 and at y 67.25.
		assertEquals(new Location(world, 400.5, 67.25, 0.5), shown.getLocation());
		assertEquals(2f, shown.getTransformation().getScale().x());
	}
}
