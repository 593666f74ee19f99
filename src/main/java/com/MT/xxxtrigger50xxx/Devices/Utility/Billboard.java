/*
 * Shows a line of text floating above the block while the grid can pay the action power and a
 * player is within 64 blocks, and takes it away otherwise. Players change the text, its size, its
 * offsets and its rotation through a UI whose clicks ask for values in chat. Each edit removes the
 * current TextDisplay, and the next action() spawns a new one with the new settings.
 * determinePower sets the cost from the size and offsets. The display reference is transient, so
 * it is not saved and spawnText rebuilds the entity when it is null.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

public class Billboard extends Device{

	
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Billboard";

	public Billboard(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		
		
		setMaterial("WAXED_CHISELED_COPPER");
		setActionPower(2);
		setIdlePower(1);
		setActionTimer(1);
		setOpenable(true);
		setUseUI(true);
		
	}
	
	@Override
	public void postCreate(boolean firstTime) {
		// Sets the axis selector back to Y whether or not firstTime is set.
		selectedAxis = Axis.Y;
	}

	/**
	 * The yaw in degrees passed to setRotation. Each shift click adds 90 and it is never wrapped,
	 * so it runs 0, 90, 180, 270, 360 and on.
	 */
	public int directionOffset = 0;
	
	/**
	 * These shift the text from its default spot. The chat handler keeps each one between -10 and
	 * 10, and each adds its absolute value to the power cost.
	 */
	private double offsetX = 0;
	private double offsetY = 0;
	private double offsetZ = 0;
	
	private Axis selectedAxis = Axis.Y;
	private String text = "Your Text Here";

	private enum Axis{
		X,Y,Z;
	}
	/**
	 * Null means no entity exists. spawnText tests this to decide whether to spawn, and removeText
	 * sets it back to null.
	 */
	private transient TextDisplay display;

	/**
	 * Kept between 1 and 5. It multiplies the display scale, and each step above 1 adds 2 power.
	 */
	private int textSize = 1;
	
	@Override
	public void updateUI() {
	
		// Gold panes fill all 27 slots first, so the info icon at 12 and the offset icon at 14
		// overwrite them afterwards.
		for(int i=9;i<=17;i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		for(int i=0;i<=8;i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
			getInventory().setItem(i+(9*2), MainMenu.createGoldPane());
		}
		
		ItemStack infoStack = createInfoIcon();
		
		ArrayList<String> lore = new ArrayList<>();
		lore.add(MineUtil.colon(" Text", "" + text));
		lore.add(MineUtil.colon(" Text Size", textSize+""));
		
		lore.add(" ");
		lore.add(MineUtil.colon(" Left Click", "Change Text"));
		lore.add(MineUtil.colon(" Right Click", "Change Size"));
		lore.add(" ");
		lore.addAll(MineUtil.wrapText(" This will consume more power if the device has a text size greater then 1 and if its offset is increased.", 45, ChatColor.WHITE, 1));
		
		TUItems.addLore(infoStack, lore);
		getInventory().setItem(12, infoStack);
		
		
		ItemStack offsetStack = new ItemStack(Material.OBSERVER);
		
	
		ArrayList<String> offsetLore = new ArrayList<>();
		
		offsetLore.add(MineUtil.colon(" Selected Axis", selectedAxis.name()));
		offsetLore.add(MineUtil.colon(" X Offset", offsetX+""));
		offsetLore.add(MineUtil.colon(" Y Offset", offsetY+""));
		offsetLore.add(MineUtil.colon(" Z Offset", offsetZ+""));
		
		offsetLore.add(" ");
		offsetLore.add(MineUtil.colon(" Left Click", "Change Axis"));
		offsetLore.add(MineUtil.colon(" Right Click", "Set Offset"));
		offsetLore.add(MineUtil.colon(" Shift Click", "Rotate"));
		
		TUItems.setName(offsetStack, MineItems.whiteBold() + "Offset Controls");
		
		TUItems.addLore(offsetStack, offsetLore);
		
		getInventory().setItem(14, offsetStack);
		
	}
	
	@Override
	public void action() {
		
		if(getGrid() != null) {
			if(getGrid().hasPower(getActionPower())) {
				
				// When no player is within 64 blocks, the text is removed and no power is used.
				// The next action spawns it again once a player comes closer.
				if(closestPlayerDistance > 64) {
					
					removeText();
					
					return;
				}
				// This spawns the entity only when none exists, and otherwise just refreshes its
				// text.
				spawnText();

				getGrid().consumePower(this, getActionPower());
				setConsumingPower(true);
				
			}else {
				
				removeText();
				
			}
		}
		
		
		
	}
	
	@Override
	public void actionNotPowered() {
		
		removeText();
		
	}
	
	@Override
	public void cleanup() {
	
		removeText();
		
	}
	
	@Override
	public void onDeviceRemove() {
		removeText();
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		
		Player player = (Player) event.getWhoClicked();
		
		if(event.getSlot() == 12) {
			
			if(event.isRightClick()) {
				ChatInput input = new ChatInput("Enter the new text size in chat now!", true) {
					
					@Override
					public void inputAction(String message) {
						
						// Clamps the size, so 9 becomes 5 and 0 becomes 1.
						textSize = Integer.valueOf(message);
						
						if(textSize < 1) {
							textSize = 1;
						}
						
						if(textSize > 5) {
							textSize = 5;
						}
						
						MineUtil.sendMessage(player, "Text Size has been set to "+textSize+"!");
						
						updateUI();
						// The scale is applied only when the entity spawns, so the old entity is
						// dropped for the next action to rebuild it.
						removeText();
						determinePower();
						
						player.openInventory(getInventory());
						
					}
				};
				input.setIgnorePeriod(true);
				input.start(player);
				
				return;
				
			}
			
			if(event.isLeftClick()) {
				
				ChatInput input = new ChatInput("Enter the new text in chat now!", false) {
					
					@Override
					public void inputAction(String message) {
						
						// The 20-character limit counts the raw message, including any '&' colour
						// codes, before they are translated.
						if(message.length() <=20) {
							text = message;
							
							MineUtil.sendMessage(player, "Text display set to "+message+"!");
							
							updateUI();
							removeText();
							determinePower();
						}else {
							MineUtil.sendWarning(player, "The length of the text was to long. (20 character max)");
						}
						player.openInventory(getInventory());
					}
				};
				input.start(player);
				
				
				return;
				
			}
			
		}
	
		if(event.getSlot() == 14) {
			
			
			if(event.isShiftClick()) {
				
				// Rotation is applied only at spawn, so removing the text makes the next action
				// respawn it facing the new way. The cost does not change, so determinePower is
				// not called here.
				directionOffset +=90;
				removeText();
				updateUI();
				return;
				
			}
			
			if(event.isLeftClick()) {
				
				// Each left click cycles the axis X to Y, Y to Z, then Z back to X.
				switch(selectedAxis) {
				
				case X:
					selectedAxis = Axis.Y;
					break;
				case Y:
					selectedAxis = Axis.Z;
					break;
				case Z:
					selectedAxis = Axis.X;
					break;
				
				}
				
				MineUtil.sendMessage(player, "Axis set to "+selectedAxis);
				updateUI();
				player.openInventory(getInventory());
				
				return;
				
			}
			if(event.isRightClick()) {
				
				ChatInput input = new ChatInput("Enter offset for axis "+selectedAxis, false) {
					
					@Override
					public void inputAction(String message) {
						
						// One leading minus sign and one dot are stripped before the digit check, so
						// input like "--1" or "1.2.3" is refused before parseDouble.
						if(!TUMaths.containsOnlyNumber(message.replaceFirst("^-", "").replaceFirst("\\.", ""))) {
							MineUtil.sendWarning(player, "You can only enter numbers for this.");
							return;
						}
						
						// The value is clamped to between -10 and 10, so "-12.5" is stored as -10
						// on the selected axis.
						double value = Double.parseDouble(message);
						
						if(value < -10) {
							value = -10;
						}
						
						if(value > 10) {
							value = 10;
						}
						
						
						switch(selectedAxis) {
						
						case X:
							offsetX = value;
							break;
						case Y:
							offsetY = value;
							break;
						case Z:
							offsetZ = value;
							break;
						
						}
						
						MineUtil.sendMessage(player, selectedAxis +" offset set to "+value);
						
						updateUI();
						removeText();
						determinePower();
						
						player.openInventory(getInventory());
						
					}
				};
				input.setIgnorePeriod(true);
				
				input.start(player);
				
				return;
				
			}
			
			
			
			
			
			
			return;
			
		}
		
		
		
	}
	
	
	@Override
	public ArrayList<String> extraInfoLore() {
		
		ArrayList<String> lore = new ArrayList<>();
		
		
		return lore;
	}

	

	// Larger offsets and text sizes cost more power
	private void determinePower() {
		
		// Example: offsets 1.5, 0 and -2 with textSize 3 give 2 + 1.5 + 0 + 2 + 4 = 9.5. The int
		// cast truncates this to 9.
		setActionPower((int)(2 + Math.abs(offsetX) + Math.abs(offsetY) + Math.abs(offsetZ) + (2 * (textSize-1))));
		
	}
	
	public void spawnText() {
		
		// '&' colour codes are translated again on every action, from the stored raw text.
		String message = ChatColor.translateAlternateColorCodes('&', text);
		
		if(display == null) {
			
			// Adding 0.5 centres the text on the block in X and Z, and 1.25 puts it above the
			// block. The offsets are read only here, at spawn.
			Location textLocation = getLocation().clone().add(.5 + offsetX, 1.25 + offsetY, .5 + offsetZ);
			
			display = getWorld().spawn(textLocation, TextDisplay.class);
			display.setBillboard(Display.Billboard.FIXED);
			display.setAlignment(TextDisplay.TextAlignment.CENTER);
			display.setDefaultBackground(false);
			// Alpha 0 makes the background fully transparent.
			display.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
			display.setViewRange(10f);
			
			display.setRotation(directionOffset, 0);
			
			Transformation trans = display.getTransformation();
			// Multiplies the default scale in place by textSize, so a size of 3 draws text three
			// times as large.
			trans.getScale().mul(textSize);
			display.setTransformation(trans);
			
			
			MineUtil.setDisposableEntity(display);
			
		}
		if(display != null) {
			display.setText(message);
		}
		
	}
	
	public void removeText() {
		// The field is set to null even when there was no entity, so the next spawnText always
		// builds a fresh display.
		if(display != null) {
			display.remove();
		}
		
		display = null;
		
	}
	

	public static void addDevice() {
		
		MinetorioListener.deviceClasses.put(classSpacedNamed, Billboard.class);
		// Billboard(null) instances exist only to build the device item. The recipe takes an
		// observer and an Electronic Circuit.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new Billboard(null).getDeviceStack(), false);
		
	
		
		ArrayList<ItemStack> ings = new ArrayList<>();
		
		ings.add(new ItemStack(Material.OBSERVER));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		
		
		RecipeUtils.addDefaultRecipe(new Billboard(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
		
		
		
	}
	
}
