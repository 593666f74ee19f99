package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.bukkit.host.Host;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Generators.Centrifuge;
import com.MT.xxxtrigger50xxx.Devices.Generators.GeothermalGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.HeatExchanger;
import com.MT.xxxtrigger50xxx.Devices.Generators.NuclearReactor;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoRocket;

/** Pumps, heat exchangers, the nuclear reactor, centrifuge, geothermal steam and the oil refinery. */
class LiquidTest extends ServerTest {

	@BeforeAll
	static void boot() throws Exception {
		// The server owner turns the power system off, shortens the meltdown and adds an oil field.
		File dir = Files.createTempDirectory("server").toFile();
		File data = new File(dir, "plugins/MTDevices");
		data.mkdirs();
		String config = new String(LiquidTest.class.getResourceAsStream("/config.yml").readAllBytes());
		config = config.replace("Use Power System: true", "Use Power System: false").replace("Meltdown Time: 3600", "Meltdown Time: 70")
				.replace("Resource Zones:\n", "Resource Zones:\n  oil:\n    World: world\n    X: 600\n    Z: 0\n    Size: 16\n    Resource: OIL\n");
		Files.writeString(new File(data, "config.yml").toPath(), config);
		host = Host.boot(dir);
		world = host.world();
		host.enable();
	}

	static void fill(Material m, int x1, int y1, int z1, int x2, int y2, int z2) {
		for(int x = x1; x <= x2; x++) for(int y = y1; y <= y2; y++) for(int z = z1; z <= z2; z++) world.getBlockAt(x, y, z).setType(m);
	}

	/** Places the device in a hole in the ground (y 63). */
	static Block sunk(Player p, ItemStack stack, int x, int z) {
		world.getBlockAt(x, 63, z).setType(Material.AIR);
		return place(p, stack, x, 63, z);
	}

	/** Shift-clicks the stacks from the player's inventory into the device. */
	static void put(Player p, Block device, ItemStack... stacks) {
		open(p, device);
		for(ItemStack stack : stacks) {
			p.getInventory().setItem(9, stack);
			Client.click(p, 27, ClickType.SHIFT_LEFT);
		}
		Client.close(p);
	}

	/** What the device's window shows in that slot after a second open. */
	static String info(Player p, Block device, int slot) {
		open(p, device);
		host.tick(20);
		String text = text(p.getOpenInventory().getTopInventory(), slot);
		Client.close(p);
		return text;
	}

	static String info(Player p, Block device) {
		return info(p, device, 13);
	}

	static int number(String text, String label) {
		Matcher m = Pattern.compile(label + ": (\\d+)").matcher(text);
		assertTrue(m.find(), label + " in " + text);
		return Integer.parseInt(m.group(1));
	}

	static int count(Player p, Block device, String item) {
		int n = 0;
		for(ItemStack stack : open(p, device).getContents()) if(stack != null && MineItems.isIndustrialItem(stack, item)) n += stack.getAmount();
		Client.close(p);
		return n;
	}

	/** Water west of x, pumps at (x, z) and (x, z+1), a fuelled reactor at (x+1, z), a heat exchanger at (x+1, z+1). */
	static Block[] reactorPlant(Player p, int x, int z) {
		fill(Material.WATER, x - 2, 63, z - 1, x - 1, 63, z + 2);
		sunk(p, new Pump(null).getDeviceStack(), x, z);
		sunk(p, new Pump(null).getDeviceStack(), x, z + 1);
		Block reactor = sunk(p, new NuclearReactor(null).getDeviceStack(), x + 1, z);
		Block exchanger = sunk(p, new HeatExchanger(null).getDeviceStack(), x + 1, z + 1);
		host.seconds(3);
		put(p, reactor, MineItems.getIndustrialItem("Uranium Fuel Cell"));
		return new Block[] {reactor, exchanger};
	}

	/** The player holds a Geiger Counter and reads it. */
	static String geiger(Player p) {
		p.getInventory().setItemInMainHand(MineItems.getIndustrialItem("Geiger Counter"));
		host.rightClickAir(p);
		return p.getMessages().get(p.getMessages().size() - 1);
	}

