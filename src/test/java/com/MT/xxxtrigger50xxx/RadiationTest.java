/*
 * Exercises the plug-in's radiation on a booted server with WorldGuard, reading results the way a
 * player would: Geiger counter chat messages, the radiation boss bar, entities, drops and device
 * windows. `boot` builds the shared item stacks once, and each test then uses `reactor` and
 * usually `meltdown` to make a source. Each test works around its own x offset, 2000 blocks from
 * the next, so sources, fireballs and drops from one test stay out of another's readings.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Animals;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Generators.NuclearReactor;
import com.MT.xxxtrigger50xxx.Devices.Utility.ChunkLoader;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

/** Radiation sources from reactors, what players and mobs take from them, Geiger counters, flares, rad crops and meltdowns. */
class RadiationTest extends ServerTest {
	/**
	 * Prototypes built once in boot; every placement or feed takes a clone, so these shared stacks
	 * stay as built.
	 */
	static ItemStack reactor, loader, fuel;
	/**
	 * Ordered helmet, chestplate, leggings, boots; the exposure test equips them by index in that
	 * order.
	 */
	static ItemStack[] hazmat;

	/** Reactors here melt down 100 dry actions after their fuel was loaded without water; power is free. */
	@BeforeAll
	static void boot() throws Exception {
		// Each replace only takes effect if the default config holds that exact text. WorldGuard
		// is enabled so the "radiation" flag can be looked up in its registry for the shelter
		// region.
		start(config -> config.replace("Use Power System: true", "Use Power System: false").replace("Meltdown Time: 3600", "Meltdown Time: 160"), "WorldGuard");
		// A device built with null serves here only for its item stack.
		reactor = new NuclearReactor(null).getDeviceStack();
		loader = new ChunkLoader(null).getDeviceStack();
		fuel = MineItems.getIndustrialItem("Uranium Fuel Cell");
		hazmat = new ItemStack[] {MineItems.getIndustrialItem("Hazmat Helmet"), MineItems.getIndustrialItem("Hazmat Chestplate"),
				MineItems.getIndustrialItem("Hazmat Leggings"), MineItems.getIndustrialItem("Hazmat Boots")};
	}

	/** The player places a reactor at (x, 64, z) and puts a fuel cell in; it has no water. */
	static Block reactor(Player p, int x, int z) {
		Block r = place(p, reactor.clone(), x, 64, z);
		// feed clicks the fuel cell into the reactor's first input slot and closes the window
		// again.
		feed(p, r, fuel.clone());
		return r;
	}

	/**
	 * Advances the server one second at a time for up to 200 seconds, stopping as soon as the
	 * reactor's block is no longer a beacon; a reactor still standing by then fails the assertion.
	 */
	static void meltdown(Block r) {
		for(int s = 0; s < 200 && r.getType() == Material.BEACON; s++) host.seconds(1);
		assertEquals(Material.AIR, r.getType());
	}

	static double reading(String message) {
		// The greedy match keeps only the number between "having " and " radiation", so
		// "...highest source having 12.5 radiation" gives 12.5; a message without that phrase,
		// such as "No radiation detected." or "", is left whole and parseDouble throws.
		return Double.parseDouble(message.replaceAll(".*having ([0-9.]+) radiation.*", "$1"));
	}

	/**
	 * Null means the player currently has no radiation bar, which the tests read as carrying no
	 * rads.
	 */
	static BossBar bar(Player p) {
		List<BossBar> bars = Bukkit.getServer().getBossBars(p);
		return bars.isEmpty() ? null : bars.get(0);
	}

	/** The change per second the radiation bar shows. */
	static double change(Player p) {
		// The colour-stripped title must hold a signed rate such as "+12.5/s" or "-40/s"; calling
		// this with no bar throws, since bar(p) is null then.
		Matcher m = Pattern.compile("([+-][0-9.]+)/s").matcher(ChatColor.stripColor(bar(p).getTitle()));
		assertTrue(m.find(), bar(p).getTitle());
		return Double.parseDouble(m.group(1));
	}

