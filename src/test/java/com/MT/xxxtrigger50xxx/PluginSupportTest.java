/*
 * Runs MTDevices on one booted host with Pl3xMap, RoseStacker, SimpleElevators and WorldGuard, and
 * checks what each integration adds: map layers for pollution and resource zones, device icons
 * that differ from one another, and elevator rides charged to a grid. Its own boot replaces the
 * shared start so that a second world exists and the four plug-ins are registered before enable.
 * The static helpers read map layers, fire elevator events, parse a battery's stored power and add
 * owned regions. All tests share the host and world fields that boot sets.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.host.Client;
import org.bukkit.host.Host;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerBreaker;
import com.MT.xxxtrigger50xxx.PluginSupport.RoseStackerSupport;
import com.live.bemmamin.elevator.event.ElevatorEvent;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import net.pl3x.map.core.Pl3xMap;
import net.pl3x.map.core.markers.layer.SimpleLayer;
import net.pl3x.map.core.markers.marker.Circle;
import net.pl3x.map.core.markers.marker.Marker;
import net.pl3x.map.core.markers.marker.Rectangle;

/** The plug-ins MTDevices works with, present on the server; a second world "mining" exists before the enable. */
class PluginSupportTest extends ServerTest {

	@BeforeAll
	static void boot() throws Exception {
		// The host and world fields are inherited static state, and every test here runs on this
		// single server. That is why each test places its devices at its own coordinates.
		host = Host.boot(Files.createTempDirectory("server").toFile());
		world = host.world();
		// The mining world is created before enable, and the map test expects Pollution and
		// Resource Zones layers in both worlds.
		host.createWorld("mining");
		for(String name : new String[] {"Pl3xMap", "RoseStacker", "SimpleElevators", "WorldGuard"}) host.addPlugin(name);
		// Enable runs last, so both worlds and all four plug-ins are already registered when it
		// runs.
		host.enable();
	}

	/** The map layer shown under that label. */
	static SimpleLayer layer(String world, String label) {
		// Layers are matched by their display label, not by registry key. The method returns null
		// when no label matches, and an unknown world name makes get return null before the loop.
		// The cast throws if the matching layer is not a SimpleLayer.
		for(var layer : Pl3xMap.api().getWorldRegistry().get(world).getLayerRegistry().values()) {
			if(layer.getLabel().equals(label)) return (SimpleLayer) layer;
		}
		return null;
	}

	@Test
	void mapShowsPollutedSuperChunksUntilCleanAndResourceZones() {
		Player p = join("Mapper", -12, -12);
		grid(p, -20, -16, 7);
		Block drill = put(p, new DeepDrill(null), -12, -12);
		host.seconds(1);
		// The pickaxe goes into input slot 0, and then a simulated minute lets the drill run and
		// pollute its super-chunk.
		open(p, drill).setItem(0, new ItemStack(Material.IRON_PICKAXE));
		Client.close(p);
		host.seconds(60);

		for(String w : new String[] {"world", "mining"}) {
			assertNotNull(layer(w, "Pollution"));
			// The expected key is built from a Location in the default world even in the mining
			// loop pass. In both worlds the zone must have radius 32 and a popup naming RAW_IRON.
			Circle zone = (Circle) layer(w, "Resource Zones").registeredMarkers().get("resource_zone_" + com.MT.triggersUtility.TUMaths.locationString(new Location(world, 0, 0, 0)));
			assertEquals(32, zone.getRadius());
			assertTrue(zone.getOptions().getPopup().getContent().contains("Type:</b> RAW_IRON"));
		}
		// Super-chunk markers are keyed sc_<x>_<z>. The drill at block (-12, -12) gives (-1, -1),
		// and the asserts expect x from -48 and z up to 0, which fits 48-block super-chunks:
		// floor(-12 / 48) = -1.
		Marker marker = layer("world", "Pollution").registeredMarkers().get("sc_-1_-1");
		Rectangle rect = (Rectangle) marker;
		assertEquals(-48, rect.getPoint1().x());
		assertEquals(0, rect.getPoint2().z());
		String tip = marker.getOptions().getTooltip().getContent();
		// The tooltip must be a positive whole number with no leading zero.
		assertTrue(tip.matches("Pollution: [1-9]\\d*"), tip);
		assertTrue(marker.getOptions().getPopup().getContent().contains("Ecological Damage"));

		// Removing the pickaxe stops the drill, and after two more minutes the super-chunk's
		// marker must be gone.
		open(p, drill).setItem(0, null);
		Client.close(p);
		host.seconds(120);
		assertFalse(layer("world", "Pollution").registeredMarkers().containsKey("sc_-1_-1"));
	}

