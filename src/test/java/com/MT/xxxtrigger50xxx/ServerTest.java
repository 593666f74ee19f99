package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.bukkit.host.Host;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterAll;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;

/**
 * Boots the stand-in server once per test class, enables the plug-in from plugin.yml, and plays as a
 * client would. Each test works in its own part of the world.
 */
public abstract class ServerTest {
	protected static Host host;
	protected static World world;

	protected static void start(String... plugins) throws IOException {
		// Each test class gets a fresh temporary directory, so no saved state carries over from
		// another class.
		enable(Files.createTempDirectory("server").toFile(), plugins);
	}

	/** As start, with the server owner's config.yml: the plug-in's default one, edited. */
	protected static void start(UnaryOperator<String> config, String... plugins) throws IOException {
		// The config is written before the boot, so the plug-in reads the edited file when it is
		// enabled.
		File dir = Files.createTempDirectory("server").toFile();
		File file = new File(dir, "plugins/MTDevices/config.yml");
		file.getParentFile().mkdirs();
		// Throws if /config.yml is not on the test classpath.
		String defaults = new String(ServerTest.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
		Files.writeString(file.toPath(), config.apply(defaults));
		enable(dir, plugins);
	}

	private static void enable(File dir, String... plugins) {
		// Replaces any host from an earlier class. stop() disables it after this class's tests.
		host = Host.boot(dir);
		world = host.world();
		for(String name : plugins) host.addPlugin(name);
		host.enable();
	}

	@AfterAll
	static void stop() {
		host.disable();
	}

	protected static Player join(String name, int x, int z) {
		// The 0.5 puts the player at the centre of the block, standing at y 64.
		return host.join(name, new Location(world, x + 0.5, 64, z + 0.5));
	}

	/** The player holds the stack and places it on top of the block below (x, y, z). */
	protected static Block place(Player p, ItemStack stack, int x, int y, int z) {
		return place(p, stack, world.getBlockAt(x, y, z));
	}

	/**
	 * Returns `at` whether or not the placement took place, so callers must check the block
	 * themselves if that matters.
	 */
	protected static Block place(Player p, ItemStack stack, Block at) {
		p.getInventory().setItemInMainHand(stack);
		host.place(p, at.getRelative(BlockFace.DOWN), BlockFace.UP);
		return at;
	}

	/** The player places the device's item at (x, 64, z). */
	protected static Block put(Player p, Device proto, int x, int z) {
		return place(p, proto.getDeviceStack(), x, 64, z);
	}

	/** By day (the time is set to morning), a pylon at (x, z) with solar panels in a row beside it, 2 power a second each. */
	protected static void grid(Player p, int x, int z, int panels) {
		world.setTime(0);
		put(p, new PowerPylon(null), x, z);
		// For x 0, z 6 and 6 panels: the pylon is at (0, 6) and the panels at x 1 to 6 on z 8.
		for(int i = 0; i < panels; i++) put(p, new SolarPanel(null), x + 1 + i, z + 2);
	}

	protected static void fill(Material type, int x1, int y1, int z1, int x2, int y2, int z2) {
		for(int x = x1; x <= x2; x++) for(int y = y1; y <= y2; y++) for(int z = z1; z <= z2; z++) world.getBlockAt(x, y, z).setType(type);
	}

	/** Right-clicks the block with an empty hand and gives the inventory that opened. */
	protected static Inventory open(Player p, Block b) {
		// With an empty hand, the right-click opens the block instead of using a held item.
		p.getInventory().setItemInMainHand(null);
		host.rightClick(p, b);
		return p.getOpenInventory().getTopInventory();
	}

	/** Clicks the stack into the device's first input slot. */
	protected static void feed(Player p, Block b, ItemStack stack) {
		open(p, b);
		p.setItemOnCursor(stack);
		Client.click(p, 0, ClickType.LEFT);
		Client.close(p);
	}

	/** Opens the device, lets a second pass so its view is drawn, and reads that slot. */
	protected static String look(Player p, Block b, int slot) {
		Inventory inv = open(p, b);
		host.seconds(1);
		String s = text(inv, slot);
		Client.close(p);
		return s;
	}

	/** The name and lore of the stack in that slot, without colours. */
	protected static String text(Inventory inv, int slot) {
		ItemStack stack = inv.getItem(slot);
		// An empty slot or one without meta gives "".
		if(stack == null || !stack.hasItemMeta()) return "";
		ItemMeta meta = stack.getItemMeta();
		StringBuilder text = new StringBuilder(meta.getDisplayName());
		if(meta.getLore() != null) meta.getLore().forEach(line -> text.append('\n').append(line));
		return ChatColor.stripColor(text.toString());
	}

	/** The player right-clicks with a Geiger Counter: the message heard, without colours, or "" if none. */
	protected static String geiger(Player p) {
		p.getInventory().setItemInMainHand(MineItems.getIndustrialItem("Geiger Counter"));
		int before = p.getMessages().size();
		host.rightClickAir(p);
		// Only the first message from this click is returned.
		return p.getMessages().size() > before ? ChatColor.stripColor(p.getMessages().get(before)) : "";
	}

	/** The whole number after the label and its colon (a label ending a line has none). */
	protected static int number(String text, String label) {
		// The label is a regex. "Funds" finds "Funds: 50" and gives 50, and "Used\n" finds "Used\n
		// 5" and gives 5.
		Matcher m = Pattern.compile(label + (label.endsWith("\n") ? "" : ":") + " (\\d+)").matcher(text);
		assertTrue(m.find(), label + " in " + text);
		return Integer.parseInt(m.group(1));
	}

	protected static int count(Inventory inv, Material type) {
		int n = 0;
		for(ItemStack s : inv.getContents()) if(s != null && s.getType() == type) n += s.getAmount();
		return n;
	}

	/** How many of that industrial item the device holds. */
	protected static int count(Player p, Block device, String item) {
		int n = 0;
		for(ItemStack stack : open(p, device).getContents()) if(stack != null && MineItems.isIndustrialItem(stack, item)) n += stack.getAmount();
		Client.close(p);
		return n;
	}

	/** The stacks of the dropped items within 3 blocks. */
	protected static List<ItemStack> itemsNear(Location at) {
		List<ItemStack> items = new ArrayList<>();
		for(Item item : world.getEntitiesByClass(Item.class)) {
			if(item.getLocation().distance(at) < 3) items.add(item.getItemStack());
		}
		return items;
	}
}
