/*
 * Runs a launch device that picks one batch of identical items from its own slots, burns petrol,
 * places the batch in the output slots of a chosen cargo pad and then plays a rocket launch
 * animation. The player picks the target by clicking the info icon, which cycles through the
 * placer's pads. Only the pad's name is stored in linkedPad, so the pad is looked up by name on
 * every action and every UI refresh. action() checks, in order, the link, the pad, sky clearance,
 * items, target space, fuel and, for a pad in another world, the distance to its ship core; only
 * after all of these pass does it remove fuel and items. The launch visuals are repeating
 * scheduler tasks that move an entity upward each tick and remove it when they finish.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.WHITE;
import static org.bukkit.ChatColor.YELLOW;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.MoverIOCenter;
import com.MT.xxxtrigger50xxx.Devices.Transport.RocketSilo;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CargoRocket extends Device{
	
	
	/**
	 * Create a cargo rocket, takes items from its inventory and transfers them to a cargo pad in a inter spaceship rocket
	 */
	private static final long serialVersionUID = 1L;
	
	private static String classSpacedNamed = "Cargo Rocket";
	/**
	 * The location may be null: addDevice builds instances that way only to read the device item
	 * stack.
	 */
	public CargoRocket(Location loc) {
		super(loc);
		setMaterial("TARGET");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(0);
		setActionPower(5);
		
		setUseUI(true);
		
		// Each launch takes 500 petrol, so a full 1000 tank covers two launches.
		addLiquidType(LiquidType.PETROL, 1000);
		setupCargoUI();
		
		updateDeviceHeadItem();

		displayYawOffset = 90;

		displayYOffset = -0.501;
		displayZOffset = 0.501;
    	
    	
    	lockRotation = true;
    	
    	
		standardMoverBehavior = true;
	}
	
	//ui setup
	public void setupCargoUI() {
		// Slots 9 to 26, two rows of 9, are at once the clickable, input and output area, so the
		// same 18 slots hold the launch cargo and count as output.
		ArrayList<Integer> slots = new ArrayList<Integer>();
		for(int i = 9; i <= 26; i++) {
			slots.add(i);
		}
		setClickableSlots(slots);
		setInputSlots(slots);
		setOutputSlots(slots);
		
		
		// The top row, 0 to 8, is filled with gold panes as a frame. Slot 4 is then overwritten
		// with the info icon that onUIClick reacts to.
		for(int i = 0; i <= 8; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		
		
		getInventory().setItem(4, createInfoIcon());
		
		
	}
	
	@Override
	public void updateUI() {
		// The info icon is rebuilt from scratch on each call and written to slot 4, so lore never
		// builds up across refreshes.
		ItemStack stack = createInfoIcon();
		ArrayList<String> lore = new ArrayList<>();
		
		if(linkedPad != null) {
			
			CargoPad pad = CargoPad.getPadByName(linkedPad);
			
			if(pad != null && pad.getCore() != null) {
				ShipCore core = pad.getCore();
				// The device's own position is the start distance of its world's planet, or 0 when
				// the world is not a planet. The shown distance is the absolute gap to the ship
				// core: a core at 120 and a planet at 40 give 80, which is within the range of
				// 100.
				Planet planet = PlanetHandler.getPlanetByWorld(getWorld());
				
				double devicePOS = 0;
				
				if(planet != null) {
					devicePOS = planet.getStartPlanetDistance();
				}
				
				double distance = TUMaths.roundDouble(Math.abs(core.getSpacePosition()-devicePOS), 2);
				
				
				lore.add(" " + MineUtil.colon("Target Distance", distance+""));
				lore.add(" " + MineUtil.colon("Rocket Range", maxTravelDistance+""));
			}
			
			
		}
		
		
		lore.add(" " + MineUtil.colon("Stored Petrol", getStoredLiquid(LiquidType.PETROL)+""));
		lore.add(" ");
		lore.add(" " + MineItems.whiteBold() + "Selectable Targets");
		// The '>>' marker shows the current choice. It sits on 'None' when nothing is linked,
		// otherwise on the matching pad name further down.
		if(linkedPad == null) {
			
			lore.add(WHITE+"  >> None");
			
		}else {
			lore.add(WHITE+"  None");
		}
		
		//display all the cargo pads
		
		
		ArrayList<CargoPad> pads = CargoPad.getPads(getPlacerUUID());
		// Records whether the stored name matched any of the placer's pads. A name that matches
		// none of them is listed in red as missing.
		boolean foundLinkedPad = false;
		
		for(CargoPad pad : pads) {
			
			
			if(linkedPad == null) {
				
				lore.add(WHITE+"  "+pad.getCargoName());
				
			}else {
				
				if(pad.getCargoName().equals(linkedPad)) {
					foundLinkedPad = true;
					lore.add(WHITE+"  >> "+pad.getCargoName());
				}else {
					lore.add(WHITE+"  "+pad.getCargoName());
				}
				
			}
			
		}
		
		//if linked pad is not null but not found its missing
		
		if(linkedPad != null) {
			if(!foundLinkedPad) {
				lore.add(RED+"  >> "+linkedPad + " (Missing Pad)");
			}
		}
		
		// The change-target hint appears only when at least one pad exists to cycle to.
		if(pads.size() > 0) {
			
			lore.add(" ");
			lore.add(YELLOW+"  -> Click to change target");
			
		}
		
		TUItems.addLore(stack, lore);
		getInventory().setItem(4, stack);
		
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.FIREWORK_ROCKET, 1.0D);
	}
	
	
	//add the device to the minetorio listener array
	
	public static void addDevice() {
		
		// Registers the class under its spaced name and adds its item to the logistics menu. The
		// advanced recipe is one Mover and four Steel Plates.
		MinetorioListener.deviceClasses.put(classSpacedNamed, CargoRocket.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new CargoRocket(null).getDeviceStack(), false);
		
		
		//setup recipe
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Mover"));
		ings.add(MineItems.getIndustrialItem("Steel Plate"	,4));
		
		RecipeUtils.addDefaultRecipe(new CargoRocket(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
		
		
		
	}
	
	
	//custom UI click
	@Override
	public void onUIClick(InventoryClickEvent event) {
		if(event.isLeftClick()) {
			
			if(event.getSlot() == 4) {
				//cycle to the next cargo pad
				CargoPad nextPad = RocketSilo.getNextEntry(CargoPad.getPads(getPlacerUUID()), CargoPad.getPadByName(linkedPad));
				
				if(nextPad != null) {
					linkedPad = nextPad.getCargoName();
				}else {
					linkedPad = null;
				}
				
				//play click sound
				getLocation().getWorld().playSound(getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
				updateUI();
			}
			
		}
	}
	
	
	/**
	 * Holds only the target pad's name and is resolved with CargoPad.getPadByName each time, so a
	 * name that no longer resolves blocks launches and shows as missing.
	 */
	private String linkedPad = null;
	
	//how far the rocket can travel
	private static double maxTravelDistance = 100;
	
	
	/**
	 * Cached sky-clearance result. It starts false and is recomputed only while a player is within
	 * 8 blocks horizontally, so a rocket nobody has come near keeps failing the clearance check.
	 */
	private boolean hasClearance = false;
	@Override
	public void action() {
		
		if(linkedPad == null) {
			setFailReason("No linked pad");
			return;
		}
		
		CargoPad target = CargoPad.getPadByName(linkedPad);
		
		if(linkedPad != null && target == null) {
			setFailReason("Target pad is missing");
			return;
		}
		
		if(MinetorioListener.isPlayerNearby2D(getLocationREADONLY(), 8)) {
			// A sky light level of 15 on the block directly above means nothing blocks the sky
			// over the rocket.
			hasClearance = getLocationREADONLY().getBlock().getRelative(BlockFace.UP).getLightFromSky() >= 15;
		}
		
		if(!hasClearance) {
			setFailReason("Blocks Above, Need Clearance");
			return;
		}
		
		
		ArrayList<ItemStack> stacks = getInputItems();
		if(stacks.size() == 0) {
			setFailReason("Nothing to launch");
			return;
		}
		
		ItemStack sendStack = null;
		int requiredAmount = 0;
		
		// Selects the first item whose total across all input slots reaches the mover batch size
		// for its type and whose batch fits in the target pad. For example, 10 and 30 of the same
		// item with a batch size of 32 total 40, so a 32-item batch is chosen.
		for(ItemStack stack : stacks) {
			if(stack == null) continue;
			
			requiredAmount = MineUtil.getMoverMaxStackSize(stack.getType(), MoverIOCenter.DeviceIOType.STANDARD);
			
			//find total amount
			int totalFound = 0;
			for(ItemStack other : stacks) {
				if(other == null) continue;
				if(other.isSimilar(stack)) {
					totalFound += other.getAmount();
				}
			}
			
			//check if there is enough of this item
			if(totalFound >= requiredAmount) {
				
				//check if there is enough space
				
				int requiredSlots = 1;
				// Unstackable items are delivered one per slot, so the target needs as many empty
				// slots as items. A stackable batch goes into a single slot.
				if(stack.getMaxStackSize() <= 1) {
					requiredSlots = requiredAmount;
				}
				
				//count open slots
				int openSlots = 0;
				// Counts empty slots across the pad's whole storage contents, not only its output
				// slots.
				for(ItemStack targetItem : target.getInventory().getStorageContents()) {
					if(targetItem == null || targetItem.getType().isAir()) {
						openSlots++;
						continue;
					}
				}
				
				
				if(openSlots >= requiredSlots) {
					//ready to send
					sendStack = stack.clone();
					sendStack.setAmount(requiredAmount);
					break;
				}
			}
			
			
		}
		
		if(sendStack == null) {
			setFailReason("No transferable items / insufficient target space");
			return;
		}
		
		// Fuel is checked after items, so missing cargo is reported first. Fuel is deducted only
		// once every check has passed.
		int requiredPetrol = 500;
		if(getStoredLiquid(LiquidType.PETROL) < requiredPetrol) {
			setFailReason("Need at least "+requiredPetrol+" petrol!");
			return;
		}
		
		
		//calculate distance from source and target
		
		boolean sameWorld = target.getWorld() == this.getWorld();
		
		// Pads in the same world skip the range check entirely. The ship-core distance applies
		// only across worlds.
		if(!sameWorld) {
			//check if in range
			ShipCore core = target.getCore();
			
			if(core == null) {
				setFailReason("Ship Core Missing");
				return;
			}
			
			double position = core.getSpacePosition();
			
			double planetPosition = 0;
			
			Planet planet = PlanetHandler.getPlanetByWorld(getWorld());
			
			if(planet != null) {
				planetPosition = planet.getStartPlanetDistance();
			}
			
			double distance = Math.abs(position - planetPosition);
			
			// The range limit is exclusive: a distance of exactly 100 fails.
			if(distance >= maxTravelDistance) {
				setFailReason("Target is to far. "+distance+"/"+maxTravelDistance);
				return;
			}
			
			
		}
		
		//remove petrol
		setStoredLiquid(LiquidType.PETROL, getStoredLiquid(LiquidType.PETROL) - requiredPetrol);
		
		
		//remove items, we never reach this part without enough items
		int remaining = sendStack.getAmount();

		// Takes the batch from matching input stacks in slot order until it is covered. Continuing
		// the earlier example, the first stack loses 10 and the second loses 22, leaving 8.
		for (ItemStack stack : stacks) {
			if (stack == null || !stack.isSimilar(sendStack)) continue;
			if (remaining <= 0) break;

			int remove = Math.min(stack.getAmount(), remaining);
			stack.setAmount(stack.getAmount() - remove);
			remaining -= remove;
		}
		
		
		//send items
		if(sendStack.getMaxStackSize() <= 1) {
			
			// Each unstackable item asks the pad for a fresh output slot, relying on the previous
			// setItem to have filled the last one. The loop stops early when the pad returns -1.
			for(int i = 0; i < sendStack.getAmount(); i++) {
				int slot = target.getOutputSlot();
				
				if(slot == -1) {
					break;
				}
				
				ItemStack single = sendStack.clone();
				single.setAmount(1);
				target.getInventory().setItem(slot, single);
			}
			
		}else {
			int slot = target.getOutputSlot();
			if(slot != -1) {
				target.getInventory().setItem(slot, sendStack);
			}
			
		}
		
		
		// Each sound plays only when a player is within 6 blocks of that device, using the
		// rocket's and the pad's own closestPlayerDistance.
		if(closestPlayerDistance <= 6) {
			getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_VAULT_EJECT_ITEM, 1.0F, 0.8F);
		}
		
		if(target.closestPlayerDistance <= 6) {
			target.getLocation().getWorld().playSound(target.getLocation(), Sound.BLOCK_VAULT_INSERT_ITEM, 1.0F, 0.8F);
		}
		
		
		launchVisual();
		
		
	}
	
	public void launchVisual() {
		
		
		// The animation copies the device's current display entity; without one, nothing is shown.
		ItemDisplay skin = linkedDisplay;
		if (skin == null) return;

		// Spawn a temporary copy for the launch visual
		Location spawnLocation = skin.getLocation();
		// A separate ItemDisplay with the skin's item and transformation is launched, so the
		// device's own display stays in place.
		ItemDisplay display = spawnLocation.getWorld().spawn(spawnLocation, ItemDisplay.class);

		display.setItemStack(skin.getItemStack());  // same item
		display.setTransformation(skin.getTransformation());

		MineUtil.setDisposableEntity(display);
		// At 0.5 blocks per tick for at most 200 ticks, the copy rises up to 100 blocks. It ends
		// sooner if it passes the world's max height plus 10.
		launchDisplayLikeRocket(display, 0.5, 200);
	}
	
	  /**
     * Launches an entity upward like a rocket.
     * Spawns flame/smoke particles at its base during flight.
     */
    public static void launchEntityLikeRocket(Entity entity, double thrust, int maxTicks) {

        if (entity == null || !entity.isValid()) return;

        World world = entity.getWorld();

        // The task runs every tick and keeps its own tick counter. It cancels itself when the
        // entity becomes invalid. It also ends, removing the entity with a final explosion
        // particle, once maxTicks ticks have run or the entity climbs above the world's max height
        // plus 10.
        BukkitRunnable task = new BukkitRunnable() {

            int ticks = 0;

            @Override
            public void run() {

                if (!entity.isValid()) {
                    this.cancel();
                    return;
                }

                // Apply upward launch motion
                Vector velocity = entity.getVelocity();
                // Each tick adds thrust to the vertical velocity, capped at 3.5. From rest, a
                // thrust of 0.5 reaches the cap after seven ticks, before gravity.
                velocity.setY(Math.min(velocity.getY() + thrust, 3.5D));
                entity.setVelocity(velocity);

                // Exhaust position (base of rocket)
                Location base = entity.getLocation().clone().add(0, -0.5D, 0);

                // Fire / spark core
                world.spawnParticle(
                        Particle.FLAME,
                        base,
                        8,
                        0.2, 0.1, 0.2,
                        0.01,
                        null,
                        true
                );

                // Smoke trail
                world.spawnParticle(
                        Particle.LARGE_SMOKE,
                        base,
                        4,
                        0.25, 0.15, 0.25,
                        0.01,
                        null,
                        true
                );

                // Hot sparks / embers
                world.spawnParticle(
                        Particle.CRIT,
                        base,
                        3,
                        0.15, 0.15, 0.15,
                        0.01,
                        null,
                        true
                );

                ticks++;

                // Cleanup
                if (ticks >= maxTicks || entity.getLocation().getY() > world.getMaxHeight() + 10) {

                    world.spawnParticle(
                            Particle.EXPLOSION,
                            entity.getLocation(),
                            1,
                            0, 0, 0,
                            0,
                            null,
                            true
                    );

                    entity.remove();
                    this.cancel();
                }
            }
        };

        task.runTaskTimer(MineMain.getPlugin(), 0L, 1L);
    }

    /**
     * Launches a display entity (ItemDisplay, TextDisplay, BlockDisplay)
     * upward like a rocket with flame and smoke trail.
     */
    public static void launchDisplayLikeRocket(Display display, double speed, int maxTicks) {

        if (display == null || !display.isValid()) return;

        World world = display.getWorld();

        BukkitRunnable task = new BukkitRunnable() {

            int ticks = 0;

            @Override
            public void run() {

                // An invalid display is still removed before the task cancels, so no copy is left
                // behind.
                if (!display.isValid()) {
                    display.remove();
                    this.cancel();
                    return;
                }

                // Move display upward
                Location loc = display.getLocation().clone();
                loc.add(0, speed, 0); // upward movement
                // The display is moved by teleporting a fixed step up each tick rather than by
                // setting a velocity.
                display.teleport(loc);

                // Rocket exhaust position (base of display)
                Location exhaust = loc.clone().add(0, -0.6D, -0.5D);

                // Flame
                world.spawnParticle(
                        Particle.FLAME,
                        exhaust,
                        6,
                        0.15, 0.1, 0.15,
                        0.01,
                        null,
                        true
                );

                // Smoke trail
                world.spawnParticle(
                        Particle.LARGE_SMOKE,
                        exhaust,
                        3,
                        0.2, 0.15, 0.2,
                        0.01,
                        null,
                        true
                );

                ticks++;

                // cleanup
                if (ticks >= maxTicks || loc.getY() > world.getMaxHeight() + 10) {

                    world.spawnParticle(
                            Particle.EXPLOSION,
                            loc,
                            1,
                            0, 0, 0,
                            0,
                            null,
                            true
                    );

                    // Removing the display here disposes of the copy made in launchVisual once its
                    // flight ends.
                    display.remove();
                    this.cancel();
                }
            }
        };

        task.runTaskTimer(MineMain.getPlugin(), 0L, 1L);
    }
	
}
