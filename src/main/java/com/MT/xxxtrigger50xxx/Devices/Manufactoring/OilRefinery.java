/*
 * Runs an oil refinery device that turns stored liquids, and for two recipes input items, into
 * other liquids once per action while its grid has power. The recipe name chosen in a scrolling
 * selector menu is stored in a field. action, moveLiquids, getInputLiquid, updateUI and
 * visualUpdate all branch on that same name. Each action first pushes outputs out through pipes,
 * then checks inputs and tank space. It then converts fixed amounts, doubles the outputs when
 * accumulated productivity reaches 100, logs each change to the grid logger and charges power only
 * if a craft ran. The device inventory shows a single information item with tank levels, the fail
 * reason and a wrapped hint for the current recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Device whose behaviour depends on one recipe name; every tank it uses is declared with capacity
 * 1000 in the constructor, and the space limits in action are sized against that capacity.
 */
public class OilRefinery extends Device{
	private static final long serialVersionUID = 7571974070728037015L;

	//---Variables---//
	private String recipe = "Oil Cracking";

	/**
	 * Cached block-corner targets for the back, right and left outputs. Being transient they are
	 * not serialized, so they start null after loading and moveLiquids rebuilds them on first use.
	 */
	private transient Location pLocation, hLocation, lLocation;


	//---Constructors---//
	public OilRefinery(Location loc){
		// Only the device location is passed up; everything below configures inherited settings
		// for this device type.
		super(loc);


		//Set Material
		setMaterial("LOOM");

		//--Set Attributes From Superclass--//
		deviceName = "Oil Refinery";

		//Set Variables
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(3);
		setActionPower(5);
		useAutoSlots();
		setStoreForm(false);
		
		

		//Configure Liquids
		addLiquidType(LiquidType.WATER, 1000);
		// Like the water tank above, each of these tanks holds up to 1000, which is the ceiling
		// the output checks in action keep below.
		addLiquidType(LiquidType.OIL, 1000);
		addLiquidType(LiquidType.HEAVYOIL, 1000);
		addLiquidType(LiquidType.LIGHTOIL, 1000);
		addLiquidType(LiquidType.PETROL, 1000);
		addLiquidType(LiquidType.LUBRICANT, 1000);
		addLiquidType(LiquidType.SULFURIC_ACID, 1000);
		addLiquidType(LiquidType.STEAM, 1000);
		setPollutionGen(30);
		
		//Set Offset
		displayRotationOffset = 90;
		
		//Set Head
		updateDeviceHeadItem();

		setModuleSlots(3);
	}
	
	//---Methods---//
	@Override
	public int getGridScore(){
		return 3;
	}
	
	/**
	 * Returns the field that the recipe selector overwrites; a name outside the seven known ones
	 * matches no branch in action, so nothing is crafted.
	 */
	public String getRecipeName(){
		return recipe;
	}