	static long fireballsNear(Block b) {
		return world.getEntitiesByClass(Fireball.class).stream().filter(f -> f.getLocation().distance(b.getLocation()) < 150).count();
	}

	@Test
	void reactorRunningDryGrowsASourceThatIsShieldedDecaysAndComesBackAfterRestart() {
		// The reactor goes at (3, 0): West stands 6 blocks off in the open, East 5 blocks off,
		// North 6 and South 5.
		Player w = join("DryWest", -3, 0), e = join("DryEast", 8, 0), n = join("DryNorth", 3, -6), s = join("DrySouth", 3, 5);
		// Concrete lies between the reactor and East, iron between it and North, water between it
		// and South.
		world.getBlockAt(6, 64, 0).setType(Material.WHITE_CONCRETE);
		world.getBlockAt(3, 64, -3).setType(Material.IRON_BLOCK);
		world.getBlockAt(3, 64, 3).setType(Material.WATER);
		Block r = reactor(w, 3, 0);
		// Two readings 6 seconds apart must both be positive with the second larger, so the dry
		// reactor's source keeps growing.
		host.seconds(78);
		double first = reading(geiger(w));
		host.seconds(6);
		double grown = reading(geiger(w));
		assertTrue(first > 0 && grown > first, first + " -> " + grown);
		// The same distance from the source, behind concrete, iron, water and open air.
		double concrete = reading(geiger(e)), iron = reading(geiger(n)), water = reading(geiger(s));
		assertTrue(concrete > 0 && concrete < iron && iron < water && water < grown, concrete + " " + iron + " " + water + " " + grown);

		// Breaking the reactor leaves its source behind to decay.
		assertTrue(host.breakBlock(w, r));
		w.teleport(new Location(world, -300.5, 64, 0.5)); // out of the source while it decays, so no radiation death clears the bar
		host.seconds(300);
		w.teleport(new Location(world, -2.5, 64, 0.5));
		// Once West is back beside the source, waits up to 30 seconds for the bar to come back.
		for(int t = 0; t < 30 && bar(w) == null; t++) host.seconds(1);
		String decayed = geiger(w);
		assertTrue(decayed.startsWith("Detected 1 radiation sources") && reading(decayed) < grown, decayed);
		assertNotNull(bar(w));
		// The Geiger message must be identical after the restart, so the source and its strength
		// persist across it.
		host.restart();
		assertNull(bar(w)); // the stopped plug-in's bar is gone
		assertEquals(decayed, geiger(w));
	}

