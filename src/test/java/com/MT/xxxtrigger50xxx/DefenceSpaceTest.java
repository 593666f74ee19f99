/*
 * Drives the defence and space devices on a running test server as a player would, by joining,
 * placing devices, clicking menu slots and chatting, and then advancing server time. The tests
 * cover laser turrets, alone and under a turret controller in its two modes, cargo rockets sending
 * item batches to pads in one world and across worlds, and the particle collector. Results are
 * read back from player and mob health and from the item text in the device menus. Each test works
 * in its own stretch of x coordinates. The class-wide setup adds an oil zone at x 400 for the
 * rocket's petrol chain.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Defense.LaserTurret;
import com.MT.xxxtrigger50xxx.Devices.Defense.TurretController;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Pump;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.Devices.Producers.DeepDrill;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoPad;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoRocket;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ParticleCollector;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;

/** Laser turrets and their controller, cargo rockets and pads, the particle collector. */
class DefenceSpaceTest extends ServerTest {

	/** The server's config.yml gains an oil field at x 400, where the cargo rocket's petrol comes from. */
	@BeforeAll
	static void boot() throws Exception {
		// The replace only adds the zone if config.yml holds the exact line "Resource Zones:"
		// followed by a newline. The inserted zone has no World key, so ResourceZone falls back to
		// "world". With Size 8 the zone covers the deep drill at (401, 0) in
		// cargoRocketSendsBatchesToPickedPads, since 1*1 + 0*0 is at most 8*8.
		start(config -> config.replace("Resource Zones:\n", "Resource Zones:\n  oil:\n    X: 400\n    Z: 0\n    Size: 8\n    Resource: OIL\n"));
	}

	/**
	 * Callers pass block-centre coordinates such as 5.5, so the mob stands in the middle of a
	 * block. A zombie starts at 20 health, which the asserts use as untouched.
	 */
	static LivingEntity zombie(double x, double z) {
		return (LivingEntity) world.spawnEntity(new Location(world, x, 64, z), EntityType.ZOMBIE);
	}

	@Test
	void laserTurretShootsMobsInRangeAndSight() {
		Player p = join("Gunner", 0, -6);
		// No controller exists here, so this player standing near the turret must come through
		// unharmed.
		Player passer = join("Passer", 3, -5);
		// A grid of 12 lets the turret shoot, where the grid of 2 in
		// laserTurretHoldsFireWithoutEnoughPower does not.
		grid(p, 0, 0, 12);
		put(p, new LaserTurret(null), 0, -2);
		// A stone wall at x -3, from z -4 to 0, stands between the turret at (0, -2) and the
		// zombie at x -5.5.
		fill(Material.STONE, -3, 64, -4, -3, 64, 0);
		host.seconds(3);
		// Three zombies: one 5.5 blocks east with open air between it and the turret, one behind
		// the wall, and one 18.5 blocks east, beyond the turret's reach.
		LivingEntity inSight = zombie(5.5, -1.5), walled = zombie(-5.5, -1.5), far = zombie(18.5, -1.5);
		host.seconds(1);
		// Worked timeline: the first shot takes the zombie from 20 to 12 within a second. The next
		// shot comes three seconds later (still 12 after second 3, then 4 after second 4). So each
		// shot deals 8 and the third one kills.
		assertEquals(12, inSight.getHealth());
		host.seconds(2);
		assertEquals(12, inSight.getHealth(), "cooling down");
		host.seconds(1);
		assertEquals(4, inSight.getHealth());
		host.seconds(6);
		assertTrue(inSight.isDead());
		assertEquals(20, walled.getHealth());
		assertEquals(20, far.getHealth());
		assertEquals(20, passer.getHealth(), "a turret without controller leaves players alone");
	}

	@Test
	void laserTurretHoldsFireWithoutEnoughPower() {
		// The grid here is only 2, against 12 in the other turret tests. So the zombie five blocks
		// away keeps full health, and slot 13 of the turret menu states the reason.
		Player p = join("Weak", 100, -6);
		grid(p, 100, 0, 2);
		Block turret = put(p, new LaserTurret(null), 100, -2);
		LivingEntity target = zombie(105.5, -1.5);
		Inventory inv = open(p, turret);
		host.seconds(5);
		assertEquals(20, target.getHealth());
		assertTrue(text(inv, 13).contains("Not enough power to shoot."), text(inv, 13));
	}