	/**
	 * Rebuilds the information item from current tank levels each time it is called, choosing
	 * which liquids to list by the recipe name.
	 */
	@Override
	public void updateUI(){
		//Background
		for(int i = 9; i <= 17; i++){
			// The gold panes fill the whole second row first, so the information item set at slot
			// 13 afterwards replaces the middle pane.
			getInventory().setItem(i, MainMenu.createGoldPane());
		}

		//Information Item
		int connections = 0;

		// With no grid attached the count stays 0 instead of calling into a null grid.
		if(getGrid() != null) connections = getGrid().gridSize();

		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Grid Connections", "" + connections));


		// The shown input comes from getInputLiquid. It falls back to "OIL" only when that method
		// returns null.
		LiquidType inputType = getInputLiquid();
		String input = "OIL";
		// This local shadows the recipe field and only sets the label shown at the bottom; it
		// stays "Oil Cracking" unless a later recipe block replaces it.
		String recipe = "Oil Cracking";
		
		if(inputType != null){
			input = inputType.toString();
		}
		
		String hint = null;
		boolean needsWater = false;
		
		// This branch also matches the Basic recipe through the OIL check. The recipe-name test
		// that follows keeps Basic Oil Cracking from listing the three-way outputs.
		if(inputType == null || (inputType != null && inputType.equals(LiquidType.OIL))){
			// For the field value "Oil Cracking" none of the later recipe blocks match, so this is
			// the only place its three outputs and hint are added.
			if(!getRecipeName().equals("Basic Oil Cracking")){
				lore.add(MineUtil.colon(" Oil", getStoredLiquid(LiquidType.OIL)+""));

				lore.add(MineUtil.colon(" Heavy Oil", getStoredLiquid(LiquidType.HEAVYOIL)+""));

				lore.add(MineUtil.colon(" Light Oil", getStoredLiquid(LiquidType.LIGHTOIL)+""));

				lore.add(MineUtil.colon(" Petroleum", getStoredLiquid(LiquidType.PETROL)+""));

				hint = "Liquids output to set sides from this device. Heavy Oil outputs to the left, Light Oil to the right, and Petroleum out the back. However Oil can be inputed from any other side.";
			}
		}

		// Each following block matches exactly one recipe name, so at most one of them adds rows
		// and a hint; the hint set here replaces any hint from the OIL block above.
		if(getRecipeName().equals("Basic Oil Cracking")){
			recipe = "Basic Oil Cracking";

			lore.add(MineUtil.colon(" Oil", getStoredLiquid(LiquidType.OIL)+""));

			lore.add(MineUtil.colon(" Petroleum", getStoredLiquid(LiquidType.PETROL)+""));

			hint = "You can input the Oil from any side using a Pipe Junction. Petroleum can output to any side via a liquid pipe.";
		}
		
		// Heavy and Light Oil Cracking are the only recipes that set needsWater, which adds a
		// second input line further down.
		if(getRecipeName().equals("Heavy Oil Cracking")){
			needsWater = true;
			recipe = "Heavy Oil Cracking";

			lore.add(MineUtil.colon(" Water", getStoredLiquid(LiquidType.WATER)+""));
			
			lore.add(MineUtil.colon(" Heavy Oil", getStoredLiquid(LiquidType.HEAVYOIL)+""));
			
			lore.add(MineUtil.colon(" Light Oil", getStoredLiquid(LiquidType.LIGHTOIL)+""));
			hint = "You can input the Heavy Oil & Water from any side using a Pipe Junction. Light Oil can output to any side via a liquid pipe.";
		}
		
		if(getRecipeName().equals("Light Oil Cracking")){
			needsWater = true;
			recipe = "Light Oil Cracking";

			lore.add(MineUtil.colon(" Water", getStoredLiquid(LiquidType.WATER)+""));
			
			lore.add(MineUtil.colon(" Light Oil", getStoredLiquid(LiquidType.LIGHTOIL)+""));
			
			lore.add(MineUtil.colon(" Petroleum", getStoredLiquid(LiquidType.PETROL)+""));

			hint = "You can input the Light Oil & Water from any side using a Pipe Junction. Petroleum can output to any side via a liquid pipe.";
		}
		
		
		if(getRecipeName().equals("Lubricant")){
			recipe = "Lubricant";
			
			lore.add(MineUtil.colon(" Heavy Oil", getStoredLiquid(LiquidType.HEAVYOIL)+""));
			
			lore.add(MineUtil.colon(" Lubricant", getStoredLiquid(LiquidType.LUBRICANT)+""));
			
			hint = "You can input the Heavy Oil from any side using a Pipe Junction. Lubricant can output to any side via a liquid pipe.";
		}
		
		if(getRecipeName().equals("Sulfuric Acid")){
			recipe = "Sulfuric Acid";
			
			lore.add(MineUtil.colon(" Water", getStoredLiquid(LiquidType.WATER)+""));
			
			lore.add(MineUtil.colon(" Sulfuric Acid", getStoredLiquid(LiquidType.SULFURIC_ACID)+""));
			
			hint = "You can input the Water from any side using a Pipe Junction. Sulfuric Acid can output to any side via a liquid pipe.";
		}
		
		if(getRecipeName().equals("Coal Liquefaction")){
			recipe = "Coal Liquefaction";
			
			lore.add(MineUtil.colon(" Steam", getStoredLiquid(LiquidType.STEAM)+""));
			
			lore.add(MineUtil.colon(" Heavy Oil", getStoredLiquid(LiquidType.HEAVYOIL)+""));
			
			lore.add(MineUtil.colon(" Light Oil", getStoredLiquid(LiquidType.LIGHTOIL)+""));
			
			lore.add(MineUtil.colon(" Petroleum", getStoredLiquid(LiquidType.PETROL)+""));
			hint = "Liquids output to set sides from this device. Heavy Oil outputs to the left, Light Oil to the right, and Petroleum out the back. However Steam can be inputed from any other side.";
		}
		
		// The input label comes from getInputLiquid, so for example Sulfuric Acid shows WATER and
		// Coal Liquefaction shows STEAM.
		lore.add(MineUtil.colon(" Input Liquid", input));
		
		if(needsWater){
			lore.add(MineUtil.colon(" Input Liquid 2", "Water"));
		}

		lore.add(MineUtil.colon(" Recipe", recipe));

		// The fail reason is shown in red only when it differs from the text "None".
		if(!getFailReason().equals("None")){
			lore.add(ChatColor.RED + " - " + getFailReason());
		}


		if(hint != null){
			lore.add(" ");
			// The hint is wrapped to lines of about 45 characters and placed after a blank line so
			// it sits apart from the liquid levels.
			lore.addAll(MineUtil.wrapText(hint, 45, ChatColor.WHITE, 1));
		}

		// The stored liquid levels are read at the moment this is built, so the item shows a
		// snapshot until updateUI runs again.
		ItemStack stack = TUItems.setModelData(TUItems.createItem(Material.REDSTONE_LAMP, MineItems.whiteBold() + "Device Information", lore), 9523);

		getInventory().setItem(13, stack);
	}

