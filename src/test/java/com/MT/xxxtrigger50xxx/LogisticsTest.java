package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.host.Client;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;

/** Movers and the containers, devices, belts and lifts they hand items to; utility devices. */
class LogisticsTest extends ServerTest {

	@BeforeAll
	static void boot() throws Exception {
		start("AdvancedChests");
		world.setTime(1000);
	}

	static Block put(Player p, Device proto, int x, int y, int z) {
		return place(p, proto.getDeviceStack(), x, y, z);
	}

	/** A pylon at (x, z) with solar panels in a row beside it, in daylight. */
	static void grid(Player p, int x, int z, int panels) {
		put(p, new PowerPylon(null), x, 64, z);
		for(int i = 0; i < panels; i++) put(p, new SolarPanel(null), x + 1 + i, 64, z + 2);
	}

	/** A chest at (x, z + 1) holding the stock and a mover at (x, y, z) facing north, away from it. */
	static Block mover(Player p, int x, int y, int z, ItemStack stock) {
		Block chest = place(p, new ItemStack(Material.CHEST), x, y, z + 1);
		open(p, chest).addItem(stock);
		Client.close(p);
		return put(p, new Mover(null), x, y, z);
	}

	static int count(Inventory inv, Material type) {
		int n = 0;
		for(ItemStack s : inv.getContents()) if(s != null && s.getType() == type) n += s.getAmount();
		return n;
	}

	@Test
	void moverCarriesItemsOneByOneIntoEachKindOfTarget() {
		Player p = join("Carrier", 12, 6);
		grid(p, 12, 6, 6);
		Block chest = place(p, new ItemStack(Material.CHEST), 0, 64, -1);
		Block furnace = place(p, new ItemStack(Material.FURNACE), 3, 64, -1);
		Block device = put(p, new ElectricFurnace(null), 6, 64, -1);
		// 9: the ground in front of the mover; 15: a lift under the mover, whose front is air.
		Block belt = put(p, new Belt2(null), 12, 64, -1);
		Block lift = put(p, new Lift2(null), 15, 64, 0);
		Block advanced = place(p, new ItemStack(Material.CHEST), 18, 64, -1);
		AdvancedChest<?, ?> ac = AdvancedChestsAPI.getChestManager().createAdvancedChest(advanced.getLocation(), 2, 27);
		StorageMinecart cart = world.spawn(new Location(world, 21.5, 64, -0.5), StorageMinecart.class);
		place(p, new ItemStack(Material.ENDER_CHEST), 24, 64, -1);
		for(int i = 0; i < 9; i++) mover(p, 3 * i, i == 5 ? 65 : 64, 0, new ItemStack(i == 1 ? Material.COAL : Material.DIAMOND, 20));
		host.seconds(5);

		assertEquals(5, count(open(p, chest), Material.DIAMOND), "chest");
		assertEquals(5, count(open(p, furnace), Material.COAL), "furnace");
		assertEquals(5, count(open(p, device), Material.DIAMOND), "device");
		int ground = 0;
		for(Item item : world.getEntitiesByClass(Item.class)) if(item.getLocation().distance(new Location(world, 9.5, 64, -0.5)) < 1) ground += item.getItemStack().getAmount();
		assertEquals(5, ground, "ground");
		assertEquals(4, count(open(p, belt), Material.DIAMOND), "belt");
		assertEquals(4, count(open(p, lift), Material.DIAMOND), "lift");
		assertEquals(16, count(open(p, world.getBlockAt(15, 65, 1)), Material.DIAMOND), "a full lift stops the mover");
		assertEquals(5, count(ac.getPageById(0).getBukkitInventory(), Material.DIAMOND), "advanced chest");
		assertEquals(5, count(cart.getInventory(), Material.DIAMOND), "cart");
		assertEquals(5, count(p.getEnderChest(), Material.DIAMOND), "ender chest");
	}

	@Test
	void containersKeepWhatMoversPutInThemWhileTheirChunkIsUnloadedAndOverARestart() {
		Player p = join("Keeper", 2000, 22);
		// The containers' chunk (125, 0) holds no device; the solar panels keep theirs loaded.
		grid(p, 1994, 16, 2);
		Block chest = place(p, new ItemStack(Material.CHEST), 2000, 64, 15);
		Block barrel = place(p, new ItemStack(Material.BARREL), 2003, 64, 15);
		mover(p, 2000, 64, 16, new ItemStack(Material.DIAMOND, 3));
		mover(p, 2003, 64, 16, new ItemStack(Material.DIAMOND, 3));
		host.seconds(5);
		for(int round = 0; round < 2; round++) {
			p.teleport(new Location(world, 0.5, 64, 0.5));
			host.seconds(8);
			assertFalse(world.isChunkLoaded(2000 >> 4, 0));
			if(round == 1) host.restart();
			p = join("Keeper", 2000, 22);
			host.seconds(1);
			assertEquals(3, count(open(p, chest), Material.DIAMOND), "chest, round " + round);
			assertEquals(3, count(open(p, barrel), Material.DIAMOND), "barrel, round " + round);
			Client.close(p);
		}
	}
}
