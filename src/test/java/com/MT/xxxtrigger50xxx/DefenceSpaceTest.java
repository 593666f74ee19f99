package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.bukkit.host.Host;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.Defense.LaserTurret;
import com.MT.xxxtrigger50xxx.Devices.Defense.TurretController;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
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
		File dir = Files.createTempDirectory("server").toFile();
		host = Host.boot(dir);
		world = host.world();
		File config = new File(dir, "plugins/MTDevices/config.yml");
		config.getParentFile().mkdirs();
		String text = new String(DefenceSpaceTest.class.getResourceAsStream("/config.yml").readAllBytes());
		Files.writeString(config.toPath(), text.replace("Resource Zones:\n", "Resource Zones:\n  oil:\n    X: 400\n    Z: 0\n    Size: 8\n    Resource: OIL\n"));
		host.enable();
	}

	/** By day, a pylon at (x, z) and solar panels in a row 3 blocks south of it, 2 power a second each. */
	static void grid(Player p, int x, int z, int panels) {
		world.setTime(0);
		place(p, new PowerPylon(null).getDeviceStack(), x, 64, z);
		for(int i = 0; i < panels; i++) place(p, new SolarPanel(null).getDeviceStack(), x + i, 64, z + 3);
	}

	static Block placeIn(Player p, ItemStack stack, World w, int x, int z) {
		p.getInventory().setItemInMainHand(stack);
		host.place(p, w.getBlockAt(x, 63, z), BlockFace.UP);
		return w.getBlockAt(x, 64, z);
	}

	static LivingEntity zombie(double x, double z) {
		return (LivingEntity) world.spawnEntity(new Location(world, x, 64, z), EntityType.ZOMBIE);
	}

	@Test
	void laserTurretShootsMobsInRangeAndSight() {
		Player p = join("Gunner", 0, -6);
		Player passer = join("Passer", 3, -5);
		grid(p, 0, 0, 12);
		place(p, new LaserTurret(null).getDeviceStack(), 0, 64, -2);
		for(int z = -4; z <= 0; z++) world.getBlockAt(-3, 64, z).setType(Material.STONE);
		host.seconds(3);
		LivingEntity inSight = zombie(5.5, -1.5), walled = zombie(-5.5, -1.5), far = zombie(18.5, -1.5);
		host.seconds(1);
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
		Player p = join("Weak", 100, -6);
		grid(p, 100, 0, 2);
		Block turret = place(p, new LaserTurret(null).getDeviceStack(), 100, 64, -2);
		LivingEntity target = zombie(105.5, -1.5);
		Inventory inv = open(p, turret);
		host.seconds(5);
		assertEquals(20, target.getHealth());
		assertTrue(text(inv, 13).contains("Not enough power to shoot."), text(inv, 13));
	}

	/** Links the turret to the controller by clicking its slot 16, then the turret. */
	static void link(Player owner, Block controller, Block turret) {
		open(owner, controller);
		Client.click(owner, 16, ClickType.LEFT);
		host.rightClick(owner, turret);
		host.seconds(1);
	}

	@Test
	void turretControllerPeacekeeperAndPvpModes() {
		Player owner = join("Warden", 200, -6);
		grid(owner, 200, 0, 12);
		Block turret = place(owner, new LaserTurret(null).getDeviceStack(), 200, 64, -2);
		Block controller = place(owner, new TurretController(null).getDeviceStack(), 197, 64, -2);
		host.seconds(2);
		link(owner, controller, turret);
		Inventory inv = open(owner, controller);
		Client.click(owner, 10, ClickType.LEFT);
		assertTrue(text(inv, 10).contains("Peacekeeper Mode"));

		Player ann = join("Ann", 205, -2), ben = join("Ben", 205, -4);
		host.seconds(3);
		assertEquals(20, ann.getHealth());
		Client.attack(ann, ben, 1);
		host.seconds(3);
		assertTrue(ann.isDead(), "the attacker is combat-tagged and shot");
		assertEquals(19, ben.getHealth());

		inv = open(owner, controller);
		Client.click(owner, 10, ClickType.LEFT);
		assertTrue(text(inv, 10).contains("PVP Mode"));
		Client.click(owner, 12, ClickType.LEFT);
		Client.chat(owner, "Ben");
		host.tick(2);
		Player cal = join("Cal", 203, -4);
		host.seconds(4);
		assertTrue(text(open(owner, controller), 12).contains("- Ben"));
		assertTrue(cal.isDead());
		assertEquals(19, ben.getHealth(), "excluded by the list");
		assertEquals(20, owner.getHealth(), "the placer is never a target");
	}

	@Test
	void includeListAndExpiredCombatTags() {
		Player owner = join("Keeper", 300, -6);
		grid(owner, 300, 0, 12);
		Block turret = place(owner, new LaserTurret(null).getDeviceStack(), 300, 64, -2);
		Block controller = place(owner, new TurretController(null).getDeviceStack(), 297, 64, -2);
		host.seconds(2);
		link(owner, controller, turret);
		open(owner, controller);
		Client.click(owner, 10, ClickType.LEFT);
		Player dee = join("Dee", 330, -2), eve = join("Eve", 330, -4);
		Client.attack(dee, eve, 1);
		host.seconds(31);
		dee.teleport(new Location(world, 305.5, 64, -1.5));
		host.seconds(3);
		assertEquals(20, dee.getHealth(), "the combat tag has run out");

		Inventory inv = open(owner, controller);
		Client.click(owner, 10, ClickType.LEFT);
		Client.click(owner, 12, ClickType.SHIFT_LEFT);
		assertTrue(text(inv, 12).contains("Include"));
		Client.click(owner, 12, ClickType.LEFT);
		Client.chat(owner, "Dee");
		eve.teleport(new Location(world, 305.5, 64, -3.5));
		host.seconds(4);
		assertTrue(dee.isDead());
		assertEquals(19, eve.getHealth(), "not in the include list");
	}

	static boolean holds(Inventory inv, ItemStack stack) {
		for(int i = 9; i <= 26; i++) if(stack.equals(inv.getItem(i))) return true;
		return false;
	}

	@Test
	void cargoRocketSendsBatchesToPickedPads() {
		Player p = join("Pilot", 403, -3);
		for(int x = 397; x <= 399; x++) for(int z = -1; z <= 1; z++) world.getBlockAt(x, 64, z).setType(Material.WATER);
		grid(p, 402, 4, 14);
		place(p, new Pump(null).getDeviceStack(), 400, 64, 0);
		place(p, new DeepDrill(null).getDeviceStack(), 401, 64, 0);
		Block refinery = place(p, new OilRefinery(null).getDeviceStack(), 402, 64, 0);
		Block rocket = place(p, new CargoRocket(null).getDeviceStack(), 403, 64, 0);
		Block pad = place(p, new CargoPad(null).getDeviceStack(), 410, 64, -3);
		host.seconds(2);
		open(p, refinery);
		Client.click(p, 13, ClickType.LEFT);
		Client.click(p, 1, ClickType.LEFT);
		ItemStack batch = new ItemStack(Material.COBBLESTONE, 64);
		Inventory inv = open(p, rocket);
		inv.setItem(9, batch);
		Client.click(p, 4, ClickType.LEFT);
		host.seconds(2);
		assertTrue(text(inv, 4).contains(">> Pad 410 64 -3"), text(inv, 4));
		assertTrue(text(inv, 4).contains("Need at least 500 petrol!"));
		host.seconds(30);
		assertNull(inv.getItem(9));
		assertTrue(holds(open(p, pad), batch));

		World moon = host.createWorld("moon");
		p.teleport(new Location(moon, 0.5, 64, 0.5));
		Block moonPad = placeIn(p, new CargoPad(null).getDeviceStack(), moon, 3, 0);
		p.teleport(new Location(world, 403.5, 64, -2.5));
		host.seconds(1);
		inv = open(p, rocket);
		Client.click(p, 4, ClickType.LEFT);
		inv.setItem(9, batch);
		host.seconds(26);
		assertTrue(text(inv, 4).contains(">> Pad 3 64 0"));
		assertTrue(text(inv, 4).contains("Ship Core Missing"), text(inv, 4));
		p.teleport(new Location(moon, 0.5, 64, 0.5));
		Block core = placeIn(p, new ShipCore(null).getDeviceStack(), moon, 0, 5);
		host.seconds(2);
		assertTrue(holds(open(p, moonPad), batch));

		open(p, core);
		for(int i = 0; i < 10; i++) Client.click(p, 13, ClickType.LEFT);
		inv.setItem(9, batch);
		p.teleport(new Location(world, 403.5, 64, -2.5));
		inv = open(p, rocket);
		host.seconds(26);
		assertTrue(text(inv, 4).contains("Target is to far. 100.0/100.0"), text(inv, 4));
	}

	@Test
	void rocketNeedsOpenSkyAndCyclesBackToNone() {
		Player p = join("Roofer", 500, -3);
		Block rocket = place(p, new CargoRocket(null).getDeviceStack(), 500, 64, 0);
		place(p, new CargoPad(null).getDeviceStack(), 505, 64, 0);
		place(p, new CargoPad(null).getDeviceStack(), 507, 64, 0);
		world.getBlockAt(500, 70, 0).setType(Material.STONE);
		host.seconds(2);
		Inventory inv = open(p, rocket);
		inv.setItem(9, new ItemStack(Material.COBBLESTONE, 64));
		Client.click(p, 4, ClickType.LEFT);
		host.seconds(2);
		assertTrue(text(inv, 4).contains("Blocks Above, Need Clearance"), text(inv, 4));
		Client.click(p, 4, ClickType.LEFT);
		assertTrue(text(inv, 4).contains(">> Pad 507 64 0"));
		Client.click(p, 4, ClickType.LEFT);
		assertTrue(text(inv, 4).contains(">> None"));
	}

	/** Output held full while both composition items reach 100 rolls, then one slot freed at a time. */
	@Test
	void particleCollectorOutputsEveryHundredRolls() {
		Player p = join("Collector", 600, -6);
		grid(p, 600, 0, 6);
		place(p, new ShipCore(null).getDeviceStack(), 606, 64, -2);
		Block collector = place(p, new ParticleCollector(null).getDeviceStack(), 600, 64, -2);
		host.seconds(2);
		Inventory inv = open(p, collector);
		for(int slot = 18; slot <= 26; slot++) inv.setItem(slot, new ItemStack(Material.COBBLESTONE));
		host.seconds(5);
		assertTrue(text(inv, 13).contains("Ion Cloud"), text(inv, 13));
		assertTrue(text(inv, 13).contains("Stored Particles"));
		host.seconds(400);
		assertTrue(text(inv, 13).contains("Redstone 100/100") && text(inv, 13).contains("Glowstone Dust 100/100"), text(inv, 13));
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
