/*
 * Exercises power grids in the shared world: pylons founding grids, consumers joining them,
 * generators run by sun, moon, wind, tide and lava, batteries, the battery bank, breaker, mirror
 * and lever, and the config switch that turns the system off. Each test works in its own x range
 * so its grid stays apart from the others. Status is read from the text of slot 13 of a device's
 * view. OrderAnnotation gives unannotated tests the default order, so the restarting geothermal
 * test and the config-rewriting test pinned at MAX_VALUE - 1 and MAX_VALUE run last.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.BatteryBank;
import com.MT.xxxtrigger50xxx.Devices.CrudeBattery;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.Generators.GeothermalGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.MoonlightPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.TidalGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.WindTurbine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerBreaker;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerReceiver;
import com.MT.xxxtrigger50xxx.Devices.Utility.Recycler;
import com.MT.xxxtrigger50xxx.Devices.Utility.SolarMirror;

/** Power grids: pylons, generators, batteries, breaker, mirror and the lever. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PowerTest extends ServerTest {

	@BeforeAll
	static void boot() throws Exception {
		start();
	}

	@Test
	void pylonFoundsGridAndConsumersJoinTheLargestFedGrid() {
		// Daytime, so the two solar panels produce.
		world.setTime(1000);
		Player p = join("Grid", 114, 5);
		put(p, new PowerPylon(null), 100, 0);
		// This recycler shares a grid only with the pylon at 100 (2 connections), while both
		// panels sit by the pylon at 128, so it reports Not Enough Power.
		Block starved = put(p, new Recycler(null), 106, 0);
		put(p, new PowerPylon(null), 128, 0);
		put(p, new SolarPanel(null), 131, 0);
		put(p, new SolarPanel(null), 133, 0);
		host.seconds(3);
		String info = look(p, starved, 13);
		assertTrue(info.contains("Not Enough Power") && info.contains("Grid Connections: 2"), info);

		// The recycler at 114 must report 4 connections and enough power, which fits joining the
		// fed grid: pylon, two panels and itself.
		Block fed = put(p, new Recycler(null), 114, 0);
		Player stranger = join("Stranger", 104, 5);
		// The stranger's recycler must report no grid connection.
		Block strangers = put(stranger, new Recycler(null), 102, 0);
		host.seconds(3);
		info = look(p, fed, 13);
		assertTrue(info.contains("Grid Connections: 4") && !info.contains("Not Enough Power"), info);
		assertTrue(look(stranger, strangers, 13).contains("Grid Connected: false"));
	}

	@Test
	void breakingTheFoundingPylonRegroupsTheRest() {
		Player p = join("Regroup", 1120, 3);
		world.setTime(1000);
		Block founder = put(p, new PowerPylon(null), 1100, 0);
		put(p, new SolarPanel(null), 1095, 0);
		put(p, new PowerPylon(null), 1120, 0);
		Block consumer = put(p, new Recycler(null), 1130, 0);
		host.seconds(3);
		String info = look(p, consumer, 13);
		assertTrue(info.contains("Grid Connections: 4") && !info.contains("Not Enough Power"), info);
		// With the pylon at 1100 broken, the panel at 1095 drops off. The pylon at 1120 and the
		// recycler are left: 2 connections and no supply.
		host.breakBlock(p, founder);
		host.seconds(3);
		info = look(p, consumer, 13);
		assertTrue(info.contains("Grid Connections: 2") && info.contains("Not Enough Power"), info);
	}

	@Test
	void leverTurnsDeviceOffAndOnByHand() {
		Player p = join("Lever", 200, 3);
		Block device = put(p, new Recycler(null), 200, 0);
		place(p, new ItemStack(Material.LEVER), 200, 65, 0);
		host.seconds(2);
		// The first right-click on the lever turns the recycler off manually, and the second turns
		// it back on and sends a chat message.
		host.rightClick(p, world.getBlockAt(200, 65, 0));
		assertTrue(look(p, device, 13).contains("Turned Off (Manual)"));
		host.rightClick(p, world.getBlockAt(200, 65, 0));
		assertFalse(look(p, device, 13).contains("Turned Off"));
		assertTrue(p.getMessages().stream().anyMatch(m -> m.contains("Recycler: Turned On")));
	}

	@Test
	void windAndTidalGeneratorsMakePowerAndWearTheirBoostOutOf2700() {
		world.setTime(6000);
		Player p = join("Wind", 300, 3);
		put(p, new PowerPylon(null), 290, 0);
		put(p, new PowerPylon(null), 310, 0);
		Block wind = put(p, new WindTurbine(null), 300, 0);
		// Water at y 64 around x 320 gives the tidal generator the water it needs on its sides.
		fill(Material.WATER, 314, 64, -6, 326, 64, 6);
		Block tidal = put(p, new TidalGenerator(null), 320, 0);
		host.seconds(2);
		// After three seconds of running, each boost item must read durability 99.
		feed(p, wind, MineItems.getIndustrialItem("Reinforced Turbine Blade"));
		feed(p, tidal, MineItems.getIndustrialItem("Tidal Kite"));
		host.seconds(3);

		String info = look(p, wind, 13);
		assertTrue(number(info, "Production") > 0 && info.contains("Wind Speed"), info);
		assertEquals(99, number(info, "Blade Durability"), info);
		p.teleport(tidal.getLocation().add(0, 1, 2));
		host.seconds(3);
		info = look(p, tidal, 13);
		assertTrue(number(info, "Production") > 0 && info.contains("Tidal Level"), info);
		assertEquals(99, number(info, "Kite Durability"), info);

		// Stoning the four water blocks next to the generator must change its status at once, with
		// no time advanced.
		world.getBlockAt(319, 64, 0).setType(Material.STONE);
		world.getBlockAt(321, 64, 0).setType(Material.STONE);
		world.getBlockAt(320, 64, 1).setType(Material.STONE);
		world.getBlockAt(320, 64, -1).setType(Material.STONE);
		info = look(p, tidal, 13);
		assertTrue(info.contains("Missing water on left or right side"), info);
	}

	@Test
	void aStormDoublesTidalPowerAndGivesTurbinesFullWind() {
		world.setTime(6000);
		Player p = join("Storm", 1418, 3);
		put(p, new PowerPylon(null), 1410, 0);
		Block wind = put(p, new WindTurbine(null), 1402, 0);
		fill(Material.WATER, 1412, 64, -6, 1424, 64, 6);
		Block tidal = put(p, new TidalGenerator(null), 1418, 0);
		host.seconds(3);
		int calm = number(look(p, tidal, 13), "Production");
		world.setStorm(true);
		host.seconds(2);
		String info = look(p, tidal, 13);
		String turbine = look(p, wind, 13);
		// The storm is cleared before the asserts run, so a failing assert still leaves no storm
		// over the shared world.
		world.setStorm(false);
		// Tidal output must be exactly double its calm reading, and the turbine must report 8.
		assertTrue(calm > 0 && number(info, "Production") == 2 * calm && info.contains("+ Storm x2.0"), info);
		assertEquals(8, number(turbine, "Production"), turbine);
	}

	@Test
	void solarPanelsByDayMoonlightPanelsByNight() {
		world.setTime(1000);
		Player p = join("Sun", 400, 3);
		put(p, new PowerPylon(null), 400, 0);
		Block sun = put(p, new SolarPanel(null), 403, 0);
		Block moon = put(p, new MoonlightPanel(null), 406, 0);
		host.seconds(3);
		// Solar gives 2 by day, and moonlight gives 1 at time 14000.
		assertEquals(2, number(look(p, sun, 13), "Production"));
		assertTrue(look(p, moon, 13).contains("No Moonlight"));
		world.setTime(14000);
		host.seconds(2);
		assertEquals(1, number(look(p, moon, 13), "Production"));
		assertTrue(look(p, sun, 13).contains("No Sunlight"));
		// A block at y 66 over the moonlight panel blocks its sky.
		world.getBlockAt(406, 66, 0).setType(Material.STONE);
		host.seconds(1);
		assertTrue(look(p, moon, 13).contains("Sky is blocked"));
	}

	@Test
	void panelAndPylonLetTheirChunkUnloadWithNoPlayerNear() {
		world.setTime(1000);
		Player p = join("Away", 1600, 3);
		put(p, new PowerPylon(null), 1600, 0);
		put(p, new SolarPanel(null), 1603, 0);
		host.seconds(3);
		// With the only player moved to the origin, the chunk at x 1600 (1600 >> 4 = 100) must
		// stay unloaded for each of the next six seconds.
		p.teleport(new Location(world, 0.5, 64, 0.5));
		host.seconds(3);
		for(int s = 0; s < 6; s++) {
			host.seconds(1);
			assertFalse(world.isChunkLoaded(1600 >> 4, 0), "second " + s);
		}
	}

	@Test
	void batteriesStoreSurplusAndGiveItBack() {
		world.setTime(1000);
		Player p = join("Battery", 500, 3);
		put(p, new PowerPylon(null), 500, 0);
		Block crude = put(p, new CrudeBattery(null), 502, 0);
		Block battery = put(p, new Battery2(null), 504, 0);
		Block panel1 = put(p, new SolarPanel(null), 506, 0);
		Block panel2 = put(p, new SolarPanel(null), 508, 0);
		Block consumer = put(p, new Recycler(null), 510, 0);
		host.seconds(30);
		// Thirty seconds of surplus from two panels must put at least 49 into the crude battery.
		assertTrue(number(look(p, crude, 13), "Power\n") >= 49);
		assertTrue(number(look(p, battery, 13), "Power\n") > 0);

		// With both panels gone, the recycler must stay powered from storage while the crude
		// battery falls below 45.
		host.breakBlock(p, panel1);
		host.breakBlock(p, panel2);
		host.seconds(10);
		assertFalse(look(p, consumer, 13).contains("Not Enough Power"));
		assertTrue(number(look(p, crude, 13), "Power\n") < 45);
	}

	@Test
	void batteryBankTakesAndGivesBatteriesAndNeedsAcid() {
		Player p = join("Bank", 600, 3);
		put(p, new PowerPylon(null), 600, 0);
		Block bank = put(p, new BatteryBank(null), 602, 0);
		ItemStack batteries = new Battery2(null).getDeviceStack();
		// Three Battery2 items go into player slot 9, and a left click on the bank's slot 13 must
		// move all of them in.
		batteries.setAmount(3);
		p.getInventory().setItem(9, batteries);
		host.seconds(2);
		open(p, bank);
		Client.click(p, 13, ClickType.LEFT);
		assertFalse(p.getInventory().containsAtLeast(batteries, 1));
		host.seconds(6);
		String info = text(p.getOpenInventory().getTopInventory(), 13);
		// Three batteries without acid store nothing, shown as 0/0. A right click on slot 13 must
		// return all three.
		assertTrue(info.contains("Batteries: 3/50") && info.contains("Need 1 Suluric Acid") && info.contains("Stored Power: 0/0"), info);
		Client.click(p, 13, ClickType.RIGHT);
		assertTrue(p.getInventory().containsAtLeast(batteries, 3));
	}

	@Test
	void breakerTripsLinkedDevicesAtItsThresholdAndClearingRestoresThem() {
		world.setTime(1000);
		Player p = join("Breaker", 700, 3);
		put(p, new PowerPylon(null), 700, 0);
		put(p, new SolarPanel(null), 702, 0);
		Block consumer = put(p, new Recycler(null), 704, 0);
		Block breaker = put(p, new PowerBreaker(null), 706, 0);
		host.seconds(2);
		open(p, breaker);
		// Slot 15 and then a right-click on the recycler link it. Slot 11 with the chat answer 1
		// sets the threshold, and four seconds later the recycler must be tripped.
		Client.click(p, 15, ClickType.LEFT);
		host.rightClick(p, consumer);
		open(p, breaker);
		Client.click(p, 11, ClickType.LEFT);
		Client.chat(p, "1");
		host.seconds(4);
		assertTrue(look(p, consumer, 13).contains("Turned Off (Breaker)"));

		open(p, breaker);
		// Slot 13 clears the trip, and two seconds after closing the recycler must be back on.
		Client.click(p, 13, ClickType.LEFT);
		Client.close(p);
		host.seconds(2);
		assertFalse(look(p, consumer, 13).contains("Turned Off"));
	}

	@Test
	void solarMirrorSpendsPrismsToBoostPanels() {
		world.setTime(1000);
		Player p = join("Mirror", 800, 3);
		put(p, new PowerPylon(null), 800, 0);
		Block panel = put(p, new SolarPanel(null), 804, 0);
		put(p, new SolarPanel(null), 806, 2);
		Block mirror = put(p, new SolarMirror(null), 805, 0);
		host.seconds(2);
		// Two prisms go in. Six seconds later the panel at 804 must make 4, against 2 unboosted,
		// the mirror must list both panels, and one prism must be left.
		ItemStack prisms = MineItems.getIndustrialItem("Glass Prism", 2);
		feed(p, mirror, prisms);
		host.seconds(6);
		String info = look(p, panel, 13);
		assertEquals(4, number(info, "Production"), info);
		Inventory inv = open(p, mirror);
		host.seconds(1);
		assertTrue(text(inv, 13).contains("Connected Panels: 2"), text(inv, 13));
		assertEquals(1, inv.getItem(0).getAmount());
	}

	@Test
	void removedReceiverLeavesNoPylonBehind() {
		Player p = join("Ghost", 900, 3);
		Block receiver = put(p, new PowerReceiver(null), 900, 0);
		Block consumer = put(p, new Recycler(null), 905, 0);
		host.seconds(3);
		// A lone receiver gives the recycler a grid of 2 connections. After the receiver is
		// broken, no grid must be left.
		assertTrue(look(p, consumer, 13).contains("Grid Connections: 2"));
		host.breakBlock(p, receiver);
		host.seconds(3);
		assertTrue(look(p, consumer, 13).contains("Grid Connected: false"));
	}

	@Test
	@Order(Integer.MAX_VALUE - 1)
	void geothermalMakesPowerOnLavaAndSteamUnderAWallKeepingItsTanks() {
		Player p = join("Geo", 1000, 3);
		// Lava fills the layer at y 63 under the generator.
		fill(Material.LAVA, 998, 63, -2, 1002, 63, 2);
		put(p, new PowerPylon(null), 1000, 8);
		Block geo = put(p, new GeothermalGenerator(null), 1000, 0);
		world.getBlockAt(1000, 65, 0).setType(Material.CUT_COPPER_SLAB);
		host.seconds(3);
		String info = look(p, geo, 13);
		// With a slab on top, the generator must produce power and its text must contain /3.
		assertTrue(number(info, "Power Generation\n") > 0 && info.contains("/3"), info);

		// A wall on top, plus water and a pump, lets steam build. The plate must be used up and at
		// least 10 steam stored.
		world.getBlockAt(1000, 65, 0).setType(Material.COBBLESTONE_WALL);
		fill(Material.WATER, 1002, 64, -2, 1004, 64, 2);
		put(p, new Pump(null), 1001, 0);
		feed(p, geo, MineItems.getIndustrialItem("Thermoelectric Plate"));
		host.seconds(10);
		int steam = number(look(p, geo, 13), "Stored Steam");
		assertTrue(steam >= 10, "" + steam);
		assertEquals(0, count(p, geo, "Thermoelectric Plate"));
		// After the restart and 30 ticks, stored steam must be at least what it was before.
		host.restart();
		p = join("Geo", 1000, 3);
		host.tick(30);
		assertTrue(number(look(p, geo, 13), "Stored Steam") >= steam);
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void withThePowerSystemOffDevicesShareFreePower() throws Exception {
		world.setTime(1000);
		Path config = new File(Bukkit.getPluginManager().getPlugin("MTDevices").getDataFolder(), "config.yml").toPath();
		// Rewrites config.yml to turn the power system off and restarts. That change would carry
		// into any later test, which is why this test is ordered last.
		Files.writeString(config, Files.readString(config).replace("Use Power System: true", "Use Power System: false"));
		host.restart();
		Player p = join("Free", 1200, 3);
		Block panel = put(p, new SolarPanel(null), 1200, 0);
		Block consumer = put(p, new Recycler(null), 1202, 0);
		host.seconds(2);
		// With no pylon, the panel must still produce 2 and the recycler must have enough power.
		assertEquals(2, number(look(p, panel, 13), "Production"));
		assertFalse(look(p, consumer, 13).contains("Not Enough Power"));
	}
}