	@Test
	void pumpFillsFromWaterSourcesAndFeedsTheDeviceBesideIt() {
		Player p = join("Pumper", 0, 0);
		fill(Material.WATER, 1, 63, -1, 2, 63, 1);
		Block pump = sunk(p, new Pump(null).getDeviceStack(), 0, 0);
		Block exchanger = sunk(p, new HeatExchanger(null).getDeviceStack(), -1, 0);
		Block dry = sunk(p, new Pump(null).getDeviceStack(), -5, 0);
		host.seconds(3);
		assertEquals(6, number(info(p, pump), "Water Sources"));
		String text = info(p, exchanger);
		assertTrue(number(text, "Water") > 0 && text.contains("Needs Heat"), text);
		assertTrue(info(p, dry).contains("No Water Source"));
	}

	@Test
	void reactorWithoutWaterBurnsFuelAndMeltsDown() {
		Player p = join("Melter", 3000, 0);
		Block reactor = place(p, new NuclearReactor(null).getDeviceStack(), 3002, 64, 0);
		host.seconds(1);
		assertTrue(geiger(p).contains("No radiation"));
		put(p, reactor, MineItems.getIndustrialItem("Uranium Fuel Cell"));
		host.seconds(4);
		assertEquals(1, count(p, reactor, "Used Uranium Fuel Cell"));
		assertEquals(0, count(p, reactor, "Uranium Fuel Cell"));
		assertTrue(info(p, reactor).contains("Reactor Melting Down In"));
		assertTrue(geiger(p).contains("Detected 1 radiation sources"));
		// 60 for the cell loaded dry, one more each second up to the 70 configured.
		host.seconds(8);
		assertEquals(Material.AIR, reactor.getType());
		assertFalse(world.getEntitiesByClass(Fireball.class).isEmpty());
		p.teleport(reactor.getLocation());
		assertTrue(geiger(p).endsWith("1500.0 radiation."));
	}

	@Test
	void heatExchangersBesideRunningReactorMakeSteam() {
		Player p = join("Cooler", 100, 0);
		Block[] plant = reactorPlant(p, 100, 0);
		host.seconds(3);
		String reactor = info(p, plant[0]);
		assertTrue(reactor.contains("Reactor Stable") && number(reactor, "Heat") < 4000, reactor);
		assertEquals(1, count(p, plant[0], "Used Uranium Fuel Cell"));
		assertTrue(number(info(p, plant[1]), "Steam") > 0);
	}

	@Test
	void centrifugeRefinesOreAndMakesFuelCells() {
		Player p = join("Spinner", 200, 0);
		Block centrifuge = place(p, new Centrifuge(null).getDeviceStack(), 202, 64, 0);
		host.seconds(1);
		put(p, centrifuge, MineItems.getIndustrialItem("Uranium Ore", 9), MineItems.getIndustrialItem("Uranium 235"), MineItems.getIndustrialItem("Rocket Fuel"));
		host.seconds(3);
		assertEquals(1, count(p, centrifuge, "Uranium Fuel Cell"));
		assertEquals(1, count(p, centrifuge, "Uranium 238") + count(p, centrifuge, "Uranium 235"));
		assertEquals(0, count(p, centrifuge, "Uranium Ore"));
	}

	@Test
	void geothermalWithWallMakesSteamFromWaterAndLava() {
		Player p = join("Geo", 300, 0);
		fill(Material.LAVA, 297, 62, -2, 299, 63, 2);
		fill(Material.WATER, 302, 63, -1, 303, 63, 1);
		Block geo = sunk(p, new GeothermalGenerator(null).getDeviceStack(), 300, 0);
		sunk(p, new Pump(null).getDeviceStack(), 301, 0);
		world.getBlockAt(300, 64, 0).setType(Material.COBBLESTONE_WALL);
		host.seconds(1);
		put(p, geo, MineItems.getIndustrialItem("Thermoelectric Plate"));
		host.seconds(3);
		String text = info(p, geo);
		assertTrue(number(text, "Stored Steam") > 0, text);
		assertEquals(0, count(p, geo, "Thermoelectric Plate"));
	}

