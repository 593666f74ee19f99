package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class Importer extends Device 
{
	private static final long serialVersionUID = -3143549696045319402L;
	
	//Display name of the device, also used as its registry key.
	private static String classSpacedNamed = "Importer";
	
	private double funds; //Money held by the importer for purchases.
	private double buyPrice;
	private String buyItem;
	
	private boolean infiniteFunds = false; //Toggled by ops with a wire right click. Purchases then don't deduct funds.
	public Importer(Location loc) 
	{
		super(loc);
		
		setMaterial("FLETCHING_TABLE"); //Sets the 'block type' for the device.
		deviceName = classSpacedNamed;
		
		setActionTimer(1); //Interval between action() calls.
		setGridRange(5); 
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1); //The amount of power that is needed while idle.
		setActionPower(5); //The amount of power that is needed when it performs the action.
		
		ArrayList<Integer> inputs = new ArrayList<Integer>(); //Creates a new list of integers for storing slot data.
		// The 6-row inventory has slots 0 to 53. Rows 0 to 2 are UI, and slots 27 to 53 receive
		// the purchases.
		for(int i = 27; i <= 53; i++) //Slots 27-53 hold the purchased items.
			inputs.add(i);
		ArrayList<Integer> click = new ArrayList<Integer>(inputs); //Clickable slots are the storage slots plus the target item slot.
		// Slot 15 must be clickable so the player can place the item to buy there. getTargetItem
		// reads that slot.
		click.add(15);
		setClickableSlots(click);
		
		setOutputSlots(inputs);
		setStoreForm(true);
		
		standardMoverBehavior = true;
		
		updateDeviceHeadItem();
	}
	
	public void visualUpdate(boolean nearbyPlayer) 
	{
		visualIconUpdate(nearbyPlayer, Material.HOPPER, 1D);
	}

	@Override
	public void secondTick() 
	{
		// Tax is taken from the held funds every second, so idle funds shrink over time.
		funds -= taxTick(funds); //Deducts the periodic tax from the held funds.
	}
	
	public static HashSet<Importer> importers = new HashSet<Importer>(); //All loaded importers.
	
	public void postCreate(boolean first) 
	{
		importers.add(this); //When the device is placed, it is added to the list.
	}
	
	public void cleanup() 
	{
		importers.remove(this); //When the device is removed, this will run.
	}
	
	public void updateUI() 
	{
		//Fills the top three rows with panes, leaving slots 11, 13 and 15 free.
		for(int i = 0; i <= 8; i++)
		{
			getInventory().setItem(i, MainMenu.createGoldPane());
			
			// Slots 11, 13 and 15 are left free for the settings item, the information item and
			// the target item.
			if(i + 9 != 11 && i + 9 != 13 && i + 9 != 15)
				getInventory().setItem(i + 9, MainMenu.createGoldPane());
			
			getInventory().setItem(i + 18, MainMenu.createGoldPane());
		}
		
		ItemStack stack = TUItems.createItem(Material.REDSTONE_LAMP, MineItems.whiteBold() + "Import Information");
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Funds", funds + ""));
		lore.add(" ");
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Collect Funds"));
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Add Funds"));
		lore.add(" ");
		//Shows market data once a target item is set in slot 15.
		if(getInventory().getItem(15) != null)
		{
			//Determines the lowest price, average price and average tax over the matching exporters.
			double lowest = -1, average = 0, taxAverage = 0;
			int total = 0;
			for(Exporter export : getExporters())
			{
				if(lowest == -1)
					lowest = export.getPrice() + getTax(this, export);
				else if(lowest > export.getPrice() + getTax(this, export))
					lowest = export.getPrice() + getTax(this, export);
				
				// The average price includes tax, the same as the lowest price, so the two can be
				// compared directly.
				average += export.getPrice() + getTax(this, export);
				total++;
				
				taxAverage += getTax(this, export);
			}
			
			// Dividing by total when there are no exporters would give NaN, so the averages fall
			// back to 0 instead.
			average = total > 0 ? TUMaths.roundDouble(average / total, 2) : 0;
			taxAverage = total > 0 ? TUMaths.roundDouble(taxAverage / total, 2) : 0;
			if(lowest == -1)
				lowest = 0;
			
			//Sets the information's viewable lore.
			lore.add(" " + MineItems.whiteBold() + "Market Information");
			lore.add(MineUtil.colon("  Lowest Price", "$" + lowest + ChatColor.GRAY + " (Tax Included)"));
			lore.add(MineUtil.colon("  Average Price", "$" + average + ChatColor.GRAY + " (Tax Included)"));
			lore.add(MineUtil.colon("  Average Tax", "$" + taxAverage));
			lore.add(MineUtil.colon("  Exporters", total + ""));
		}
		else
			lore.addAll(MineUtil.wrapText("Place the item you want to buy in the open slot to the right of this!", 45, ChatColor.RED, 1));
		
		//If there is a failure reason for why the importer cannot operate, this prints that reason.
		if(!getFailReason().equals("None"))
		{
			lore.add(" ");
			lore.add(" " + ChatColor.RED + getFailReason());
		}
		
		TUItems.addLore(stack, lore); //Adds lore and finishes the item.
		getInventory().setItem(13, stack); //Puts the item at slot 13 in the UI.
		
		ArrayList<String> setLore = new ArrayList<String>();
		setLore.add(MineUtil.colon(" Buy Price", buyPrice + ""));
		setLore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Set Price"));
		setLore.add(" ");
		setLore.addAll(MineUtil.wrapText("The buy price is the max you will pay for an item. The price of the item is set by the exporter, however there is a tax for the distance. The longer the distance the greater the tax. The buyer pays the tax, however the buyer will buy the lowest offer first.", 45, ChatColor.WHITE, 1));

		//Adds the settings item at slot 11.
		ItemStack settings = TUItems.createItem(Material.COMPARATOR, MineItems.whiteBold() + "Buy Settings", setLore);
		getInventory().setItem(11, settings);
	}

	public void action() 
	{
		// Each failed check records a reason and returns before anything is bought; updateUI shows
		// that reason under the information item.
		if(getGrid() == null || !getGrid().hasPower(getActionPower())) //This makes sure that an action can be done.
		{
			setFailReason("Not Enough Power");
			return;
		}
		
		if(getOutputSlot() == -1) //Checks for free output space.
		{
			setFailReason("No Output Space");
			return;
		}
		
		// Only an exact balance of zero stops here; any positive balance goes on to the
		// per-exporter affordability check below.
		if(getFunds() == 0) //Like with the missing output check, this ensures that the device has funds and sets the failReason.
		{
			setFailReason("No funds available");
			return;
		}
		
		if(getTargetItem() == null) //Makes sure that the device is allowed to pull an item. Tells the user that there is no set item.
		{
			setFailReason("No set item");
			return;
		}
		
		ArrayList<Exporter> valid = new ArrayList<Exporter>(); //Exporters that are eligible for the purchase.
		for(Exporter exporter : getExporters())
		{
			// An exporter qualifies only if its price plus distance tax fits under both the buy
			// price limit and the funds currently held.
			if((exporter.getPrice() + getTax(this, exporter)) <= getBuyPrice() && (exporter.getPrice() + getTax(this, exporter)) <= getFunds())
				valid.add(exporter);
		}
		
		if(valid.size() <= 0) //If there are no valid exporters, the action is cancelled and the user is told as to what happened.
		{
			setFailReason("No eligible exporters");
			return;
		}
		
		Collections.shuffle(valid); //Shuffled so that exporters with equal prices are picked at random.
		
		Exporter lowest = null;
		// Shuffling first means that among exporters with the same total price, whichever comes
		// first in the shuffled list wins, since only a strictly lower total replaces the current
		// pick.
		for(Exporter exp : valid) //Picks the eligible exporter with the lowest total price.
		{
			if(lowest == null)
				lowest = exp;
			else if(lowest.getPrice() + getTax(this, lowest) > exp.getPrice() + getTax(this, exp))
				lowest = exp;
		}
		
		//processes twice to pull 2 items at a time
		for(int i = 0; i <= 1; i++)
		{
			if(getOutputSlot() == -1) //The first pass may have taken the last free output slot.
				return;
			Exporter exporter = lowest;
			ItemStack exportStack = exporter.getInputStack(getTargetItem()); //Stack in the exporter matching the target item.
			if((exporter.getPrice() + getTax(this, exporter)) > getFunds()) //Extra check to make sure the importer will not go into debt.
				continue;
			
			// Returning here also skips the second pass once the exporter's matching stack is used
			// up.
			if(exportStack == null) //Stops if the exporter has no matching items left.
				return;
			
			ItemStack stack = exportStack.clone(); //Clone the retrieved output item.
			// Exactly one unit is taken per pass. The exporter's stack is reduced in place, which
			// removes the item from the exporter's inventory.
			stack.setAmount(1);
			
			exportStack.setAmount(exportStack.getAmount() - 1);
			if(!exporter.infiniteFunds)
				exporter.setFunds(TUMaths.roundDouble(exporter.getFunds() + exporter.getPrice(), 2)); //Updates the exporters funds and rounds it for 2 decimal places.
			if(!infiniteFunds) //Charges the importer the price plus tax.
				setFunds(TUMaths.roundDouble(getFunds() - (exporter.getPrice() + getTax(this, exporter)), 2));
			
			getInventory().setItem(getOutputSlot(), stack);
		}
		
	}
	//Each this many blocks of distance adds 1% tax.
	public static int taxDistanceAmount = 1000;
	public static double flatTax = .02D; //Flat 2% tax on every purchase.

	//Tax rate made of the flat tax plus a distance based part.
	public static double getTaxPercent(Importer importer, Exporter exporter)
	{
		int distance = TUMaths.get2DManhattanDistance(exporter.getLocationREADONLY(), importer.getLocationREADONLY());
		
		double distanceTax = distance * 1.0 / taxDistanceAmount;
		distanceTax = TUMaths.roundDouble(distanceTax * .01, 2);
		return flatTax + distanceTax; //This adds the flatTax to the distance tax.
	}
	//Tax amount on the exporter's price, rounded to 2 decimal places.
	public static double getTax(Importer importer, Exporter exporter)
	{
		return TUMaths.roundDouble((exporter.getPrice()) * getTaxPercent(importer, exporter), 2);
	}
	
	//Function for getting current list of exporters.
	private ArrayList<Exporter> getExporters()
	{
		ArrayList<Exporter> exporters = new ArrayList<Exporter>();
		for(Exporter exporter : Exporter.exporters) //Tries to get every exporter.
		{
			if(!exporter.getLocationREADONLY().getWorld().equals(getLocationREADONLY().getWorld())) //Checks to see if the world checks out.
				continue;
			else if(Objects.equals(exporter.getPlacerUUID(), getPlacerUUID()))
				continue;
			else if(exporter.getInputStack(getTargetItem()) == null || exporter.getPrice() == 0)
				continue;
			
			exporters.add(exporter);
		}
		return exporters;
	}
	//Gets the item that is to be acquired.
	public ItemStack getTargetItem()
	{
		return getInventory().getItem(15);
	}

	@Override
	public void recreateInv()
	{
		inv = TUInventory.createInventory(MineItems.uiTitle() + deviceName, 6, deviceName);
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event)
	{
		Player player = (Player) event.getWhoClicked();
		
		if(event.getSlot() == 13) //Import information item.
		{
			if(event.isLeftClick()) //Gives player the funds that they have in the machine.
			{
				// The payout is the whole balance. Funds are zeroed only after the deposit and the
				// message, so the message shows the amount paid.
				if(funds > 0)
				{
					MineMain.getEconomy().depositPlayer(player, funds);
					MineUtil.sendMessage(player, LocaleUtil.messageText("Importer_Collect").replace("%funds%", funds + ""));
					funds = 0;
				}
				return;
			}
			else if(event.isRightClick()) //Uses chatInput to create the option to add funds to the importer.
			{
				class chatInput extends ChatInput
				{
					public chatInput(String startMessage, boolean numbersonly) 
					{
						super(startMessage, numbersonly);
						setIgnorePeriod(true);
					}

					@Override
					public void inputAction(String message) 
					{
						double amount = Double.valueOf(message);
						amount = TUMaths.roundDouble(amount, 2); 
						// A deposit is accepted only if it is positive after rounding, finite, and
						// covered by the player's balance. Otherwise the player gets a warning.
						if(amount > 0 && !Double.isInfinite(amount) && MineMain.getEconomy().getBalance(player) >= amount)
						{
							MineMain.getEconomy().withdrawPlayer(player, amount);
							MineUtil.sendMessage(player, LocaleUtil.messageText("Importer_Added").replace("%amount%", amount + ""));
							// The player's money is withdrawn before the importer's funds are
							// increased.
							funds += amount;
						}
						else
						{
							MineUtil.sendWarning(player, LocaleUtil.messageText("Importer_No_Money"));
						}
						updateUI();
						player.openInventory(getInventory());
					}
					
				}
				chatInput input = new chatInput("Enter the amount you would like to deposit now!", true);
				input.start(player);
			}
			// The inventory is closed so the player can type into chat. inputAction reopens it
			// once the input arrives.
			player.closeInventory();
		}
		
		if(event.getSlot() == 11)
		{
			if(event.isLeftClick())
			{
				class chatInput extends ChatInput
				{
					public chatInput(String startMessage, boolean numbersonly) 
					{
						super(startMessage, numbersonly);
						setIgnorePeriod(true);
					}
					
					@Override
					public void inputAction(String message) 
					{
						double amount = Double.valueOf(message);
						amount = TUMaths.roundDouble(amount, 2); 
						// Any rounded number is accepted as the buy price with no upper limit. Zero
						// leaves no exporter eligible.
						buyPrice = amount;
						MineUtil.sendMessage(player, LocaleUtil.messageText("Importer_Price_Updated").replace("%amount%", amount + ""));
						updateUI();
						player.openInventory(getInventory());
					}
					
				}
				
				chatInput input = new chatInput(LocaleUtil.messageText("Importer_Input_Message"), true);
				input.start(player);
			}
			player.closeInventory();
		}
	}

	public boolean onWireRightClick(PlayerInteractEvent event)
	{
		if(!event.getPlayer().isOp())
			return false;
		// Each right click by an op flips the flag. Purchases then stop charging this importer,
		// but exporters are still paid.
		infiniteFunds = !infiniteFunds;
		MineUtil.sendMessage(event.getPlayer(), "Infinite Funds " + infiniteFunds);
		return true;
	}
	
	public static void addDevice() //Registers the device and adds it to the guide.
	{
		MinetorioListener.deviceClasses.put(classSpacedNamed, Importer.class); //Registers the device class under its name.
		// A device built with a null location is used only to produce the guide and recipe item
		// stacks.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, (new Importer(null)).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>(); ings.add(MineItems.getIndustrialItem("Iron Plate", 3)); ings.add(MineItems.getIndustrialItem("Electronic Circuit", 3)); //Gets the ingredients for the device.
		RecipeUtils.addDefaultRecipe(new Importer(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false); //Adds the crafting recipe.
	}
	
	public double getFunds() {
		return funds;
	}

	public void setFunds(double funds) {
		this.funds = funds;
	}

	public double getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(double buyPrice) {
		this.buyPrice = buyPrice;
	}

	public String getBuyItem() {
		return buyItem;
	}

	public void setBuyItem(String buyItem) {
		this.buyItem = buyItem;
	}
}
