package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;

/**
 * Makes power under an open sky while its light is up: the Solar Panel by day, the Moonlight Panel by
 * night. Each point of mirrorBoost a Solar Mirror hands over is spent on one producing action, which
 * then makes twice the power.
 */
public abstract class LightPanel extends Device {

	private static final long serialVersionUID = 1L;

	public int mirrorBoost = 0;
	private int lastPower = 0;
	private boolean byNight;
	private boolean skyBlocked = false;

	public LightPanel(Location loc, String name, int powerGen, boolean byNight) {
		super(loc);
		setMaterial("DAYLIGHT_DETECTOR");
		deviceName = name;
		this.byNight = byNight;
		setActionTimer(1);
		setOpenable(true);
		setUseUI(true);
		setStoreForm(false);
		setPowerGen(powerGen);
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
		ArrayList<String> lore = TUItems.basicLore(ChatColor.GOLD + " Production:" + ChatColor.WHITE + " " + lastPower
				+ MineItems.getEnergyIcon() + "/" + getPowerGen() + MineItems.getEnergyIcon());
		if(mirrorBoost > 0) {
			lore.add(MineUtil.colon(" Mirror Boost", "" + mirrorBoost));
		}
		showInfoUI(0, TUItems.setModelData(TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Power Generation", withFailReason(lore)), 9531));
	}

	@Override
	public void action() {
		// Reset first so that every early return reports no production.
		setProducingPower(false);
		lastPower = 0;
		// Without a grid there is nowhere to deliver power, and no fail reason is set.
		if(getGrid() == null) return;
		// The sky is read only while the chunk is loaded; otherwise the last reading stands.
		if(isChunkLoaded()) skyBlocked = getLocationREADONLY().getBlock().getRelative(BlockFace.UP).getLightFromSky() < 15;
		if(skyBlocked) {
			setFailReason("Sky is blocked");
			return;
		}
		// Ticks 0 to 11999 of each 24000-tick day count as day. The panel fails when that matches
		// byNight.
		if(getWorld().getTime() % 24000 < 12000 == byNight) {
			setFailReason(byNight ? "No Moonlight" : "No Sunlight");
			return;
		}
		int powerGen = getPowerGen();
		// One boost point is spent per producing action. With 3 points, the next three actions
		// make 4 instead of 2 on a Solar Panel.
		if(mirrorBoost > 0) {
			mirrorBoost--;
			powerGen += getPowerGen();
		}
		lastPower = powerGen;
		getGrid().addPower(this, powerGen);
		setProducingPower(true);
	}
}
