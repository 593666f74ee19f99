/*
 * Follows one Recycler through its life on a test server. It checks the block the device becomes
 * and its status text, which player may open it, and which menu slots accept items. It also checks
 * what drops when the device is broken, and that its contents and recipe file come back after a
 * server restart.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Utility.Recycler;

/** Placing, using, breaking, saving and loading a device. */
class DeviceTest extends ServerTest {

	@BeforeAll
	static void boot() throws Exception {
		start();
	}

	@Test
	void placedDeviceActsAndShowsItsState() {
		Player p = join("Placer", 0, 0);
		Block block = put(p, new Recycler(null), 2, 0);
		// A placed Recycler shows in the world as a loom block.
		assertEquals(Material.LOOM, block.getType());
		host.seconds(3);
		String info = text(open(p, block), 13);
		assertTrue(info.contains("Not Enough Power"), info);
		// With no grid placed, the recycler reports too little power and an idle draw of 1.
		assertTrue(info.contains("Power Usage: 1 (Idle)"), info);
	}

	@Test
	void onlyThePlacerOpensAndClickableSlotsAlone() {
		Player owner = join("Owner", 10, 0);
		Player stranger = join("Stranger", 10, 2);
		Block block = put(owner, new Recycler(null), 12, 0);
		host.seconds(2);

		open(stranger, block);
		// A stranger's click does not bring up the device menu, so the open title lacks Recycler.
		assertFalse(stranger.getOpenInventory().getTitle().contains("Recycler"));

		Inventory inv = open(owner, block);
		assertTrue(owner.getOpenInventory().getTitle().contains("Recycler"));
		ItemStack info = inv.getItem(13).clone();
		// Slot 13 is the info item. Clicking it neither changes it nor puts anything on the
		// cursor, while slot 0 takes the held sword.
		Client.click(owner, 13, ClickType.LEFT);
		assertEquals(info, inv.getItem(13));
		assertTrue(owner.getItemOnCursor() == null || owner.getItemOnCursor().getType().isAir());

		owner.setItemOnCursor(new ItemStack(Material.IRON_SWORD));
		Client.click(owner, 0, ClickType.LEFT);
		assertEquals(Material.IRON_SWORD, inv.getItem(0).getType());
	}

	@Test
	void breakingReturnsDeviceAndContents() {
		Player p = join("Breaker", 20, 0);
		ItemStack deviceStack = new Recycler(null).getDeviceStack();
		// place() is given a copy of the device stack, so the original stays at hand to match the
		// dropped device with isSimilar.
		Block block = place(p, deviceStack.clone(), 22, 64, 0);
		host.seconds(2);
		Inventory inv = open(p, block);
		inv.setItem(0, new ItemStack(Material.IRON_INGOT, 5));
		Client.close(p);

		assertTrue(host.breakBlock(p, block));
		// Two ticks pass before the drops around the broken block are collected.
		host.tick(2);
		List<ItemStack> drops = itemsNear(block.getLocation());
		assertTrue(drops.stream().anyMatch(stack -> stack.isSimilar(deviceStack)), drops.toString());
		assertTrue(drops.stream().anyMatch(stack -> stack.getType() == Material.IRON_INGOT && stack.getAmount() == 5), drops.toString());
	}

	@Test
	void devicesInventoriesAndRecipesComeBackAfterRestart() {
		Player p = join("Saver", 30, 0);
		Block block = put(p, new Recycler(null), 32, 0);
		host.seconds(2);
		open(p, block).setItem(4, new ItemStack(Material.GOLD_INGOT, 7));
		Client.close(p);
		// The recipe folder is looked up before the restart. A file named
		// default_Recycler_BASIC.dat must exist in it afterwards.
		File recipes = new File(Bukkit.getPluginManager().getPlugin("MTDevices").getDataFolder(), "Device Recipe Data");
		host.restart();
		host.seconds(2);

		// After the restart the player is got again by joining under the same name at the same
		// spot.
		p = join("Saver", 30, 0);
		Inventory inv = open(p, block);
		assertTrue(p.getOpenInventory().getTitle().contains("Recycler"));
		assertEquals(new ItemStack(Material.GOLD_INGOT, 7), inv.getItem(4));
		assertTrue(new File(recipes, "default_Recycler_BASIC.dat").exists());
	}
}
