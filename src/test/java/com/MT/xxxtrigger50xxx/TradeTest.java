package com.MT.xxxtrigger50xxx;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.host.Client;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Utility.Exporter;
import com.MT.xxxtrigger50xxx.Devices.Utility.Importer;

/** Importers buying from the exporters of other players through the economy (Vault). */
class TradeTest extends ServerTest {

	@BeforeAll
	static void boot() throws Exception {
		start("Vault");
		// Daytime, so the importers' solar grids give power.
		world.setTime(1000);
	}

	/** Clicks the slot of the device's view, then types the answer the click asked for. */
	static void type(Player p, Block device, int slot, ClickType click, String answer) {
		open(p, device);
		Client.click(p, slot, click);
		Client.chat(p, answer);
		// One tick for the chat answer to be handled before the window closes.
		host.tick(1);
		Client.close(p);
	}

	/** An exporter of the seller at (x, 64, z) selling that item at the price. */
	static Block exporter(Player seller, int x, int z, Material item, String price) {
		Block b = put(seller, new Exporter(null), x, z);
		host.seconds(1);
		// Slot 27 holds the exporter's stock, 10 of the item.
		open(seller, b).setItem(27, new ItemStack(item, 10));
		type(seller, b, 11, ClickType.LEFT, price);
		return b;
	}

	/** A powered importer of the buyer at (x, 64, z) with the funds and buy price, not yet told what to buy. */
	static Block importer(Player buyer, int x, int z, String funds, String price) {
		// The pylon is 3 blocks south of the importer, with 4 panels.
		grid(buyer, x, z + 3, 4);
		Block b = put(buyer, new Importer(null), x, z);
		host.seconds(1);
		// Slot 13 right-clicked asks for a deposit to the funds, and slot 11 left-clicked asks for
		// the buy price.
		type(buyer, b, 13, ClickType.RIGHT, funds);
		type(buyer, b, 11, ClickType.LEFT, price);
		return b;
	}

	/** The buyer puts one of the item in the importer's slot 15. */
	static void buy(Player buyer, Block importer, Material item) {
		open(buyer, importer);
		buyer.setItemOnCursor(new ItemStack(item));
		Client.click(buyer, 15, ClickType.LEFT);
		Client.close(buyer);
	}

	/** What the importer's output slots hold of that item. */
	static int bought(Inventory inv, Material item) {
		int n = 0;
		// Output slots are 27 to 53 inclusive.
		for(int slot = 27; slot <= 53; slot++) {
			ItemStack s = inv.getItem(slot);
			if(s != null && s.getType() == item) n += s.getAmount();
		}
		return n;
	}

	@Test
	void importerBuysTwoAnActionWithinPriceAndFundsPayingExporterAndTax() {
		Player seller = join("Seller", 0, 0);
		Player buyer = join("Buyer", 1000, 0);
		MineMain.getEconomy().depositPlayer(buyer, 100);
		Block exp = exporter(seller, 0, 0, Material.DIAMOND, "10");
		Block imp = importer(buyer, 1000, 0, "50", "12");
		// 50 of the 100 deposited went into the importer's funds.
		assertEquals(50, MineMain.getEconomy().getBalance(buyer));
		// An answer that is not a number is asked again, for the deposit and the price alike.
		for(String answer : new String[] {"ten", "1.2.3"}) {
			open(buyer, imp);
			Client.click(buyer, answer.equals("ten") ? 13 : 11, answer.equals("ten") ? ClickType.RIGHT : ClickType.LEFT);
			Client.chat(buyer, answer);
			// The warning is second to last because a new prompt follows it.
			assertTrue(buyer.getMessages().get(buyer.getMessages().size() - 2).contains("Only numbers can be entered here."));
			// A deposit of 0 leaves the funds at 50, and a price of 12 keeps the earlier one.
			Client.chat(buyer, answer.equals("ten") ? "0" : "12");
			host.tick(1);
			assertTrue(text(buyer.getOpenInventory().getTopInventory(), 13).contains("Funds: 50"));
		}
		Client.close(buyer);
		buy(buyer, imp, Material.DIAMOND);

		host.seconds(1);
		assertEquals(2, bought(open(buyer, imp), Material.DIAMOND));
		host.seconds(4);
		// 10 plus 3% tax a diamond (2% and 1% for 1000 blocks): 50 buys four, and 8.8 is left.
		assertEquals(4, bought(open(buyer, imp), Material.DIAMOND));
		assertTrue(text(open(buyer, imp), 13).contains("Funds: 8.8"), text(buyer.getOpenInventory().getTopInventory(), 13));
		// 10 in stock minus the 4 sold.
		assertEquals(6, open(seller, exp).getItem(27).getAmount());

		Client.click(seller, 13, ClickType.LEFT);
		// The seller gets 4 × 10 = 40; the tax does not reach them.
		assertEquals(40, MineMain.getEconomy().getBalance(seller));
		open(buyer, imp);
		Client.click(buyer, 13, ClickType.LEFT);
		// 50 left in the account plus the 8.8 withdrawn. The delta absorbs floating-point error.
		assertEquals(58.8, MineMain.getEconomy().getBalance(buyer), 1e-9);
	}

	@Test
	void importerStopsWhenItsLastSlotFillsAndSkipsItsOwnersAndDearExporters() {
		Player seller = join("Trader", 100, 0);
		Player buyer = join("Hoarder", 140, 0);
		MineMain.getEconomy().depositPlayer(buyer, 100);
		Block dear = exporter(seller, 100, 0, Material.EMERALD, "13");
		// The cheapest exporter, but owned by the buyer, so it must be skipped.
		Block own = exporter(buyer, 103, 0, Material.EMERALD, "1");
		Block fair = exporter(seller, 106, 0, Material.EMERALD, "10");
		Block imp = importer(buyer, 140, 0, "50", "12");
		Inventory inv = open(buyer, imp);
		// Fills slots 27 to 52, leaving only slot 53 free.
		for(int slot = 27; slot < 53; slot++) inv.setItem(slot, new ItemStack(Material.DIRT));
		Client.close(buyer);
		buy(buyer, imp, Material.EMERALD);
		host.seconds(3);

		assertEquals(1, bought(open(buyer, imp), Material.EMERALD));
		String info = look(buyer, imp, 13);
		// One emerald at 10.2 (10 plus 2%) leaves 50 − 10.2 = 39.8.
		assertTrue(info.contains("Funds: 39.8") && info.contains("No Output Space"), info);
		assertEquals(9, open(seller, fair).getItem(27).getAmount());
		assertEquals(10, open(seller, dear).getItem(27).getAmount());
		assertEquals(10, open(buyer, own).getItem(27).getAmount());
	}
}