	@Test
	void playersTakeRadsNearASourceLessInHazmatAndLoseThemOutsideInWaterByEatingAndByDeath() {
		// The operator sets up from 150 blocks away, out of the source's reach.
		Player op = join("ExposureOp", 2003, 150);
		Block r = reactor(op, 2003, 0);
		meltdown(r);
		Player a = join("Exposed", 2000, 0), c = join("Sheltered", 2000, -2);
		// The cuboid spans x 1999 to 2001 and z -3 to -1, so Sheltered at (2000, -2) is inside
		// with radiation denied, while Exposed at (2000, 0) is outside.
		ProtectedCuboidRegion shelter = new ProtectedCuboidRegion("shelter", BlockVector3.at(1999, 60, -3), BlockVector3.at(2001, 70, -1));
		shelter.setFlag((StateFlag) WorldGuard.getInstance().getFlagRegistry().get("radiation"), StateFlag.State.DENY);
		WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world)).addRegion(shelter);
		host.seconds(1);
		double bare = change(a);
		EntityEquipment suit = a.getEquipment();
		suit.setHelmet(hazmat[0]);
		suit.setChestplate(hazmat[1]);
		suit.setLeggings(hazmat[2]);
		suit.setBoots(hazmat[3]);
		host.seconds(1);
		double suited = change(a);
		assertTrue(suited > 0 && suited < bare, bare + " / " + suited);
		suit.setBoots(new ItemStack(Material.LEATHER_BOOTS)); // no longer a full suit
		host.seconds(1);
		// With only three hazmat pieces on, the rate returns to the bare value within 0.5.
		assertEquals(bare, change(a), 0.5);
		assertNull(bar(c));

		// 1500 blocks away there is no source, so each following rate is pure loss: -40 in the
		// open, -120 standing in water, -220 after dried kelp and -620 after cod.
		a.teleport(new Location(world, 2003.5, 64, 1500.5));
		host.seconds(1);
		assertEquals(-40, change(a));
		a.getLocation().getBlock().setType(Material.WATER);
		host.seconds(1);
		assertEquals(-120, change(a));
		a.getInventory().setItemInMainHand(new ItemStack(Material.DRIED_KELP));
		Client.consume(a);
		host.seconds(1);
		assertEquals(-220, change(a));
		a.getInventory().setItemInMainHand(new ItemStack(Material.COD));
		Client.consume(a);
		host.seconds(1);
		assertEquals(-620, change(a));
		Player b = join("Bathed", 2000, 0);
		host.seconds(1);
		b.teleport(new Location(world, 2006.5, 64, 1500.5));
		// Bathed picks up rads for one second, then waits away from the source until the bar falls
		// below 0.012, at most 60 seconds.
		for(int s = 0; s < 60 && bar(b).getProgress() >= 0.012; s++) host.seconds(1);
		b.teleport(a.getLocation());
		host.seconds(1);
		assertNull(bar(b)); // from under 120 rads to none in water

		// Doomed stands one block from the exposure spot; its experience is set to 0.5 so the
		// death penalty shows below.
		Player d = join("Doomed", 2000, 1);
		d.setExp(0.5f);
		// Waits up to 2000 seconds for a radiation death; the bar must be at least half full at
		// that moment.
		for(int s = 0; s < 2000 && !d.isDead(); s++) host.seconds(1);
		assertTrue(d.isDead() && bar(d).getProgress() >= 0.5);
		host.seconds(1);
		// One second after dying the bar has dropped below 0.2 but is still shown.
		assertTrue(bar(d).getProgress() < 0.2, bar(d).getTitle());
		// Waits until both the food level and the experience have dropped, checking that dying
		// leaves both penalties.
		for(int s = 0; s < 2000 && (d.getFoodLevel() == 20 || d.getExp() == 0.5f); s++) host.seconds(1);
		assertTrue(d.getFoodLevel() < 20 && d.getExp() < 0.5f);
	}

	@Test
	void geigerCounterTellsTheSourcesWithin50BlocksAndShowsThemGlowingForAWhile() {
		// Geiger and Bystander stand right beside the reactor; Faraway is 60 blocks off, beyond
		// the counter's 50-block range.
		Player near = join("Geiger", 4004, 1), other = join("Bystander", 4004, 2), far = join("Faraway", 4003, 60);
		Block r = reactor(near, 4003, 0);
		host.seconds(40);
		String heard = geiger(near);
		assertTrue(heard.startsWith("Detected 1 radiation sources. With the highest source having ") && reading(heard) > 0, heard);
		// The glow is a block display within 0.5 blocks of the reactor block's corner location.
		BlockDisplay glow = world.getEntitiesByClass(BlockDisplay.class).stream().filter(d -> d.getLocation().distance(r.getLocation()) < 0.5).findFirst().get();
		assertTrue(glow.isGlowing() && near.canSee(glow) && !other.canSee(glow));
		// A second use right away gives no message at all.
		assertEquals("", geiger(near));
		assertEquals("No radiation detected.", geiger(far));
		// After 6 more seconds the glow is gone and the counter answers again.
		host.seconds(6);
		assertTrue(glow.isDead());
		assertTrue(geiger(near).startsWith("Detected 1"));
	}

	@Test
	void flaresOfAStrongSourceGiveNearbyDevicesRadiationFailures() {
		Player op = join("FlareOp", 6003, 150);
		Block r = reactor(op, 6003, 0);
		// Three chunk loaders stand 2 blocks from the reactor, on its west, east and south sides.
		Block[] devices = {place(op, loader.clone(), 6001, 64, 0), place(op, loader.clone(), 6005, 64, 0), place(op, loader.clone(), 6003, 64, 2)};
		meltdown(r);
		boolean failed = false;
		// For up to 700 seconds, each device's window is reopened and redrawn every second; any
		// one device reporting a failure once is enough.
		for(int s = 0; s < 700 && !failed; s++) {
			host.seconds(1);
			for(Block d : devices) {
				open(op, d);
				Client.click(op, 13, ClickType.RIGHT); // the chunk loader's radius button redraws its window
				failed |= text(op.getOpenInventory().getTopInventory(), 13).contains("Radiation Failure");
			}
			Client.close(op);
		}
		assertTrue(failed);
	}

	@Test
	void mobsMutateInRadiationAndCropsGrowingThereBecomeRadCrops() {
		Player op = join("FarmOp", 8003, 150);
		Block r = reactor(op, 8003, 0);
		meltdown(r);
		Location at = new Location(world, 8001.5, 64, 0.5);
		List<LivingEntity> animals = new ArrayList<>();
		// Eight each of chicken, sheep and cow, giving 24 animals, spawn 2 blocks from the melted
		// reactor.
		for(int i = 0; i < 8; i++) {
			for(EntityType type : List.of(EntityType.CHICKEN, EntityType.SHEEP, EntityType.COW)) animals.add((LivingEntity) world.spawnEntity(at, type));
		}
		// A zombie spawned in the radiation has 40 health.
		assertEquals(40, ((LivingEntity) world.spawnEntity(at, EntityType.ZOMBIE)).getHealth());
		List<Chicken> chickens = new ArrayList<>();
		for(LivingEntity animal : animals) {
			if(animal.isDead()) continue; // became a mooshroom or a cave spider
			if(animal instanceof Chicken chicken) {
				// Each surviving chicken lays quartz and is kept for breeding.
				assertEquals(Material.QUARTZ, chicken.layEgg().getItemStack().getType());
				chickens.add(chicken);
			}else if(animal instanceof Sheep sheep) {
				op.getInventory().setItemInMainHand(new ItemStack(Material.SHEARS));
				assertTrue(Client.shear(op, sheep));
				// The shears must still be in hand after shearing.
				assertEquals(Material.SHEARS, op.getInventory().getItemInMainHand().getType());
			}else {
				Client.attack(op, animal, 100);
			}
		}
		List<Material> loot = itemsNear(at).stream().map(ItemStack::getType).toList();
		// The drops collected near the spawn point must include amethyst shards and spider eyes,
		// and must include no leather and no white wool.
		assertTrue(loot.contains(Material.AMETHYST_SHARD) && !loot.contains(Material.LEATHER), loot.toString());
		assertTrue(loot.contains(Material.SPIDER_EYE) && !loot.contains(Material.WHITE_WOOL), loot.toString());
		// Bred away from the radiation, so only the parents can pass the mutation on.
		Location away = new Location(world, 8003.5, 64, 300.5);
		chickens.get(0).teleport(away);
		chickens.get(1).teleport(away);
		boolean passedOn = false;
		// Up to 20 breeding attempts; one child laying quartz proves the parents passed the
		// mutation on.
		for(int i = 0; i < 20 && !passedOn; i++) {
			Animals child = Client.breed(op, chickens.get(0), chickens.get(1));
			passedOn = ((Chicken) child).layEgg().getItemStack().getType() == Material.QUARTZ;
		}
		assertTrue(passedOn);
		host.seconds(4);
		assertTrue(chickens.get(0).isDead()); // mutants wither out of radiation

		world.getBlockAt(8005, 63, 0).setType(Material.FARMLAND);
		Block crop = place(op, new ItemStack(Material.WHEAT_SEEDS), 8005, 64, 0);
		// Grows the wheat to age 7 for at most 20000 seconds beside the source.
		for(int s = 0; s < 20000 && ((Ageable) crop.getBlockData()).getAge() < 7; s++) host.seconds(1);
		assertTrue(host.breakBlock(op, crop));
		ItemStack wheat = null, seeds = null;
		for(ItemStack stack : itemsNear(crop.getLocation())) {
			if(stack.getType() == Material.WHEAT) wheat = stack;
			if(stack.getType() == Material.WHEAT_SEEDS) seeds = stack;
		}
		assertEquals("Rad Wheat", ChatColor.stripColor(wheat.getItemMeta().getDisplayName()));
		// The harvest must give exactly 3 Rad Wheat and 6 Rad Wheat Seeds.
		assertEquals(3, wheat.getAmount());
		assertEquals("Rad Wheat Seeds", ChatColor.stripColor(seeds.getItemMeta().getDisplayName()));
		assertEquals(6, seeds.getAmount());
		// Rad crops planted out of radiation die as they grow, also after a restart.
		op.teleport(new Location(world, 8003.5, 64, 3000.5));
		world.getBlockAt(8005, 63, 3000).setType(Material.FARMLAND);
		// The dropped rad seeds stack itself is planted 3000 blocks away from any source.
		Block radCrop = place(op, seeds, 8005, 64, 3000);
		assertEquals(Material.WHEAT, radCrop.getType());
		// Restarting before the crop dies checks that the crop is still tracked after a restart.
		host.restart();
		for(int s = 0; s < 20000 && radCrop.getType() == Material.WHEAT; s++) host.seconds(1);
		assertEquals(Material.AIR, radCrop.getType());
	}

	@Test
	void meltdownCloudRunsItsCourseAndItsShockwaveHurtsWhatItReaches() {
		Player op = join("CloudOp", 10003, 150);
		Block r = reactor(op, 10003, 0);
		List<LivingEntity> cows = new ArrayList<>();
		// Cows stand 10 through 40 blocks east of the reactor, 31 of them, and a single cow stands
		// 300 blocks off as a control.
		for(int d = 10; d <= 40; d++) cows.add((LivingEntity) world.spawnEntity(new Location(world, 10003.5 + d, 64, 0.5), EntityType.COW));
		LivingEntity beyond = (LivingEntity) world.spawnEntity(new Location(world, 10003.5, 64, 300.5), EntityType.COW);
		meltdown(r);
		host.seconds(5);
		// Fireballs must be present near the reactor 5 seconds after the meltdown and all gone 60
		// seconds later.
		assertTrue(fireballsNear(r) > 0);
		host.seconds(60);
		assertEquals(0, fireballsNear(r));
		assertTrue(cows.stream().allMatch(cow -> cow.isDead() || cow.getHealth() < 10));
		// The far cow keeps 10 health, a cow's full health.
		assertEquals(10, beyond.getHealth());
	}

	@Test
	void sourcesAbove100SpreadToNewSources() {
		// The operator stands 40 blocks off, inside the Geiger counter's range.
		Player op = join("SpreadOp", 12003, 40);
		Block r = reactor(op, 12003, 0);
		meltdown(r);
		String heard = "";
		// Reads the counter every 6 seconds, past the gap before it answers again, for up to 600
		// seconds; the pattern accepts a single digit from 2 to 9 or any number of two or more
		// digits.
		for(int s = 0; s < 600 && !heard.matches("Detected ([2-9]|\\d\\d+) .*"); s += 6) {
			host.seconds(6);
			heard = geiger(op);
		}
		assertTrue(heard.matches("Detected ([2-9]|\\d\\d+) .*"), heard);
	}
}