	/** Opens the refinery's recipe selector and picks the recipe in that slot. */
	static void choose(Player p, Block refinery, int slot) {
		open(p, refinery);
		Client.click(p, 13, ClickType.LEFT);
		Client.click(p, slot, ClickType.LEFT);
		Client.close(p);
	}

	@Test
	void oilRefineryMakesSulfuricAcidFromPumpedWater() {
		Player p = join("Refiner", 400, 0);
		fill(Material.WATER, 398, 63, -1, 399, 63, 1);
		sunk(p, new Pump(null).getDeviceStack(), 400, 0);
		Block refinery = sunk(p, new OilRefinery(null).getDeviceStack(), 401, 0);
		choose(p, refinery, 5);
		put(p, refinery, MineItems.getIndustrialItem("Sulfur", 3), MineItems.getIndustrialItem("Iron Plate", 3));
		host.seconds(3);
		String text = info(p, refinery);
		// Sulfuric Acid once showed STEAM as its input liquid though it runs on water.
		assertTrue(text.contains("Input Liquid: WATER") && number(text, "Sulfuric Acid") >= 100, text);
		assertTrue(count(p, refinery, "Sulfur") < 3);
	}

	@Test
	void oilCrackingPushesProductsOutOfTheNamedSides() {
		Player p = join("Cracker", 600, 0);
		fill(Material.WATER, 599, 63, -4, 601, 63, -3);
		sunk(p, new Pump(null).getDeviceStack(), 600, -2);
		sunk(p, new DeepDrill(null).getDeviceStack(), 600, -1);
		// Facing north (the player looks south): petrol out the back, heavy oil right (east), light oil left (west).
		sunk(p, new OilRefinery(null).getDeviceStack(), 600, 0);
		Block back = sunk(p, new CargoRocket(null).getDeviceStack(), 600, 1);
		Block right = sunk(p, new OilRefinery(null).getDeviceStack(), 601, 0);
		Block left = sunk(p, new OilRefinery(null).getDeviceStack(), 599, 0);
		host.seconds(5);
		assertTrue(number(info(p, back, 4), "Stored Petrol") > 0);
		String text = info(p, right);
		assertTrue(number(text, "Heavy Oil") > 0 && number(text, "Light Oil") == 0, text);
		text = info(p, left);
		assertTrue(number(text, "Light Oil") > 0 && number(text, "Heavy Oil") == 0, text);
	}

	@Test
	void devicesShowWhatTheyLack() {
		Player p = join("Lacker", 800, 0);
		Block reactor = place(p, new NuclearReactor(null).getDeviceStack(), 800, 64, 2);
		Block centrifuge = place(p, new Centrifuge(null).getDeviceStack(), 802, 64, 2);
		Block refinery = place(p, new OilRefinery(null).getDeviceStack(), 804, 64, 2);
		choose(p, refinery, 5);
		put(p, centrifuge, MineItems.getIndustrialItem("Uranium Ore", 8));
		put(p, refinery, MineItems.getIndustrialItem("Sulfur"), MineItems.getIndustrialItem("Iron Plate"));
		host.seconds(2);
		assertTrue(info(p, reactor).contains("Need Uranium Fuel Cell"));
		assertTrue(info(p, centrifuge).contains("No refining possible"));
		assertEquals(8, count(p, centrifuge, "Uranium Ore"));
		assertTrue(info(p, refinery).contains("Need 10 Water"));
	}

	@Test
	void coalLiquefactionRunsOnSteamFromHeatExchanger() {
		Player p = join("Liquefier", 500, 0);
		reactorPlant(p, 500, 0);
		Block refinery = sunk(p, new OilRefinery(null).getDeviceStack(), 502, 1);
		choose(p, refinery, 6);
		put(p, refinery, new ItemStack(Material.COAL, 8));
		host.seconds(6);
		String text = info(p, refinery);
		assertTrue(number(text, "Light Oil") > 0 && text.contains("Input Liquid: STEAM"), text);
		open(p, refinery);
		assertTrue(p.getOpenInventory().getTopInventory().getItem(0).getAmount() < 8);
		Client.close(p);
	}
}
