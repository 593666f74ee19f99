/*
 * Collects items from the nebula fields of the device's ship core. It outputs one item each time
 * that item's counter reaches 100. Each action, every field rolls one item from its composition
 * and adds one to that item's counter, capped at 100. Then, if an output slot is free, every
 * counter at 100 is reset and a copy of its item is placed in an output slot; on a productivity
 * tick a counter of at least 50 also qualifies. The counters live in a transient map that is
 * recreated empty whenever it is found null, and extraInfoLore lists them together with each
 * field's density and composition.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import static org.bukkit.ChatColor.UNDERLINE;
import static org.bukkit.ChatColor.WHITE;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.NebulaField;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ParticleCollector extends Device {
	
	/**
	 * collect particles 
	 */
	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Particle Collector";
	public ParticleCollector(Location loc) {
		super(loc);
		
		deviceName = classSpacedNamed;
		setMaterial("LOOM");
		
		setActionPower(5);
		setIdlePower(1);
		setActionTimer(1);

		useAutoSlots();
		setOpenable(true);
		setUseUI(true);
		
		updateDeviceHeadItem();
		
		displayLockedHorizontal = true;
		
		setModuleSlots(6);
		
		
	}
	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	
	
	/**
	 * Keys are ItemStacks compared with equals, so rolls of equal stacks add to one counter.
	 */
	private transient HashMap<ItemStack, Integer> collectedParticles = new HashMap<ItemStack, Integer>();
	@Override
	public void action() {
		// Without a grid or a ship core the action ends silently, with no fail reason set.
		if(getGrid() == null) return;
		if(getCore() == null) return;
		
		if(collectedParticles == null) {
			collectedParticles = new HashMap<ItemStack, Integer>();
		}
		
		if(!getGrid().hasPower(getActionPower())) {
			setFailReason("Need more power");
			return;
		}
		
		//for every nebula field, roll a item to collect
		
		for(NebulaField field : getCore().getNebulaFields()) {
			
			// There is one roll per field per action: a core with three fields adds three counts,
			// possibly all to the same item.
			ItemStack rolled = field.rollComposition();
			
			int collected = collectedParticles.getOrDefault(rolled, 0);
			
			collected += 1;
			
			// Counting happens before the output-slot check below, so counters keep rising while
			// output is blocked. The cap stops them at one item's worth.
			if(collected > 100) {
				collected = 100;
			}
			
			collectedParticles.put(rolled, collected);
			
		}
		
		//iterate through all collected
		
		
		if(getOutputSlot() == -1) {
			setFailReason("Output slots full");
			return;
		}
		
		
		for(ItemStack stack : new ArrayList<ItemStack>(collectedParticles.keySet())) {
			
			// The doubled value is local only. On a productivity tick a stored 50 is treated as
			// 100 and emits an item, while the stored counter itself is never doubled.
			int particles = collectedParticles.get(stack);
			
			
			if(productivityTick()) {
				particles *= 2;
			}
			
			// An earlier item of this action may have taken the last free output slot.
			if(particles >= 100 && getOutputSlot() != -1) {
				
				// Resetting to 0 instead of subtracting 100 drops any surplus: a doubled 80 gives
				// 160, yet only one item is emitted.
				collectedParticles.put(stack, 0);
				
				getInventory().setItem(getOutputSlot(), stack.clone());
			}
			
			
			// Productivity advances once for each stored item each action, whether or not that
			// item produced output.
			incrementProductivity();
		}
		
		
		
			
		
	}
	
	@Override
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = new ArrayList<String>();
		
		//transient map is not restored after loading
		if(collectedParticles == null) {
			collectedParticles = new HashMap<ItemStack, Integer>();
		}
		
		//particles 
		ArrayList<ItemStack> stored = new ArrayList<>(collectedParticles.keySet());
		
		if(stored.size() > 0) {
			lore.add(" ");
			lore.add(MineItems.uiTitle() + " Stored Particles");
			
			
			
			for(ItemStack stack : stored) {
				// Counters at 0, such as those just emptied into output, are hidden.
				int particles = collectedParticles.get(stack);
				
				if(particles > 0) {
					lore.add(WHITE+"  - "+TUItems.getItemName(stack)+" "+particles+"/100");
				}
				
			}
		}
		
		//nebula fields

		if(getCore() == null) {
			return lore;
		}

		ArrayList<NebulaField> fields = getCore().getNebulaFields();
		
		if(fields.size() == 0) {
			return lore;
		}
		
		lore.add(" ");
		lore.add(MineItems.uiTitle() + " Nebula Fields");
		
		for(NebulaField field : fields) {
			
			lore.add("  "+WHITE+UNDERLINE+field.getFieldName());
			// Density is shown as a percentage by multiplying by 100, so 0.25 shows as 25.0%.
			// Composition chances are already whole percents.
			lore.add(WHITE+"   Density "+field.getDensity()*100+"%");
			
			HashMap<ItemStack, Integer> chances = field.getCompositionChances();
			
			if(chances.size() > 0) {
				lore.add(WHITE+"   Nebula Composition");
			}
			
			for(ItemStack stack : new ArrayList<ItemStack>(chances.keySet())) {
				
				int chance = chances.get(stack);
				
				lore.add(WHITE+"    - "+chance+"% "+TUItems.getItemName(stack));
				
			}
			
		}
		
		return lore;
	}
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, ParticleCollector.class);
		// Registered under manufacturing. The advanced recipe is 5 Low Density Structures, 3
		// Electric Engine Units and 3 Processing Units.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new ParticleCollector(null).getDeviceStack(), false);
		
		//setup recipe
		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Low Density Structure"	,5));
		ings.add(MineItems.getIndustrialItem("Electric Engine Unit"	,3));
		ings.add(MineItems.getIndustrialItem("Processing Unit"	,3));
		
		RecipeUtils.addDefaultRecipe(new ParticleCollector(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
		
		
	}
}
