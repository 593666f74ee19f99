/*
 * Checks how a deep drill pollutes its super-chunk, and how the pollution and gather events let
 * another plug-in cancel, stop or redirect that work. Each test places its drills at its own
 * coordinates in the shared world, registers a listener under a newly added plug-in, and advances
 * simulated seconds before reading inventories. Listeners filter on the drill's location because
 * devices from earlier tests keep running. One-element arrays carry flags and counters between the
 * test body and the anonymous listener, since captured locals must be effectively final.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.host.Client;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.API.MTEvents.DeepDrillGatherEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.PolluteSuperChunkEvent;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

/** Polluting devices and their super-chunks; the deep drill in the config's iron zone (0, 0, radius 32). */
class PollutionTest extends ServerTest {

	@BeforeAll
	static void boot() throws Exception {
		// Uses the shared default start, with no extra plug-ins or worlds.
		start();
	}

	/** A deep drill at (x, z) with a pickaxe in its input. */
	static Block drill(Player p, int x, int z) {
		Block b = put(p, new DeepDrill(null), x, z);
		host.seconds(1);
		// Slot 0 takes the tool. The view is closed before returning, so callers begin with no
		// inventory open.
		open(p, b).setItem(0, new ItemStack(Material.IRON_PICKAXE));
		Client.close(p);
		return b;
	}

	/** What the drill's output slots hold of that type. */
	static int mined(Inventory inv, Material type) {
		int n = 0;
		// Output is the nine slots 18 to 26. Amounts of every stack of the type are summed, and
		// empty slots are skipped.
		for(int slot = 18; slot <= 26; slot++) {
			ItemStack s = inv.getItem(slot);
			if(s != null && s.getType() == type) n += s.getAmount();
		}
		return n;
	}

	@Test
	void workingDeviceFillsItsSuperChunkUnlessCancelledAndItDissipates() {
		Player p = join("Driller", 10, 10);
		grid(p, 10, 20, 7);
		Block b = drill(p, 10, 10);
		boolean[] cancel = {false};
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(PolluteSuperChunkEvent e) {
				// Matching on this drill's location leaves pollution from other tests' devices
				// uncancelled.
				if(e.getDevice().getLocationREADONLY().equals(b.getLocation())) e.setCancelled(cancel[0]);
			}
		}, host.addPlugin("Green"));
		host.seconds(20);
		SuperChunk sc = SuperChunk.getSuperChunk(b.getLocation());
		int polluted = sc.getPollution();
		assertTrue(polluted > 5, "pollution " + polluted);
		assertTrue(mined(open(p, b), Material.RAW_IRON) > 0);
		// Once this drill's pollution events are cancelled, the level must fall below its earlier
		// reading within 5 seconds and reach 0 within a further 60.
		cancel[0] = true;
		host.seconds(5);
		assertTrue(sc.getPollution() < polluted, sc.getPollution() + " !< " + polluted);
		host.seconds(60);
		assertEquals(0, sc.getPollution());
	}

	@Test
	void gatherListenerSeesEachGatherAndStopsOrRedirectsIt() {
		Player p = join("Gatherer", -12, -12);
		grid(p, -20, -16, 7);
		Block a = drill(p, -12, -12);
		Block b = put(p, new DeepDrill(null), -30, -20);
		// The coal zone lies far from both drills, so any coal can only come from the redirect.
		ResourceZone coal = new ResourceZone("world", 900, 900, 5, "COAL");
		// Mode 0 only watches, mode 1 stops each gather, and mode 2 moves the gather to drill b
		// and the coal zone. seen counts the events from drill a.
		int[] mode = {0}, seen = {0};
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(DeepDrillGatherEvent e) {
				if(!e.getDevice().getLocationREADONLY().equals(a.getLocation())) return;
				seen[0]++;
				if(mode[0] == 1) e.setGather(false);
				if(mode[0] == 2) {
					e.setDevice((DeepDrill) Device.getDevice(b));
					e.setZone(coal);
				}
			}
		}, host.addPlugin("Watcher"));
		host.seconds(10);
		int iron = mined(open(p, a), Material.RAW_IRON);
		assertTrue(iron > 0);
		// One raw iron per event, so the output count must equal the events seen.
		assertEquals(seen[0], iron);
		// Drill b is sqrt(30² + 20²) ≈ 36 blocks from the iron zone centre, outside radius 32, so
		// it reports no zone.
		assertTrue(text(open(p, b), 13).contains("Not In A Resource Zone"), text(open(p, b), 13));

		mode[0] = 1;
		int before = seen[0];
		host.seconds(5);
		assertTrue(seen[0] > before);
		// Events keep firing, but setGather(false) means a's iron count stays fixed.
		assertEquals(iron, mined(open(p, a), Material.RAW_IRON));

		mode[0] = 2;
		before = seen[0];
		host.seconds(5);
		assertEquals(iron, mined(open(p, a), Material.RAW_IRON));
		// Each redirected gather lands in b as one coal, while a's iron is unchanged.
		assertEquals(seen[0] - before, mined(open(p, b), Material.COAL));
		assertTrue(seen[0] > before);
	}

	@Test
	void gatherRedirectedToAnOilZoneGathersNothingWithAFortuneTool() {
		Player p = join("Lucky", -14, 14);
		grid(p, -22, 20, 8);
		Block a = put(p, new DeepDrill(null), -14, 14);
		Block b = drill(p, -16, 14);
		ItemStack pick = new ItemStack(Material.IRON_PICKAXE);
		ItemMeta meta = pick.getItemMeta();
		meta.addEnchant(Enchantment.FORTUNE, 3, true);
		pick.setItemMeta(meta);
		// Drill a was placed with no tool, so this Fortune III pickaxe is the only one it ever
		// uses.
		open(p, a).setItem(0, pick);
		Client.close(p);
		ResourceZone oil = new ResourceZone("world", 900, 900, 5, "OIL");
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void on(DeepDrillGatherEvent e) {
				if(e.getDevice().getLocationREADONLY().equals(a.getLocation())) e.setZone(oil);
			}
		}, host.addPlugin("Oiler"));
		host.seconds(5);
		assertEquals(0, mined(open(p, a), Material.RAW_IRON));
		// Drill b must still gather, so a redirect that yields nothing does not stop the devices
		// processed after it.
		assertTrue(mined(open(p, b), Material.RAW_IRON) > 0, "the devices after it still act");
	}

	@Test
	void drillStacksOntoItsPartOutputAndStopsWhenFull() {
		Player p = join("Stacker", 14, -14);
		grid(p, 22, -20, 7);
		Block b = drill(p, 14, -14);
		Inventory inv = open(p, b);
		// Slot 18 is seeded with 10 raw iron and slots 19 to 26 with dirt, so new iron can only
		// stack onto slot 18.
		inv.setItem(18, new ItemStack(Material.RAW_IRON, 10));
		for(int slot = 19; slot <= 26; slot++) inv.setItem(slot, new ItemStack(Material.DIRT));
		Client.close(p);
		host.seconds(5);
		inv = open(p, b);
		assertTrue(mined(inv, Material.RAW_IRON) > 10);
		// A full stack of 64 leaves no room. Two seconds later the count must still be 64 and the
		// status must read No Output Space.
		inv.setItem(18, new ItemStack(Material.RAW_IRON, 64));
		host.seconds(2);
		assertEquals(64, mined(inv, Material.RAW_IRON));
		assertTrue(text(inv, 13).contains("No Output Space"), text(inv, 13));
	}
}
