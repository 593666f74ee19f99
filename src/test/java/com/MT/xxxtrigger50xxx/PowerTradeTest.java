/*
 * Checks power sold through a Vault economy from a provider to a receiver, and region pylons that
 * build grids out of WorldGuard regions. Boot starts the shared server with Vault and WorldGuard
 * and sets daytime once, so solar panels in every test produce. Each test adds its own regions and
 * devices in its own x range, and balances are read from the registered Economy provider.
 */
package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.RegionPylon;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerProvider;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerReceiver;
import com.MT.xxxtrigger50xxx.Devices.Utility.Recycler;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import net.milkbowl.vault.economy.Economy;

/** Power sold through the economy, and region grids of WorldGuard regions. */
class PowerTradeTest extends ServerTest {

	@BeforeAll
	static void boot() throws Exception {
		start("Vault", "WorldGuard");
		world.setTime(1000);
	}

	@Test
	void providerSellsPowerAndReceiverBuysStoresAndChargesBatteries() {
		Economy economy = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
		Player seller = join("Seller", 0, 3);
		Player buyer = join("Buyer", 100, 3);
		// The buyer starts with 10, so one purchase of 1 must leave 9.
		economy.depositPlayer(buyer, 10);
		put(seller, new PowerPylon(null), 0, 0);
		Block provider = put(seller, new PowerProvider(null), 2, 0);
		put(seller, new Battery2(null), -2, 0);
		// Four panels at x 4, 6, 8 and 10 charge the seller's grid for 25 seconds before any sale.
		for(int x = 4; x <= 10; x += 2) put(seller, new SolarPanel(null), x, 0);
		Block receiver = put(buyer, new PowerReceiver(null), 100, 0);
		host.seconds(25);

		open(buyer, receiver);
		// In the receiver's menu, a left click on slot 13 lists providers, slot 0 picks the
		// seller's, and a right click on 13 asks for an amount in chat.
		Client.click(buyer, 13, ClickType.LEFT);
		assertTrue(text(buyer.getOpenInventory().getTopInventory(), 0).contains("Provider - Seller"));
		Client.click(buyer, 0, ClickType.LEFT);
		Client.click(buyer, 13, ClickType.RIGHT);
		Client.chat(buyer, "1");
		host.seconds(3);
		assertEquals(9, economy.getBalance(buyer));
		String info = look(buyer, receiver, 13);
		// 1 at 0.01 per watt is 100 watts, and three seconds later the receiver must show 99 of
		// 1000.
		assertTrue(info.contains("Stored Power: 99/1000") && info.contains("Watt Price: 0.010000"), info);

		open(seller, provider);
		// A shift-click on the provider's slot 13 must pay the sale of 1 into the seller's
		// balance.
		Client.click(seller, 13, ClickType.SHIFT_LEFT);
		assertEquals(1, economy.getBalance(seller));

		Block consumer = put(buyer, new Recycler(null), 98, 0);
		host.seconds(3);
		assertFalse(look(buyer, consumer, 13).contains("Not Enough Power"));
		int stored = number(look(buyer, receiver, 13), "Stored Power");
		// The recycler draws from the receiver, so stored power falls below 99 but stays above 80
		// in three seconds.
		assertTrue(stored < 99 && stored > 80, "" + stored);

		Block battery = put(buyer, new Battery2(null), 102, 0);
		host.seconds(2);
		open(buyer, receiver);
		// Slot 15 must empty the receiver into the nearby battery, leaving the receiver at 0 and
		// the battery above 70.
		Client.click(buyer, 15, ClickType.LEFT);
		host.seconds(2);
		assertEquals(0, number(look(buyer, receiver, 13), "Stored Power"));
		assertTrue(number(look(buyer, battery, 13), "Power\n") > 70);

		open(buyer, receiver);
		// Slot 11 switches the receiver off, as its slot 11 text then shows.
		Client.click(buyer, 11, ClickType.LEFT);
		host.seconds(2);
		info = look(buyer, receiver, 11);
		assertTrue(info.contains("Enabled: false"), info);
	}

	@Test
	void receiverRefusesADepositThatIsNotAWholeNumber() {
		Economy economy = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
		Player p = join("Change", 200, 3);
		economy.depositPlayer(p, 30);
		Block receiver = put(p, new PowerReceiver(null), 200, 0);
		host.seconds(1);
		open(p, receiver);
		Client.click(p, 13, ClickType.RIGHT);
		// 2.5 must be refused: the balance stays 30 and the player gets an error message within
		// one tick.
		Client.chat(p, "2.5");
		host.tick(1);
		assertEquals(30, economy.getBalance(p));
		assertTrue(p.getMessages().stream().anyMatch(m -> m.contains("Only numbers can be entered here.")));
	}

	@Test
	void regionPylonPowersItsRegionWherePylonGridsAreMissing() {
		// The region spans x 300 to 400 and z -50 to 50 at full height, with no owner.
		WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world))
				.addRegion(new ProtectedCuboidRegion("base", BlockVector3.at(300, -64, -50), BlockVector3.at(400, 320, 50)));
		Player p = join("Region", 350, 3);
		put(p, new RegionPylon(null), 310, 0);
		put(p, new SolarPanel(null), 350, 0);
		Block onRegion = put(p, new Recycler(null), 352, 0);
		put(p, new PowerPylon(null), 390, 0);
		Block onPylon = put(p, new Recycler(null), 392, 0);
		host.seconds(5);
		String info = look(p, onRegion, 13);
		// The region pylon ties the panel and the recycler at 352 together (3 connections). The
		// recycler at 392, next to a plain pylon with no generator, gets 2 and no power.
		assertTrue(info.contains("Grid Connections: 3") && !info.contains("Not Enough Power"), info);
		info = look(p, onPylon, 13);
		assertTrue(info.contains("Grid Connections: 2") && info.contains("Not Enough Power"), info);
	}

	@Test
	void devicesTakeTheDeepestRegionPylonPlacedAndLeaveABrokenOne() {
		RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
		ProtectedCuboidRegion yard = new ProtectedCuboidRegion("yard", BlockVector3.at(500, -64, -50), BlockVector3.at(600, 320, 50));
		ProtectedCuboidRegion shed = new ProtectedCuboidRegion("shed", BlockVector3.at(540, -64, -10), BlockVector3.at(560, 320, 10));
		// shed lies inside yard as its child, so a pylon placed in shed takes over the recycler,
		// which has no generator inside shed.
		shed.setParent(yard);
		regions.addRegion(yard);
		regions.addRegion(shed);
		Player p = join("Yard", 550, 3);
		Block yardPylon = put(p, new RegionPylon(null), 510, 0);
		put(p, new SolarPanel(null), 520, 0);
		put(p, new SolarPanel(null), 522, 0);
		Block recycler = put(p, new Recycler(null), 550, 0);
		host.seconds(5);
		assertFalse(look(p, recycler, 13).contains("Not Enough Power"));
		Block shedPylon = put(p, new RegionPylon(null), 545, 0);
		host.seconds(3);
		String info = look(p, recycler, 13);
		assertTrue(info.contains("Grid Connections: 2") && info.contains("Not Enough Power"), info);
		// Breaking the shed pylon returns the recycler to the yard grid, and breaking the yard
		// pylon then leaves it with no grid.
		host.breakBlock(p, shedPylon);
		host.seconds(3);
		assertFalse(look(p, recycler, 13).contains("Not Enough Power"));
		host.breakBlock(p, yardPylon);
		host.seconds(3);
		assertTrue(look(p, recycler, 13).contains("Grid Connected: false"));
	}
}
