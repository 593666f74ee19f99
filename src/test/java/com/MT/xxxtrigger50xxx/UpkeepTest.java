/*
 * Checks that devices named in the upkeep list stop after a set number of actions and resume once
 * a maintenance station on the same power grid repairs them, using the part set for each device.
 * The config is edited so wear comes after three actions and only the mover and the recycler need
 * upkeep.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.host.Client;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Utility.MaintenanceStation;
import com.MT.xxxtrigger50xxx.Devices.Utility.Recycler;

/** Devices in the upkeep list wear out and a maintenance station on their grid repairs them. */
class UpkeepTest extends ServerTest {

	/** The default config, with devices that wear out after three actions. */
	@BeforeAll
	static void boot() throws Exception {
		// The regex swaps the whole default upkeep list, its heading and every "- " entry line,
		// for two entries of the form device name, colon, part name.
		start(config -> config.replace("Actions Before Break: 2000", "Actions Before Break: 3")
				.replaceAll("Upkeep Devices:\n(- .*\n)+", "Upkeep Devices:\n- \"Mover:Spare Parts\"\n- \"Recycler:Advanced Spare Parts\"\n"));
		// Time 1000 is daytime, so the grid's solar panels produce power.
		world.setTime(1000);
	}

	@Test
	void wornDevicesStopUntilTheStationOnTheirGridRepairsThemWithTheirParts() {
		Player p = join("Mechanic", 0, 6);
		grid(p, 0, 6, 6);
		Block target = place(p, new ItemStack(Material.CHEST), 0, 64, -1);
		Block mover = LogisticsTest.mover(p, 0, 64, 0, new ItemStack(Material.DIAMOND, 20));
		Block recycler = put(p, new Recycler(null), 4, 0);
		host.seconds(1);
		Inventory inv = open(p, recycler);
		for(int slot = 0; slot < 4; slot++) inv.setItem(slot, new ItemStack(Material.IRON_PICKAXE));
		Client.close(p);
		host.seconds(6);
		// Of 20 diamonds only 3 reach the chest and 3 of 4 pickaxes are recycled, since each
		// device stops after three actions.
		assertEquals(3, count(open(p, target), Material.DIAMOND));
		assertTrue(look(p, mover, 13).contains("Repair With: Spare Parts"));
		assertTrue(look(p, recycler, 13).contains("Repair With: Advanced Spare Parts"));
		assertEquals(1, count(open(p, recycler), Material.IRON_PICKAXE));

		// The station at (2, 3) stands beside the grid's pylon at (0, 6).
		Block station = put(p, new MaintenanceStation(null), 2, 3);
		host.seconds(1);
		inv = open(p, station);
		inv.setItem(0, MineItems.getIndustrialItem("Spare Parts", 1));
		inv.setItem(1, MineItems.getIndustrialItem("Advanced Spare Parts", 1));
		Client.close(p);
		host.seconds(20);
		// After repair the mover moves 3 more diamonds and the recycler takes the last pickaxe,
		// and slot 0 is left empty because its single spare part was used.
		assertEquals(6, count(open(p, target), Material.DIAMOND));
		assertEquals(0, count(open(p, recycler), Material.IRON_PICKAXE));
		String info = look(p, station, 13);
		assertTrue(info.contains("Spare Parts Used: 1") && info.contains("Adv. Spare Parts Used: 1"), info);
		assertNull(open(p, station).getItem(0));
	}
}
