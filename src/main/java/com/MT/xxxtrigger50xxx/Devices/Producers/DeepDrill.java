/*
 * Runs one gathering attempt per action, checking grid power first, then the zone under the drill.
 * It then takes either the oil branch (water in, oil out, oil handed to LiquidUtil.moveLiquids) or
 * the item branch (tool, resource stack, output space). The item branch fires a
 * DeepDrillGatherEvent so listeners can cancel the gather or swap the receiving device or zone
 * before output is added. Each path that produces something ends in worked(), which charges the
 * action power; every failure returns before any power is consumed.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.xxxtrigger50xxx.API.MTEvents.DeepDrillGatherEvent;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Standing in a resource zone, gathers the zone's resource each action with a tool in its input
 * (a fortune tool may gather more). In an oil zone it turns neededLiquid water into oilProduce oil instead.
 */
public class DeepDrill extends Device {
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Deep Drill";

	/**
	 * Shared by every drill: the water spent and the oil made on each successful oil action.
	 */
	public static int neededLiquid = 10;
	public static int oilProduce = 10;

	public DeepDrill(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("LODESTONE");
		setActionTimer(1);
		setActionPower(10);
		setIdlePower(2);
		setPollutionGen(3);
		useAutoSlots();
		setOpenable(true);
		setUseUI(true);
		addLiquidType(LiquidType.WATER, 1000);
		addLiquidType(LiquidType.OIL, 1000);
		standardMoverBehavior = true;
		updateDeviceHeadItem();
	}

	@Override
	public void action() {
		if(getGrid() == null || !getGrid().hasPower(getActionPower())) {
			setFailReason("Not Enough Power");
			return;
		}
		ResourceZone zone = ResourceZone.getZone(getLocationREADONLY());
		if(zone == null) {
			setFailReason("Not In A Resource Zone");
			return;
		}
		if(zone.isOil()) {
			if(!hasLiquid(LiquidType.WATER, neededLiquid)) {
				setFailReason("Needs Water");
				return;
			}
			// The whole batch must fit. With the 1000 cap and oilProduce 10, 990 stored passes
			// (990 + 10 = 1000), but 995 fails (1005) even though 5 units of room remain.
			if(getStoredLiquid(LiquidType.OIL) + oilProduce > getMaxLiquid(LiquidType.OIL)) {
				setFailReason("Oil Storage Full");
				return;
			}
			// Water is removed only after both checks pass, so a full oil tank never wastes water.
			removeLiquid(LiquidType.WATER, neededLiquid);
			addLiquid(LiquidType.OIL, oilProduce);
			LiquidUtil.moveLiquids(this, LiquidType.OIL);
			worked();
			return;
		}
		ItemStack tool = null;
		// The first input stack whose material is a tool is used; any later tools are ignored.
		for(ItemStack stack : getInputItems()) {
			if(MineUtil.isTool(stack.getType())) {
				tool = stack;
				break;
			}
		}
		if(tool == null) {
			setFailReason("Needs A Tool");
			return;
		}
		ItemStack gathered = zone.getResourceStack(1);
		// A null resource stack ends the action quietly, leaving the previous fail reason in
		// place.
		if(gathered == null) return;
		if(getOutputSlotFor(gathered) == -1) {
			setFailReason("No Output Space");
			return;
		}
		// The fortune roll happens before the event, so listeners see the amount that would be
		// added.
		DeepDrillGatherEvent event = new DeepDrillGatherEvent(this, zone, tool, fortuneDrop(tool, gathered));
		Bukkit.getPluginManager().callEvent(event);
		// A cancelled gather, or a listener that cleared the device or zone, ends the action with
		// no fail reason and no power charge.
		if(!event.isGather() || event.getDevice() == null || event.getZone() == null) return;
		// When a listener moved the gather to another zone, the resource is drawn from that zone
		// and gets its own fortune roll, instead of using the event's stack.
		ItemStack mined = event.getZone() == zone ? event.getMined() : event.getZone().getResourceStack(1);
		if(mined == null) return;
		if(event.getZone() != zone) mined = fortuneDrop(tool, mined);
		// Output goes to the event's device, which may not be this drill, yet power is still
		// charged to this drill's grid in worked().
		if(!event.getDevice().addOutput(mined)) {
			setFailReason("No Output Space");
			return;
		}
		logItem(mined, mined.getAmount());
		worked();
	}

	private void worked() {
		// getGrid() is non-null here because action() returns early when it is null.
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		setFailReason("None");
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, DeepDrill.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new DeepDrill(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate", 8));
		ings.add(MineItems.getIndustrialItem("Engine Unit", 4));
		ings.add(MineItems.getIndustrialItem("Advanced Circuit", 2));
		RecipeUtils.addDefaultRecipe(new DeepDrill(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, false);
	}
}