	/** The owner's powered turret at (x, -2), linked (by clicking slot 16, then the turret) to a controller at (x - 3, -2) switched to peacekeeper mode. */
	static Block controller(Player owner, int x) {
		grid(owner, x, 0, 12);
		Block turret = put(owner, new LaserTurret(null), x, -2);
		Block controller = put(owner, new TurretController(null), x - 3, -2);
		// Two seconds pass before the controller menu is used, as in the other tests before a
		// device is opened.
		host.seconds(2);
		open(owner, controller);
		Client.click(owner, 16, ClickType.LEFT);
		// This right-click on the turret follows the slot-16 click and is what links the two
		// devices.
		host.rightClick(owner, turret);
		host.seconds(1);
		// The menu is opened again before the mode is set.
		open(owner, controller);
		// Slot 10 toggles the mode. One click here gives Peacekeeper Mode, as the caller asserts,
		// and one more gives PVP Mode.
		Client.click(owner, 10, ClickType.LEFT);
		return controller;
	}

	@Test
	void turretControllerPeacekeeperAndPvpModes() {
		Player owner = join("Warden", 200, -6);
		Block controller = controller(owner, 200);
		// controller() returns with the controller menu still open, so the top inventory is that
		// menu.
		Inventory inv = owner.getOpenInventory().getTopInventory();
		assertTrue(text(inv, 10).contains("Peacekeeper Mode"));

		Player ann = join("Ann", 205, -2), ben = join("Ben", 205, -4);
		host.seconds(3);
		assertEquals(20, ann.getHealth());
		// Ann hits Ben for 1. In Peacekeeper Mode only the attacker, now combat-tagged, is shot,
		// so Ben stays at 19.
		Client.attack(ann, ben, 1);
		host.seconds(3);
		assertTrue(ann.isDead(), "the attacker is combat-tagged and shot");
		assertEquals(19, ben.getHealth());

		inv = open(owner, controller);
		Client.click(owner, 10, ClickType.LEFT);
		assertTrue(text(inv, 10).contains("PVP Mode"));
		// Slot 12 asks for a player name by chat. In the list's default mode a named player is
		// left out of PVP targeting, which is why Ben survives and Cal does not.
		Client.click(owner, 12, ClickType.LEFT);
		Client.chat(owner, "Ben");
		// Two ticks let the chat reply be taken in before Cal joins.
		host.tick(2);
		Player cal = join("Cal", 203, -4);
		host.seconds(4);
		assertTrue(text(open(owner, controller), 12).contains("- Ben"));
		assertTrue(cal.isDead());
		assertEquals(19, ben.getHealth(), "excluded by the list");
		// The owner stands at (200, -6), four blocks from the turret, yet keeps full health.
		assertEquals(20, owner.getHealth(), "the placer is never a target");
	}

	@Test
	void includeListAndExpiredCombatTags() {
		Player owner = join("Keeper", 300, -6);
		Block controller = controller(owner, 300);
		// Dee and Eve start at x 330, 30 blocks from the turret and well past the 18.5 blocks at
		// which a zombie was left alone. So the hit is made out of range.
		Player dee = join("Dee", 330, -2), eve = join("Eve", 330, -4);
		Client.attack(dee, eve, 1);
		// After 31 seconds Dee's tag from the hit must have lapsed. So moving her into range at
		// 305.5 leaves her at full health.
		host.seconds(31);
		dee.teleport(new Location(world, 305.5, 64, -1.5));
		host.seconds(3);
		assertEquals(20, dee.getHealth(), "the combat tag has run out");

		Inventory inv = open(owner, controller);
		// controller() left this controller in Peacekeeper Mode, so one click on slot 10 turns it
		// to PVP Mode.
		Client.click(owner, 10, ClickType.LEFT);
		// Shift-left on slot 12 switches the list from leaving players out to naming the only
		// players shot.
		Client.click(owner, 12, ClickType.SHIFT_LEFT);
		assertTrue(text(inv, 12).contains("Include"));
		Client.click(owner, 12, ClickType.LEFT);
		Client.chat(owner, "Dee");
		// Eve is brought into range too. She is not named, so she keeps the 19 left after Dee's
		// hit.
		eve.teleport(new Location(world, 305.5, 64, -3.5));
		host.seconds(4);
		assertTrue(dee.isDead());
		assertEquals(19, eve.getHealth(), "not in the include list");
	}

