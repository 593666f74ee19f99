package com.MT.xxxtrigger50xxx;

import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.host.Host;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterAll;

/**
 * Boots the stand-in server once per test class, enables the plug-in from plugin.yml, and plays as a
 * client would. Each test works in its own part of the world.
 */
public abstract class ServerTest {
	protected static Host host;
	protected static World world;

	protected static void start(String... plugins) throws IOException {
		host = Host.boot(Files.createTempDirectory("server").toFile());
		world = host.world();
		for(String name : plugins) host.addPlugin(name);
		host.enable();
	}

	@AfterAll
	static void stop() {
		host.disable();
	}

	protected static Player join(String name, int x, int z) {
		return host.join(name, new Location(world, x + 0.5, 64, z + 0.5));
	}

	/** The player holds the stack and places it on top of the block below (x, y, z). */
	protected static Block place(Player p, ItemStack stack, int x, int y, int z) {
		p.getInventory().setItemInMainHand(stack);
		host.place(p, world.getBlockAt(x, y - 1, z), BlockFace.UP);
		return world.getBlockAt(x, y, z);
	}

	/** Right-clicks the block with an empty hand and gives the inventory that opened. */
	protected static Inventory open(Player p, Block b) {
		p.getInventory().setItemInMainHand(null);
		host.rightClick(p, b);
		return p.getOpenInventory().getTopInventory();
	}

	/** The name and lore of the stack in that slot, without colours. */
	protected static String text(Inventory inv, int slot) {
		ItemStack stack = inv.getItem(slot);
		if(stack == null || !stack.hasItemMeta()) return "";
		ItemMeta meta = stack.getItemMeta();
		StringBuilder text = new StringBuilder(meta.getDisplayName());
		if(meta.getLore() != null) meta.getLore().forEach(line -> text.append('\n').append(line));
		return ChatColor.stripColor(text.toString());
	}
}
