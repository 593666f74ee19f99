/*
 * Exercises pumps, heat exchangers, the nuclear reactor, the centrifuge and the oil refinery on a
 * test server whose config turns the power system off. No test here places a grid. Helpers set
 * devices into holes at y 63, level with the water, and load items by shift-click. One helper
 * builds a reactor plant of two pumps, a fuelled reactor and a heat exchanger. Each test then
 * advances time and reads the slot-13 status text and the item counts of the devices.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Generators.Centrifuge;
import com.MT.xxxtrigger50xxx.Devices.Generators.HeatExchanger;
import com.MT.xxxtrigger50xxx.Devices.Generators.NuclearReactor;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoRocket;

/** Pumps, heat exchangers, the nuclear reactor, centrifuge and the oil refinery (geothermal steam: PowerTest). */
class LiquidTest extends ServerTest {

	/** The server owner turns the power system off, shortens the meltdown and adds an oil field. */
	@BeforeAll
	static void boot() throws Exception {
		// Each replace only takes effect if config.yml holds that exact text. The meltdown drops
		// from 3600 to 70. The oil zone at (600, 0) with radius 16 covers the deep drill at (600,
		// -1), since 0 + 1 is at most 256.
		start(config -> config.replace("Use Power System: true", "Use Power System: false").replace("Meltdown Time: 3600", "Meltdown Time: 70")
				.replace("Resource Zones:\n", "Resource Zones:\n  oil:\n    World: world\n    X: 600\n    Z: 0\n    Size: 16\n    Resource: OIL\n"));
	}

	/** Places the device in a hole in the ground (y 63). */
	static Block sunk(Player p, Device proto, int x, int z) {
		// The ground block is cleared first, so the device sits at y 63, level with the water
		// filled at y 63.
		world.getBlockAt(x, 63, z).setType(Material.AIR);
		return place(p, proto.getDeviceStack(), x, 63, z);
	}

	/** Shift-clicks the stacks from the player's inventory into the device. */
	static void load(Player p, Block device, ItemStack... stacks) {
		open(p, device);
		for(ItemStack stack : stacks) {
			// With a 27-slot device menu on top, raw slot 27 is the player's inventory slot 9.
			// Shift-clicking it moves the stack into the device.
			p.getInventory().setItem(9, stack);
			Client.click(p, 27, ClickType.SHIFT_LEFT);
		}
		Client.close(p);
	}

	/** Water west of x, pumps at (x, z) and (x, z+1), a fuelled reactor at (x+1, z), a heat exchanger at (x+1, z+1). */
	static Block[] reactorPlant(Player p, int x, int z) {
		// The water is two blocks wide, west of x, from z - 1 to z + 2, so both pumps touch it.
		fill(Material.WATER, x - 2, 63, z - 1, x - 1, 63, z + 2);
		sunk(p, new Pump(null), x, z);
		sunk(p, new Pump(null), x, z + 1);
		Block reactor = sunk(p, new NuclearReactor(null), x + 1, z);
		Block exchanger = sunk(p, new HeatExchanger(null), x + 1, z + 1);
		host.seconds(3);
		// The fuel cell goes in after three seconds of pumping. A cell loaded dry, as in
		// reactorWithoutWaterBurnsFuelAndMeltsDown, starts a meltdown.
		load(p, reactor, MineItems.getIndustrialItem("Uranium Fuel Cell"));
		return new Block[] {reactor, exchanger};
	}

	@Test
	void pumpFillsFromWaterSourcesAndFeedsTheDeviceBesideIt() {
		Player p = join("Pumper", 0, 0);
		fill(Material.WATER, 1, 63, -1, 2, 63, 1);
		Block pump = sunk(p, new Pump(null), 0, 0);
		Block exchanger = sunk(p, new HeatExchanger(null), -1, 0);
		// This pump at x -5 touches no water and must say so.
		Block dry = sunk(p, new Pump(null), -5, 0);
		host.seconds(3);
		// Six sources: the 2 by 3 patch filled at x 1 to 2, z -1 to 1.
		assertEquals(6, number(look(p, pump, 13), "Water Sources"));
		String text = look(p, exchanger, 13);
		assertTrue(number(text, "Water") > 0 && text.contains("Needs Heat"), text);
		assertTrue(look(p, dry, 13).contains("No Water Source"));
	}

	@Test
	void reactorWithoutWaterBurnsFuelAndMeltsDown() {
		Player p = join("Melter", 3000, 0);
		Block reactor = put(p, new NuclearReactor(null), 3002, 0);
		host.seconds(1);
		// Before any fuel is in, the geiger counter finds nothing.
		assertTrue(geiger(p).contains("No radiation"));
		load(p, reactor, MineItems.getIndustrialItem("Uranium Fuel Cell"));
		host.seconds(4);
		// In four seconds the one cell is used up, and it stays in the reactor as a used cell.
		assertEquals(1, count(p, reactor, "Used Uranium Fuel Cell"));
		assertEquals(0, count(p, reactor, "Uranium Fuel Cell"));
		assertTrue(look(p, reactor, 13).contains("Reactor Melting Down In"));
		assertTrue(geiger(p).contains("Detected 1 radiation sources"));
		// 60 for the cell loaded dry, one more each second up to the 70 configured.
		host.seconds(8);
		p.teleport(reactor.getLocation());
		assertTrue(geiger(p).endsWith("1500.0 radiation."));
	}