	/**
	 * Looks through slots 9 to 26 for a stack that equals the batch in type, amount and meta. A
	 * batch split over two slots would not be found.
	 */
	static boolean holds(Inventory inv, ItemStack stack) {
		for(int i = 9; i <= 26; i++) if(stack.equals(inv.getItem(i))) return true;
		return false;
	}

	@Test
	void cargoRocketSendsBatchesToPickedPads() {
		Player p = join("Pilot", 403, -3);
		// Along z 0 from west to east: water, then the pump, the drill inside the oil zone, the
		// refinery and the rocket. This is the chain the rocket's petrol comes from.
		fill(Material.WATER, 397, 64, -1, 399, 64, 1);
		grid(p, 402, 4, 14);
		put(p, new Pump(null), 400, 0);
		put(p, new DeepDrill(null), 401, 0);
		Block refinery = put(p, new OilRefinery(null), 402, 0);
		Block rocket = put(p, new CargoRocket(null), 403, 0);
		Block pad = put(p, new CargoPad(null), 410, -3);
		host.seconds(2);
		open(p, refinery);
		// Slot 13 opens the refinery's recipe selector and slot 1 picks a recipe, the same two
		// steps as choose() in LiquidTest.
		Client.click(p, 13, ClickType.LEFT);
		Client.click(p, 1, ClickType.LEFT);
		ItemStack batch = new ItemStack(Material.COBBLESTONE, 64);
		Inventory inv = open(p, rocket);
		inv.setItem(9, batch);
		// Slot 4 cycles the rocket's target. From none, one click picks the only pad, at (410, 64,
		// -3).
		Client.click(p, 4, ClickType.LEFT);
		host.seconds(2);
		assertTrue(text(inv, 4).contains(">> Pad world 410 64 -3"), text(inv, 4));
		// The pad is picked, but the 500 petrol a launch needs is not there yet. The 30 seconds
		// after let petrol build up, after which slot 9 is empty and the pad holds the batch.
		assertTrue(text(inv, 4).contains("Need at least 500 petrol!"));
		host.seconds(30);
		assertNull(inv.getItem(9));
		assertTrue(holds(open(p, pad), batch));

		World moon = host.createWorld("moon");
		p.teleport(new Location(moon, 0.5, 64, 0.5));
		// A pad placed in a second world becomes another target for the same rocket.
		Block moonPad = place(p, new CargoPad(null).getDeviceStack(), moon.getBlockAt(3, 64, 0));
		p.teleport(new Location(world, 403.5, 64, -2.5));
		host.seconds(1);
		inv = open(p, rocket);
		// One more click cycles on from the pad at (410, -3) to the moon pad.
		Client.click(p, 4, ClickType.LEFT);
		inv.setItem(9, batch);
		host.seconds(26);
		assertTrue(text(inv, 4).contains(">> Pad moon 3 64 0"));
		// A pad in another world needs a ship core in that world. The rocket reports Ship Core
		// Missing, and the batch arrives two seconds after a core is placed beside the moon pad.
		assertTrue(text(inv, 4).contains("Ship Core Missing"), text(inv, 4));
		p.teleport(new Location(moon, 0.5, 64, 0.5));
		Block core = place(p, new ShipCore(null).getDeviceStack(), moon.getBlockAt(0, 64, 5));
		host.seconds(2);
		assertTrue(holds(open(p, moonPad), batch));

		open(p, core);
		// After ten clicks on slot 13 of the core's menu, the rocket reports the moon pad as too
		// far, with the figures 100.0/100.0.
		for(int i = 0; i < 10; i++) Client.click(p, 13, ClickType.LEFT);
		// inv still refers to the rocket menu opened before, so this refills its slot 9 for a
		// third launch.
		inv.setItem(9, batch);
		p.teleport(new Location(world, 403.5, 64, -2.5));
		inv = open(p, rocket);
		host.seconds(26);
		assertTrue(text(inv, 4).contains("Target is to far. 100.0/100.0"), text(inv, 4));
	}