	@Test
	void deviceIconsDoNotStackWithRoseStacker() {
		// A null API here means RoseStacker support did not hook in at enable.
		assertNotNull(RoseStackerSupport.getAPI());
		Player p = join("Stacker", 100, 0);
		put(p, new PowerBreaker(null), 102, 0);
		put(p, new PowerBreaker(null), 104, 0);
		host.seconds(3);
		ArrayList<ItemStack> icons = new ArrayList<ItemStack>();
		for(ItemDisplay d : world.getEntitiesByClass(ItemDisplay.class)) {
			// Only observer icons east of x 100 are counted, which leaves out devices placed by
			// other tests in the shared world. The two breakers must give exactly two icons.
			if(d.getLocation().getX() > 100 && d.getItemStack().getType() == Material.OBSERVER) icons.add(d.getItemStack());
		}
		assertEquals(2, icons.size());
		// isSimilar ignores amount, so the two stacks must differ in type or meta for a stacking
		// plug-in to find nothing to merge.
		assertFalse(icons.get(0).isSimilar(icons.get(1)));
	}

	/** A ride as SimpleElevators announces it; true if it may go ahead. */
	static boolean ride(Player p, int x, int z) {
		// The event is fired at y 64 in the default world, and a listener cancelling it is what
		// counts as a refused ride.
		ElevatorEvent event = new ElevatorEvent(p, new Location(world, x, 64, z));
		Bukkit.getPluginManager().callEvent(event);
		return !event.isCancelled();
	}

	static int stored(Player p, Block battery) {
		// The greedy (?s).* spans lines and keeps the first number of the last whitespace-led
		// stored/capacity pair in the slot 13 text. For example, "Power\n 450/1000" gives 450.
		// Text with no such pair is left unchanged, and parseInt then throws
		// NumberFormatException.
		return Integer.parseInt(look(p, battery, 13).replaceAll("(?s).*\\s(\\d+)/\\d+.*", "$1"));
	}

	static void region(String id, Player owner, int x, int z) {
		// The region is a 41 by 41 column centred on (x, z) and reaching from y -64 to 320. The
		// player is added as its owner.
		ProtectedCuboidRegion r = new ProtectedCuboidRegion(id, BlockVector3.at(x - 20, -64, z - 20), BlockVector3.at(x + 20, 320, z + 20));
		r.getOwners().addPlayer(owner.getUniqueId());
		// Regions are only ever added to the default world's manager.
		WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world)).addRegion(r);
	}

	@Test
	void elevatorRidesCostTheOwnersGridOnceOrAreRefused() {
		Player owner = join("Lifter", 200, 0);
		Player guest = join("Guest", 201, 1);
		region("base", owner, 200, 0);
		grid(owner, 205, 5, 5);
		Block battery = put(owner, new Battery2(null), 207, 5);
		host.seconds(40);
		world.setTime(14000);
		host.seconds(2);
		int before = stored(owner, battery);
		// More than 300 stored leaves room for the charges of about 100 that follow.
		assertTrue(before > 300, "stored " + before);

		// The first ride must cost 100, within 1. The next three rides (owner, guest, and owner at
		// x 202) must cost 200 together.
		assertTrue(ride(owner, 200, 0));
		int after = stored(owner, battery);
		assertEquals(100, before - after, 1);
		assertTrue(ride(owner, 200, 0));
		assertTrue(ride(guest, 200, 0));
		assertTrue(ride(owner, 202, 0));
		assertEquals(200, after - stored(owner, battery), 1);

		// This second owner's region holds only a pylon and no generator, so the ride must be
		// cancelled and the player told why.
		Player poor = join("Poor", 400, 0);
		region("shed", poor, 400, 0);
		put(poor, new PowerPylon(null), 405, 5);
		host.seconds(2);
		assertFalse(ride(poor, 400, 0));
		assertTrue(poor.getMessages().stream().anyMatch(m -> m.contains("This elevator is not powered.")));
	}
}