	@Test
	void heatExchangersBesideRunningReactorMakeSteam() {
		Player p = join("Cooler", 100, 0);
		Block[] plant = reactorPlant(p, 100, 0);
		host.seconds(3);
		String reactor = look(p, plant[0], 13);
		// With water and an exchanger beside it, the reactor reports stable and stays below 4000
		// heat.
		assertTrue(reactor.contains("Reactor Stable") && number(reactor, "Heat") < 4000, reactor);
		assertEquals(1, count(p, plant[0], "Used Uranium Fuel Cell"));
		assertTrue(number(look(p, plant[1], 13), "Steam") > 0);
	}

	@Test
	void centrifugeRefinesOreAndMakesFuelCells() {
		Player p = join("Spinner", 200, 0);
		Block centrifuge = put(p, new Centrifuge(null), 202, 0);
		host.seconds(1);
		// The centrifuge gets 9 ore, one Uranium 235 and Rocket Fuel. After 3 seconds all 9 ore
		// are gone, leaving one fuel cell and exactly one Uranium 238 or 235.
		load(p, centrifuge, MineItems.getIndustrialItem("Uranium Ore", 9), MineItems.getIndustrialItem("Uranium 235"), MineItems.getIndustrialItem("Rocket Fuel"));
		host.seconds(3);
		assertEquals(1, count(p, centrifuge, "Uranium Fuel Cell"));
		assertEquals(1, count(p, centrifuge, "Uranium 238") + count(p, centrifuge, "Uranium 235"));
		assertEquals(0, count(p, centrifuge, "Uranium Ore"));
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
		sunk(p, new Pump(null), 400, 0);
		Block refinery = sunk(p, new OilRefinery(null), 401, 0);
		// Slot 5 of the selector is the recipe this test shows runs on water and makes Sulfuric
		// Acid.
		choose(p, refinery, 5);
		load(p, refinery, MineItems.getIndustrialItem("Sulfur", 3), MineItems.getIndustrialItem("Iron Plate", 3));
		host.seconds(3);
		String text = look(p, refinery, 13);
		// Sulfuric Acid once showed STEAM as its input liquid though it runs on water.
		assertTrue(text.contains("Input Liquid: WATER") && number(text, "Sulfuric Acid") >= 100, text);
		// Fewer than 3 Sulfur left shows that the recipe used some.
		assertTrue(count(p, refinery, "Sulfur") < 3);
	}

	@Test
	void oilCrackingPushesProductsOutOfTheNamedSides() {
		Player p = join("Cracker", 600, 0);
		// Water, then the pump at z -2 and the drill at z -1, all in line north of the refinery at
		// z 0. The drill lies inside the oil zone.
		fill(Material.WATER, 599, 63, -4, 601, 63, -3);
		sunk(p, new Pump(null), 600, -2);
		sunk(p, new DeepDrill(null), 600, -1);
		// Facing north (the player looks south): petrol out the back, heavy oil right (east), light oil left (west).
		sunk(p, new OilRefinery(null), 600, 0);
		Block back = sunk(p, new CargoRocket(null), 600, 1);
		Block right = sunk(p, new OilRefinery(null), 601, 0);
		Block left = sunk(p, new OilRefinery(null), 599, 0);
		host.seconds(5);
		// Slot 4 of the cargo rocket's menu shows its stored petrol.
		assertTrue(number(look(p, back, 4), "Stored Petrol") > 0);
		String text = look(p, right, 13);
		// Each neighbouring refinery holds only the oil sent out of its own side of the middle
		// one.
		assertTrue(number(text, "Heavy Oil") > 0 && number(text, "Light Oil") == 0, text);
		text = look(p, left, 13);
		assertTrue(number(text, "Light Oil") > 0 && number(text, "Heavy Oil") == 0, text);
	}

	@Test
	void devicesShowWhatTheyLack() {
		Player p = join("Lacker", 800, 0);
		Block reactor = put(p, new NuclearReactor(null), 800, 2);
		Block centrifuge = put(p, new Centrifuge(null), 802, 2);
		Block refinery = put(p, new OilRefinery(null), 804, 2);
		// The refinery gets its recipe's items but no pump, the centrifuge gets 8 ore, and the
		// reactor gets nothing.
		choose(p, refinery, 5);
		load(p, centrifuge, MineItems.getIndustrialItem("Uranium Ore", 8));
		load(p, refinery, MineItems.getIndustrialItem("Sulfur"), MineItems.getIndustrialItem("Iron Plate"));
		host.seconds(2);
		assertTrue(look(p, reactor, 13).contains("Need Uranium Fuel Cell"));
		assertTrue(look(p, centrifuge, 13).contains("No refining possible"));
		// With 8 ore the centrifuge refines nothing and keeps all 8, where the 9 in
		// centrifugeRefinesOreAndMakesFuelCells were used up.
		assertEquals(8, count(p, centrifuge, "Uranium Ore"));
		// Without a pump the refinery names the 10 Water its recipe needs.
		assertTrue(look(p, refinery, 13).contains("Need 10 Water"));
	}

	@Test
	void coalLiquefactionRunsOnSteamFromHeatExchanger() {
		Player p = join("Liquefier", 500, 0);
		reactorPlant(p, 500, 0);
		// The refinery at (502, 1) sits east of the heat exchanger that reactorPlant puts at (501,
		// 1).
		Block refinery = sunk(p, new OilRefinery(null), 502, 1);
		// Slot 6 picks the recipe this test shows takes STEAM as its input liquid.
		choose(p, refinery, 6);
		load(p, refinery, new ItemStack(Material.COAL, 8));
		host.seconds(6);
		String text = look(p, refinery, 13);
		assertTrue(number(text, "Light Oil") > 0 && text.contains("Input Liquid: STEAM"), text);
		open(p, refinery);
		// Fewer than 8 coal left in slot 0 shows coal was used.
		assertTrue(p.getOpenInventory().getTopInventory().getItem(0).getAmount() < 8);
		Client.close(p);
	}
}