	@Override
	public void onUIClick(InventoryClickEvent event){
		// Any click in the device menu opens the recipe selector; the clicked slot is not checked.
		openRecipeSelector((Player)event.getWhoClicked());
		((Player)event.getWhoClicked()).playSound((Player)event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
	}

	/**
	 * One device step: it does nothing when unpowered, reports a fail reason when grid power is
	 * short, and otherwise runs the branch for the current recipe.
	 */
	@Override
	public void action(){
		//Check powered
		if(isPowered()){
			//Variables
			boolean failed = false;
			boolean playSound = false;
			// Checked once with the far distance so sound and particles below are skipped when
			// nobody is around; the sound then also needs the close distance.
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.farDistance);

			//Check grid power
			if(getGrid().hasPower(getActionPower())){
				// Outputs are pushed out before the recipe checks, so the space limits below see
				// tank levels after this move.
				moveLiquids();

				//Do Action Here
				boolean consume = false;

				String craftingRecipeName = getRecipeName();


				// A null recipe is treated as Oil Cracking here, matching the default in
				// getInputLiquid.
				if(craftingRecipeName == null) craftingRecipeName = "Oil Cracking";

				// The recipe blocks are separate ifs rather than else-ifs, but since the name can
				// equal only one string, at most one of them runs each step.
				if(craftingRecipeName.equals("Oil Cracking")){
					//Check for items and output space
					if(getStoredLiquid(LiquidType.OIL) >= 10){
						// The output limit is 980 because each output gains 10 per action, or 20
						// with productivity, so a tank at 980 reaches at most the 1000 capacity.
						if(!(getStoredLiquid(LiquidType.LIGHTOIL) > 980 || getStoredLiquid(LiquidType.HEAVYOIL) > 980 || getStoredLiquid(LiquidType.PETROL) > 980)){
							// Productivity is tested only after all checks pass, so the credit is
							// spent only on a step that actually crafts.
							boolean isProdAction = isProducivityAction();
							//Use resources
							setStoredLiquid(LiquidType.OIL, getStoredLiquid(LiquidType.OIL)-10);
							setStoredLiquid(LiquidType.PETROL, getStoredLiquid(LiquidType.PETROL) + doubleIfProductivity(10, isProdAction));
							setStoredLiquid(LiquidType.HEAVYOIL, getStoredLiquid(LiquidType.HEAVYOIL) + doubleIfProductivity(10, isProdAction));
							setStoredLiquid(LiquidType.LIGHTOIL, getStoredLiquid(LiquidType.LIGHTOIL) + doubleIfProductivity(10, isProdAction));

							//Log resource GUI
							getGrid().getLogger().logLiquid(LiquidType.OIL, -10);
							// Logged amounts use the same doubleIfProductivity value as the tank
							// change, so the logger matches what was added, e.g. 20 instead of 10
							// on a productivity step.
							getGrid().getLogger().logLiquid(LiquidType.PETROL, doubleIfProductivity(10, isProdAction));
							getGrid().getLogger().logLiquid(LiquidType.HEAVYOIL, doubleIfProductivity(10, isProdAction));
							getGrid().getLogger().logLiquid(LiquidType.LIGHTOIL, doubleIfProductivity(10, isProdAction));

							consume = true;
						}
						else{
							// These checks run in order and each overwrites the last, so when
							// several outputs are full the light oil message wins, then heavy oil,
							// then petrol.
							if(getStoredLiquid(LiquidType.PETROL) > 980) setFailReason("No space for petrol output.");
							if(getStoredLiquid(LiquidType.HEAVYOIL) > 980) setFailReason("No space for heavy oil output.");
							if(getStoredLiquid(LiquidType.LIGHTOIL) > 980) setFailReason("No space for light oil output.");
							failed = true;
						}
					}
					else{
						// Below 10 oil nothing is consumed, and the fail flag later triggers the
						// inactive particles.
						setFailReason("Need 10 Oil");
						failed = true;
					}
				}

				// Converts 10 heavy oil into 10 lubricant, or 20 on a productivity step; a
				// lubricant level up to 980 leaves room for 20 within 1000.
				if(craftingRecipeName.equals("Lubricant")){
					//Check for items and output space
					if(getStoredLiquid(LiquidType.HEAVYOIL) >= 10){
						if(getStoredLiquid(LiquidType.LUBRICANT) <= 980){
							boolean isProdAction = isProducivityAction();
							//Use resources
							setStoredLiquid(LiquidType.HEAVYOIL, getStoredLiquid(LiquidType.HEAVYOIL)-10);
							setStoredLiquid(LiquidType.LUBRICANT, getStoredLiquid(LiquidType.LUBRICANT) + doubleIfProductivity(10, isProdAction));

							//Log resource GUI
							getGrid().getLogger().logLiquid(LiquidType.LUBRICANT, doubleIfProductivity(10, isProdAction));
							getGrid().getLogger().logLiquid(LiquidType.HEAVYOIL, -10);

							consume = true;
						}
						else{
							setFailReason("No space for lubricant output.");
							failed = true;
						}
					}
					else{
						setFailReason("Need 10 heavy oil");
						failed = true;
					}
				}

				// Converts 10 oil into 20 petrol, or 40 with productivity.
				if(craftingRecipeName.equals("Basic Oil Cracking")){
					//Check for items and output space
					if(getStoredLiquid(LiquidType.OIL) >= 10){
						// The limit is 960 because the step adds 20 petrol, or 40 with
						// productivity, so a tank at 960 reaches at most 1000.
						if(getStoredLiquid(LiquidType.PETROL) <= 960){
							boolean isProdAction = isProducivityAction();
							//Use resources
							setStoredLiquid(LiquidType.OIL, getStoredLiquid(LiquidType.OIL)-10);
							setStoredLiquid(LiquidType.PETROL, getStoredLiquid(LiquidType.PETROL) + doubleIfProductivity(20, isProdAction));

							//Log resource GUI
							getGrid().getLogger().logLiquid(LiquidType.PETROL, doubleIfProductivity(20, isProdAction));
							getGrid().getLogger().logLiquid(LiquidType.OIL, -10);

							consume = true;
						}
						else{
							setFailReason("No space for petrol output.");
							failed = true;
						}
					}
					else{
						setFailReason("Need 10 Oil");
						failed = true;
					}
				}
				
				// Checks run water first, then heavy oil, then space, so the reported reason is
				// the first missing requirement in that order. The 960 light oil limit leaves room
				// for a doubled 40.
				if(craftingRecipeName.equals("Heavy Oil Cracking")){
					//Check for items and output space
					if(getStoredLiquid(LiquidType.WATER) >= 10){
						if(getStoredLiquid(LiquidType.HEAVYOIL) >= 10){
							// At exactly 960 light oil a productivity step adds 40 and fills the
							// tank to 1000.
							if(getStoredLiquid(LiquidType.LIGHTOIL) <= 960){
								boolean isProdAction = isProducivityAction();
								//Use resources
								setStoredLiquid(LiquidType.HEAVYOIL, getStoredLiquid(LiquidType.HEAVYOIL)-10);
								setStoredLiquid(LiquidType.WATER, getStoredLiquid(LiquidType.WATER)-10);
								setStoredLiquid(LiquidType.LIGHTOIL, getStoredLiquid(LiquidType.LIGHTOIL) + doubleIfProductivity(20, isProdAction));

								//Log resource GUI
								getGrid().getLogger().logLiquid(LiquidType.HEAVYOIL, -10);
								getGrid().getLogger().logLiquid(LiquidType.WATER, -10);
								getGrid().getLogger().logLiquid(LiquidType.LIGHTOIL, doubleIfProductivity(20, isProdAction));

								consume = true;
							}
							else{
								setFailReason("No space for light oil output.");
								failed = true;
							}
						}
						else{
							setFailReason("Need 10 heavy oil");
							failed = true;
						}
					}
					else{
						setFailReason("Need 10 Water");
						failed = true;
					}
				}
				
				
				if(craftingRecipeName.equals("Light Oil Cracking")){
					//Check for items and output space
					if(getStoredLiquid(LiquidType.WATER) >= 10){
						if(getStoredLiquid(LiquidType.LIGHTOIL) >= 10){
							// Petrol must be at most 900 here; the step adds 20 petrol, or 40 with
							// productivity, so the tank stays at or below 940.
							if(getStoredLiquid(LiquidType.PETROL) <= 900){
								boolean isProdAction = isProducivityAction();
								//Use resources
								setStoredLiquid(LiquidType.LIGHTOIL, getStoredLiquid(LiquidType.LIGHTOIL)-10);
								setStoredLiquid(LiquidType.WATER, getStoredLiquid(LiquidType.WATER)-10);
								setStoredLiquid(LiquidType.PETROL, getStoredLiquid(LiquidType.PETROL) + doubleIfProductivity(20, isProdAction));

								//Log resource GUI
								getGrid().getLogger().logLiquid(LiquidType.LIGHTOIL, -10);
								getGrid().getLogger().logLiquid(LiquidType.WATER, -10);
								getGrid().getLogger().logLiquid(LiquidType.PETROL, doubleIfProductivity(20, isProdAction));

								consume = true;
							}
							else{
								setFailReason("No space for petrol output.");
								failed = true;
							}
						}
						else{
							setFailReason("Need 10 light oil");
							failed = true;
						}
					}
					else{
						setFailReason("Need 10 Water");
						failed = true;
					}
				}
				
				
				// Needs 10 water plus one Sulfur and one Iron Plate from the input items, and
				// produces 100 acid per craft.
				if(craftingRecipeName.equals("Sulfuric Acid")){
					//Check for items and output space
					if(getStoredLiquid(LiquidType.WATER) >= 10){
						// The acid limit is 800 because each craft adds 100, or 200 with
						// productivity. For example, 800 + 200 = 1000.
						if(getStoredLiquid(LiquidType.SULFURIC_ACID) <= 800){
							//Get sulfur and iron plate
							ItemStack sulfurStack = null, ironPlateStack = null;
							// The loop keeps the first matching stack of each item and stops as
							// soon as both are found.
							for(ItemStack item : getInputItems()){
								if(sulfurStack == null) if(MineItems.getIndustrialItem("Sulfur").isSimilar(item)) sulfurStack = item;
								if(ironPlateStack == null) if(MineItems.getIndustrialItem("Iron Plate").isSimilar(item)) ironPlateStack = item;
								if(sulfurStack != null && ironPlateStack != null) break;
							}
							
							// Both checks run, so when both items are missing the reported reason
							// ends as "Need Iron Plate".
							if(sulfurStack == null){
								setFailReason("Need Sulfur");
								failed = true;
							}
							
							if(ironPlateStack == null){
								setFailReason("Need Iron Plate");
								failed = true;
							}
							
							//Execute code
							if(sulfurStack != null && ironPlateStack != null){
								boolean isProdAction = isProducivityAction();
								//Use resources
								setStoredLiquid(LiquidType.WATER, getStoredLiquid(LiquidType.WATER)-10);
								// getInputItems returns the live input stacks, so this changes the
								// inventory directly.
								sulfurStack.setAmount(sulfurStack.getAmount()-1);
								ironPlateStack.setAmount(ironPlateStack.getAmount()-1);
								setStoredLiquid(LiquidType.SULFURIC_ACID, getStoredLiquid(LiquidType.SULFURIC_ACID) + doubleIfProductivity(100, isProdAction));

								//Log resource GUI
								getGrid().getLogger().logLiquid(LiquidType.WATER, -10);
								getGrid().getLogger().logLiquid(LiquidType.SULFURIC_ACID, doubleIfProductivity(100, isProdAction));

								consume = true;
							}
						}
						else{
							setFailReason("No space for sulfuric acid output.");
							failed = true;
						}
					}
					else{
						setFailReason("Need 10 Water");
						failed = true;
					}
				}
				
				
				// Uses 50 steam and one coal or charcoal per craft and fills all three outputs.
				if(craftingRecipeName.equals("Coal Liquefaction")){
					//Check for items and output space
					if(getStoredLiquid(LiquidType.STEAM) >= 50){
						// Each limit leaves room for that output's doubled gain per step: petrol 20,
						// heavy oil 60, light oil 40. All three must pass before any coal is looked for.
						if((getStoredLiquid(LiquidType.PETROL) <= 980) && (getStoredLiquid(LiquidType.HEAVYOIL) <= 940) && (getStoredLiquid(LiquidType.LIGHTOIL) <= 960)){
							//Get coal
							ItemStack coalStack = null;
							for(ItemStack item : getInputItems()){
								// Coal and charcoal are matched against the shared static stacks,
								// and the first input stack matching either one is used.
								if(coalStack == null) if(coal.isSimilar(item) || charcoal.isSimilar(item)) coalStack = item;
								if(coalStack != null) break;
							}
							
							// When steam and space are fine but no coal is present, nothing is
							// consumed and only this reason is set.
							if(coalStack == null){
								setFailReason("Need Coal / Charcoal");
								failed = true;
							}
							
							//Execute code
							if(coalStack != null){
								boolean isProdAction = isProducivityAction();
								//Use resources
								setStoredLiquid(LiquidType.STEAM, getStoredLiquid(LiquidType.STEAM)-50);
								coalStack.setAmount(coalStack.getAmount()-1);
								setStoredLiquid(LiquidType.PETROL, getStoredLiquid(LiquidType.PETROL) + doubleIfProductivity(10, isProdAction));
								setStoredLiquid(LiquidType.HEAVYOIL, getStoredLiquid(LiquidType.HEAVYOIL) + doubleIfProductivity(30, isProdAction));
								setStoredLiquid(LiquidType.LIGHTOIL, getStoredLiquid(LiquidType.LIGHTOIL) + doubleIfProductivity(20, isProdAction));

								//Log resource GUI
								getGrid().getLogger().logLiquid(LiquidType.STEAM, -50);
								getGrid().getLogger().logLiquid(LiquidType.PETROL, doubleIfProductivity(10, isProdAction));
								getGrid().getLogger().logLiquid(LiquidType.HEAVYOIL, doubleIfProductivity(30, isProdAction));
								getGrid().getLogger().logLiquid(LiquidType.LIGHTOIL, doubleIfProductivity(20, isProdAction));

								consume = true;
							}
						}
						else{
							//Check for space
							if(getStoredLiquid(LiquidType.PETROL) > 980) setFailReason("No space for petrol output.");
							// As in Oil Cracking, later checks overwrite earlier ones, so the
							// light oil message has priority when several tanks are over their
							// limits.
							if(getStoredLiquid(LiquidType.HEAVYOIL) > 940) setFailReason("No space for heavy oil output.");
							if(getStoredLiquid(LiquidType.LIGHTOIL) > 960) setFailReason("No space for light oil output.");
							failed = true;
						}
					}
					else{
						setFailReason("Need 50 Steam");
						failed = true;
					}
				}

				// Power is charged and sound queued only when some recipe actually crafted; a
				// failed step still passed the hasPower check but consumes nothing.
				if(consume){
					//Use power
					getGrid().consumePower(this, getActionPower());

					//Consuming power
					setConsumingPower(true);

					//Play sound
					playSound = true;
					
					//Productivity module
					if(getModuleRateProductivity() > 0){
						// Productivity credit grows by the module rate after each craft and is
						// spent in isProducivityAction. With a rate of 25, for example, it reaches
						// 100 after four crafts, so the fifth craft is doubled and the credit
						// drops back to 0 before 25 is added again.
						setProdAccumulation(getProdAccumulation() + getModuleRateProductivity());
					}
				}
			}
			else{
				setFailReason("Not enough power for action.");
				failed = true;
			}

			if(playerNear){
				if(playSound && TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance)) getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_BUBBLE_COLUMN_UPWARDS_AMBIENT, 0.3f, 0.7f);
				
				//Generate particles if the action failed
				if(failed){
					// Particles mark a failed step only when a player is within the far distance.
					spawnInactiveParticles();
				}
			}
		}
	}

	/**
	 * Spends 100 productivity credit when at least 100 has built up. Any excess carries over, so
	 * with 120 stored the credit becomes 20 and this step is doubled.
	 */
	private boolean isProducivityAction(){
		boolean action = false;
		if(getProdAccumulation() >= 100){
			setProdAccumulation(getProdAccumulation() - 100);
			action = true;
		}
		
		return action;
	}

	/**
	 * Pushes finished liquids out of the device: three-output recipes send each liquid to its own
	 * side location, and single-output recipes hand the liquid to LiquidUtil.moveLiquids.
	 */
	private void moveLiquids(){
		String craftingRecipeName = getRecipeName();


		// The null fallback makes the check just below always true.
		if(craftingRecipeName == null) craftingRecipeName = "Oil Cracking";

		if(craftingRecipeName != null){

			if(craftingRecipeName.equals("Oil Cracking")){
				if(pLocation == null){
					// The pipe getters return block centres, so subtracting 0.5 on each axis gives
					// the block corner stored here. All three are built together, so checking
					// pLocation alone is enough.
					pLocation = getBackPipeLocation().clone().subtract(0.5, 0.5, 0.5);
					hLocation = getRightPipeLocation().clone().subtract(0.5, 0.5, 0.5);
					lLocation = getLeftPipeLocation().clone().subtract(0.5, 0.5, 0.5);
				}

				LiquidUtil.moveLiquid(this, LiquidType.PETROL, pLocation);
				LiquidUtil.moveLiquid(this, LiquidType.HEAVYOIL, hLocation);
				LiquidUtil.moveLiquid(this, LiquidType.LIGHTOIL, lLocation);
			}
			
			// Light Oil Cracking and Basic Oil Cracking both output petrol and so share this call.
			if(craftingRecipeName.equals("Basic Oil Cracking") || getRecipeName().equals("Light Oil Cracking")) LiquidUtil.moveLiquids(this, LiquidType.PETROL);
			if(craftingRecipeName.equals("Heavy Oil Cracking")) LiquidUtil.moveLiquids(this, LiquidType.LIGHTOIL);
			if(craftingRecipeName.equals("Lubricant")) LiquidUtil.moveLiquids(this, LiquidType.LUBRICANT);
			if(craftingRecipeName.equals("Sulfuric Acid")) LiquidUtil.moveLiquids(this, LiquidType.SULFURIC_ACID);
			
			// Coal Liquefaction has the same three outputs as Oil Cracking and reuses the same
			// cached side locations.
			if(craftingRecipeName.equals("Coal Liquefaction")){
				if(pLocation == null){
					pLocation = getBackPipeLocation().clone().subtract(0.5, 0.5, 0.5);
					hLocation = getRightPipeLocation().clone().subtract(0.5, 0.5, 0.5);
					lLocation = getLeftPipeLocation().clone().subtract(0.5, 0.5, 0.5);
				}

				LiquidUtil.moveLiquid(this, LiquidType.PETROL, pLocation);
				LiquidUtil.moveLiquid(this, LiquidType.HEAVYOIL, hLocation);
				LiquidUtil.moveLiquid(this, LiquidType.LIGHTOIL, lLocation);
			}
		}
	}

	/**
	 * Returns twice the amount on a productivity step, for example 10 becomes 20 and 100 becomes
	 * 200.
	 */
	private int doubleIfProductivity(int amount, boolean isProdTick){
		if(isProdTick) return (amount * 2);
		return amount;
	}

	/**
	 * Shared reference stacks used only for isSimilar comparisons when searching the input items
	 * for coal.
	 */
	private static ItemStack coal = new ItemStack(Material.COAL), charcoal = new ItemStack(Material.CHARCOAL);

	/**
	 * Maps the recipe name to the liquid shown as input in updateUI; null counts as OIL, and an
	 * unknown name falls through to null.
	 */
	public LiquidType getInputLiquid(){
		if(recipe == null){
			return LiquidType.OIL;
		}
		else if(recipe.equals("Oil Cracking") || recipe.equals("Basic Oil Cracking")){
			return LiquidType.OIL;
		}
		else if(recipe.equals("Heavy Oil Cracking")){
			return LiquidType.HEAVYOIL;
		}
		else if(recipe.equals("Light Oil Cracking")){
			return LiquidType.LIGHTOIL;
		}
		else if(recipe.equals("Lubricant")){
			return LiquidType.HEAVYOIL;
		}
		else if(recipe.equals("Sulfuric Acid")){
			return LiquidType.WATER;
		}
		else if(recipe.equals("Coal Liquefaction")){
			return LiquidType.STEAM;
		}
		
		// Reached only for a name that matches none of the seven recipes above.
		return null;
	}

	/**
	 * Builds and opens a six-row scrolling menu: the top 45 slots list the seven recipes, and the
	 * bottom row holds scroll arrows, a return button and an info item.
	 */
	public void openRecipeSelector(Player player){
		ItemStack pane = MainMenu.createGoldPane();

		//Icons
		final ArrayList<String> oilRecipes = new ArrayList<String>();
		oilRecipes.add("Oil Cracking");
		oilRecipes.add("Basic Oil Cracking");
		oilRecipes.add("Heavy Oil Cracking");
		oilRecipes.add("Light Oil Cracking");
		oilRecipes.add("Lubricant");
		oilRecipes.add("Sulfuric Acid");
		oilRecipes.add("Coal Liquefaction");

		//Stacks
		final HashMap<Integer, String> stacks = new HashMap<Integer, String>();


		// Local class, so each opening creates a fresh menu that shares the oilRecipes list and
		// the stacks map declared above.
		class recipeSelector extends TUInterfaceScrolling{
			public recipeSelector(String name, int rows){
				super(name, rows);
			}

			@Override
			public ItemStack defineScrolling(int i){
				//Return a stack for each recipe
				if(oilRecipes.size() > i){
					// Indexes past the last recipe return null, which leaves those scrolling slots
					// empty.
					String recipe = oilRecipes.get(i);

					//Get lore
					ArrayList<String> lore = OilRefinery.this.recipeLore(recipe);
					lore.add(MineUtil.colon("Left Click", "Select Recipe"));

					ItemStack stack = TUItems.createItem(Material.WATER_BUCKET, MineItems.goldBold() + recipe, lore);

					// Remembers which recipe was drawn at index i; the click handler looks the
					// recipe up by the clicked slot number.
					stacks.put(i, recipe);
					return stack;
				}
				else return null;
			}


			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event){
				// Clicks on slots with no recorded recipe, such as empty ones, do nothing.
				if(stacks.containsKey(event.getSlot())){
					String recipe = stacks.get(event.getSlot());
					// Only the name changes; stored liquids are kept, and later actions,
					// moveLiquids and the UI all switch to the new recipe at once.
					OilRefinery.this.recipe = recipe;

					//Return to menu
					player.openInventory(OilRefinery.this.getInventory());
					player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				}
			}

		}

		// Six rows give slots 0 to 53: 0 to 44 scroll and 45 to 53 form the control row.
		recipeSelector face = new recipeSelector(ChatColor.GOLD + "" + ChatColor.BOLD + "Recipe Selector", 6);

		//Information component
		face.addComponent(MineUtil.createInfoComponent(53, "You can select any recipe for an item you have unlocked otherwise if it's not unlocked it will appear as black concrete."));

		//Background panes
		for(int i = 45; i <= 53; i++){
			// Slots 47, 49, 51 and 53 are skipped because the left arrow, return button, right
			// arrow and info component take them.
			if(!(i == 47 || i == 51 || i == 49 || i == 53)){
				face.addComponent(new TUIComponent(i, pane));
			}
		}

		//Scrolling slots
		ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();
		// All of the first five rows, slots 0 to 44, are scrolling slots.
		for(int i = 0; i <= 44; i++){
			scrollingSlots.add(i);
		}
		face.setScrollingSlots(scrollingSlots);

		//Add scrolling component
		class leftScroll extends TUIComponent{
			public leftScroll(int slot, ItemStack linkStack){
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player){
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			}
		}
		// The scroll buttons' own click handlers only play a sound; they are also passed to
		// setLeftComp and setRightComp below.
		leftScroll leftScroller = new leftScroll(47, MineUtil.getLeftScollingStack());

		class rightScroll extends TUIComponent{
			public rightScroll(int slot, ItemStack linkStack){
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player){
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			}
		}
		rightScroll rightScroller = new rightScroll(51, MineUtil.getRightScrollingStack());

		class returnButton extends TUIComponent{
			public returnButton(int slot, ItemStack linkStack){
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player){
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				player.openInventory(OilRefinery.this.getInventory());
			}
		}
		// Returning reopens the device's own inventory, the same screen the selector was opened
		// from.
		returnButton returnButt = new returnButton(49, MainMenu.createReturnArrow());

		face.addComponent(returnButt);
		face.addComponent(leftScroller);
		face.addComponent(rightScroller);

		// The same arrow objects are both added as components and registered as the scroll
		// controls.
		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);

		// Fills the scrolling slots through defineScrolling before the menu is shown.
		face.updateScrolling();
		face.openInterface(player);
	}

	/**
	 * Builds the selector tooltip from fixed text per recipe, with inputs in red and outputs in
	 * green; an unknown name yields an empty list.
	 */
	private ArrayList<String> recipeLore(String recipe){
		ArrayList<String> lore = new ArrayList<String>();
		
		if(recipe.equals("Oil Cracking")){
			lore.add(ChatColor.RED + "- 10 Oil");
			lore.add(ChatColor.GREEN + "+ 10 Petroleum");
			lore.add(ChatColor.GREEN + "+ 10 Heavy Oil");
			lore.add(ChatColor.GREEN + "+ 10 Light Oil");
		}
		
		if(recipe.equals("Basic Oil Cracking")){
			lore.add(ChatColor.RED + "- 10 Oil");
			lore.add(ChatColor.GREEN + "+ 20 Petroleum");
		}
		
		if(recipe.equals("Heavy Oil Cracking")){
			lore.add(ChatColor.RED + "- 10 Heavy Oil");
			lore.add(ChatColor.RED + "- 10 Water");
			lore.add(ChatColor.GREEN + "+ 20 Light Oil");
		}
		
		if(recipe.equals("Light Oil Cracking")){
			lore.add(ChatColor.RED + "- 10 Light Oil");
			lore.add(ChatColor.RED + "- 10 Water");
			lore.add(ChatColor.GREEN + "+ 10 Petroleum");
		}
		
		if(recipe.equals("Lubricant")){
			lore.add(ChatColor.RED + "- 10 Heavy Oil");
			lore.add(ChatColor.GREEN + "+ 10 Lubricant");
		}
		
		if(recipe.equals("Sulfuric Acid")){
			lore.add(ChatColor.RED + "- 10 Water");
			lore.add(ChatColor.RED + "- 1 Sulfur");
			lore.add(ChatColor.RED + "- 1 Iron Plate");
			lore.add(ChatColor.GREEN + "+ 100 Sulfuric Acid");
		}
		
		if(recipe.equals("Coal Liquefaction")){
			lore.add(ChatColor.RED + "- 50 Steam");
			lore.add(ChatColor.RED + "- 1 Coal");
			lore.add(ChatColor.GREEN + "+ 10 Petroleum");
			lore.add(ChatColor.GREEN + "+ 30 Heavy Oil");
			lore.add(ChatColor.GREEN + "+ 20 Light Oil");
		}
		
		return lore;
	}

	/**
	 * One dust colour per output side, created once and shared by every refinery.
	 */
	private static Particle.DustOptions gDust = new Particle.DustOptions(Color.GRAY, 1.25f);
	private static Particle.DustOptions oDust = new Particle.DustOptions(Color.ORANGE, 1.25f);
	private static Particle.DustOptions yDust = new Particle.DustOptions(Color.YELLOW, 1.25f);


	@Override
	public void visualUpdate(boolean nearbyPlayer){
		// Particles are drawn only when the nearest player is within 16 blocks.
		if(closestPlayerDistance <= 16){
			// Only the two three-output recipes mark their back, left and right outputs, each in
			// its own colour.
			if(getRecipeName().equals("Oil Cracking") || getRecipeName().equals("Coal Liquefaction")){
				getWorld().spawnParticle(MineMain.version.getDustParticle(), getBackPipeLocation(), 1, gDust);
				getWorld().spawnParticle(MineMain.version.getDustParticle(), getLeftPipeLocation(), 1, yDust);
				getWorld().spawnParticle(MineMain.version.getDustParticle(), getRightPipeLocation(), 1, oDust);
			}
		}
	}

	/**
	 * Block-centre positions of the side outputs, cached on first use from the facing at that
	 * moment and not serialized.
	 */
	private transient Location leftPipe, rightPipe, backPipe;

	private Location getLeftPipeLocation(){
		if(leftPipe != null) return leftPipe;

		// Turning the facing by 270 degrees gives the left side; adding its unit direction to the
		// block centre lands in the middle of the neighbouring block.
		BlockFace leftDirection = TUMaths.rotateBlockFace(getFacing(), 270);
		// getLocation returns a copy, so add leaves the device's own location unchanged.
		return leftPipe = getLocation().add(0.5, 0.5, 0.5).add(leftDirection.getDirection());
	}

	private Location getRightPipeLocation(){
		if(rightPipe != null) return rightPipe;

		// A 90 degree turn gives the right side, the mirror of the left pipe.
		BlockFace direction = TUMaths.rotateBlockFace(getFacing(), 90);
		return rightPipe = getLocation().add(0.5, 0.5, 0.5).add(direction.getDirection());
	}

	private Location getBackPipeLocation(){
		if(backPipe != null) return backPipe;
		// The back output is the block centre moved one block opposite to the facing.
		return backPipe = getLocation().add(0.5, 0.5, 0.5).add(getFacing().getOppositeFace().getDirection());
	}

	/**
	 * Registers the device class, menu entry and crafting recipe, as the other devices do.
	 */
	public static void addDevice() {
		// Maps the name "Oil Refinery" to this class in the listener's device table.
		MinetorioListener.deviceClasses.put("Oil Refinery", OilRefinery.class);
		// A device built with a null location is used here only to obtain its item stack for the
		// menu entry.
		ItemMenu.registerDeviceStack("Oil Refinery", ItemMenu.Category.MANUFACTORING, new OilRefinery(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate", 8));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 3));
		ings.add(MineItems.getIndustrialItem("Engine Unit", 2));
		// A second throwaway device supplies the result stack for a basic recipe made of 8 Steel
		// Plate, 3 Electronic Circuit and 2 Engine Unit.
		RecipeUtils.addDefaultRecipe(new OilRefinery(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}