	@Test
	void rocketNeedsOpenSkyAndCyclesBackToNone() {
		Player p = join("Roofer", 500, -3);
		Block rocket = put(p, new CargoRocket(null), 500, 0);
		put(p, new CargoPad(null), 505, 0);
		put(p, new CargoPad(null), 507, 0);
		// A stone block at y 70, six above the rocket, is enough to block the launch.
		world.getBlockAt(500, 70, 0).setType(Material.STONE);
		host.seconds(2);
		Inventory inv = open(p, rocket);
		inv.setItem(9, new ItemStack(Material.COBBLESTONE, 64));
		Client.click(p, 4, ClickType.LEFT);
		host.seconds(2);
		assertTrue(text(inv, 4).contains("Blocks Above, Need Clearance"), text(inv, 4));
		// Clicks on slot 4 go from the pad at 505 to the one at 507 and then back to None, so the
		// target list wraps through none.
		Client.click(p, 4, ClickType.LEFT);
		assertTrue(text(inv, 4).contains(">> Pad world 507 64 0"));
		Client.click(p, 4, ClickType.LEFT);
		assertTrue(text(inv, 4).contains(">> None"));
	}

	@Test
	void padsAtOnePlaceInTwoWorldsAreTwoTargets() {
		Player p = join("Twins", 700, -3);
		Block rocket = put(p, new CargoRocket(null), 700, 0);
		// The two pads share x, y and z but lie in different worlds. The rocket must list them as
		// two targets.
		put(p, new CargoPad(null), 702, 2);
		World mars = host.createWorld("mars");
		p.teleport(new Location(mars, 700.5, 64, -2.5));
		place(p, new CargoPad(null).getDeviceStack(), mars.getBlockAt(702, 64, 2));
		p.teleport(new Location(world, 700.5, 64, -2.5));
		host.seconds(2);
		Inventory inv = open(p, rocket);
		Client.click(p, 4, ClickType.LEFT);
		// The first click picks the pad in world and the second the one in mars. The assert checks
		// that the pad in world is no longer the one picked.
		Client.click(p, 4, ClickType.LEFT);
		assertTrue(text(inv, 4).contains(">> Pad mars 702 64 2") && !text(inv, 4).contains(">> Pad world"), text(inv, 4));
		Client.click(p, 4, ClickType.LEFT);
		assertTrue(text(inv, 4).contains(">> None"));
	}

	/** Output held full while both composition items reach 100 rolls, then one slot freed at a time. */
	@Test
	void particleCollectorOutputsEveryHundredRolls() {
		Player p = join("Collector", 600, -6);
		grid(p, 600, 0, 6);
		put(p, new ShipCore(null), 606, -2);
		Block collector = put(p, new ParticleCollector(null), 600, -2);
		host.seconds(2);
		Inventory inv = open(p, collector);
		// Cobblestone in slots 18 to 26 leaves the collector no free output slot.
		for(int slot = 18; slot <= 26; slot++) inv.setItem(slot, new ItemStack(Material.COBBLESTONE));
		host.seconds(5);
		assertTrue(text(inv, 13).contains("Ion Cloud"), text(inv, 13));
		assertTrue(text(inv, 13).contains("Stored Particles"));
		// After 400 seconds the counts for Redstone and Glowstone Dust both stand at 100/100 while
		// the output stays blocked.
		host.seconds(400);
		assertTrue(text(inv, 13).contains("Redstone 100/100") && text(inv, 13).contains("Glowstone Dust 100/100"), text(inv, 13));
		// Freeing slot 20 lets one item out. The other kept its 100 rolls and comes out once slot
		// 22 is freed, so the two outputs differ in type.
		inv.setItem(20, null);
		host.seconds(1);
		ItemStack first = inv.getItem(20);
		inv.setItem(22, null);
		host.seconds(1);
		ItemStack second = inv.getItem(22);
		assertNotNull(first);
		assertNotNull(second, "the second item kept its 100 rolls");
		assertNotEquals(first.getType(), second.getType());
	}
}
