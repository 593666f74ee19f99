/*
 * Runs the radiation gameplay. On each ServerTimeUpdate it ticks every saved radiation source,
 * then raises or lowers each online player's stored rads and turns high totals into hunger,
 * experience loss and damage. Mobs that spawn, crops that grow and animals that breed inside
 * radiation can mutate, and the other handlers change what those mutants drop. Three shared keys
 * link the handlers: radKey on spawn-time modifiers, mutantKey as both a data tag and a scale
 * modifier, and radiatedCropKey on harvested items. The per-location rad-crop records kept in
 * SuperChunk are shared by the grow, drop and plant handlers.
 */
package com.MT.xxxtrigger50xxx.Radiation;

import com.MT.triggersUtility.Events.ServerTimeUpdate;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.PluginSupport.WorldGuardSupport;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Animals;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Transformation;

public class RadiationListener implements Listener{
	/**
	 * Player UUIDs and their rads.
	 */
	private static HashMap<UUID, Double> rads = new HashMap<UUID, Double>();
	
	/**
	 * Rads removed by eaten food. Consumed on the next tick.
	 */
	private static HashMap<UUID, Double> foodRads = new HashMap<UUID, Double>();
	
	/**
	 * Order matters here: sources tick before any reading, so players see this update's values.
	 * The mutant animal pass runs afterwards and only on every fourth time value.
	 */
	@EventHandler
	public void onRadSecond(ServerTimeUpdate event) {
		// Looping over a copy keeps the loop valid even if a tick changes the saved list.
		for(RadiationSource rs: new ArrayList<>(RadiationDataBase.db.saved)) {
			rs.tick();
		}
		// maxRads caps the stored total. It also sets the range of the random roll and the
		// fraction shown on the rad bar.
		double maxRads = 10000;
		for(Player player : Bukkit.getOnlinePlayers()) {
			UUID uuid = player.getUniqueId();
			//find the player's rads from their last tick
			double currentRads = rads.getOrDefault(uuid, 0.0);
			// startingRads is kept so the alert further down fires only when the total actually
			// changed.
			double startingRads = currentRads;
			//have they left the area?
			double radsAtLocation = RadiationSource.getHighestRadiationAt(player.getEyeLocation());
			//cap the radiation taken from the location.
			if(radsAtLocation >= 1500) {
				radsAtLocation = 1500;
			}
			double flatProtection = getFlatProtection(player);
			// Each 300 protection removes another 20% of what is left after the flat subtraction.
			// Example: 1000 rads at the eyes with a full hazmat suit (300) gives 0.2, and (1000 -
			// 300) * 0.8 = 560 rads are added.
			double pctReduction = (flatProtection / 300) * 0.2;
			// A tick is safe when the reading is below 2, when the region disallows radiation, or
			// when protection absorbs the whole reading. Because readings are capped at 1500,
			// protection of 1500 or more makes every location safe.
			boolean safe = false;
			if(radsAtLocation < 2) {
				safe = true;
			}
			else if(!WorldGuardSupport.radiationAllowed(player.getEyeLocation())) {
				safe = true;
			}
			if(!safe) {
				if(radsAtLocation - flatProtection > 0) {
					/**
					 * Final rads.
					 * Flat protection is subtracted first, then the rest is
					 * reduced by a further 20% per 300 protection.
					 */
					double added = ((radsAtLocation - flatProtection) * (1 - pctReduction));
					currentRads += added;
				}
				else {
					safe = true;
				}
			}
			// Recovery is 40 per safe tick, or 120 while the feet are in water, clamped at 0.
			// Example: 100 rads in water gives -20, which is clamped to 0.
			if(safe) {
				if(currentRads > 0) {
					currentRads -= 40;
					if(player.getLocation().getBlock().getType() == Material.WATER) {
						currentRads -= 80;
					}
					if(currentRads < 0) {
						currentRads = 0;
					}
				}
			}
			// Food relief is applied after the clamp, so the total can go negative. A negative
			// total drops to the else branch and clears the entry. Example: 50 rads and a fish
			// (500) gives -450, so the entry is removed.
			if(foodRads.containsKey(uuid)) {
				currentRads -= foodRads.get(uuid);
				foodRads.remove(uuid);
			}
			//damage and level loss equations.
			if(currentRads > 0) {
				//update
				if(currentRads < maxRads) {
					// After this branch the stored value is always above 0 and no more than
					// maxRads.
					rads.put(uuid, currentRads);
				}
				else {
					//cap
					currentRads = maxRads;
					rads.put(uuid, maxRads);
				}
				// One roll is shared by every check below. The hunger test doubles the roll, so it
				// passes on half the range the experience test does: at 4000 rads, hunger needs a
				// roll of at most 2000, experience at most 4000.
				int rolled = TUMaths.rollRange(0, (int) (maxRads * 2));
				if(player.getFoodLevel() >= 1 && rolled*2 <= currentRads) {
					player.setFoodLevel(player.getFoodLevel() - 1);
				}
				
				if(player.getExp() >= 0.025 && rolled <= currentRads) {
					// Experience progress runs from 0 to 1, so each hit removes 2.5% of the bar.
					player.setExp(player.getExp() - 0.025f);
				}
				
				// From half of maxRads (5000) upward, a roll at most equal to the total hurts on
				// every third time value. A roll of at most 1000 adds a second hit.
				if(currentRads >= maxRads / 2) {
					if(rolled <= currentRads) {
						if(TUMaths.isMultipleOf(event.getTime(), 3)) {
							player.damage(2);
						}
					}
					if(currentRads >= 1900) {
						if(rolled <= 1000) {
							player.damage(2);
						}
					}
				}
			}
			else {
				// Removing zero or negative totals keeps the map holding only positive values, and
				// getOrDefault reads a missing entry as 0.
				rads.remove(uuid);
			}
			//onscreen alert
			if(startingRads != currentRads) {
				PlayerData pd = PlayerData.getPlayerData(uuid.toString());
				double change = currentRads - startingRads;
				// The ambient sound plays only while rads are rising, and only on a roll of at
				// most 10 out of 0 to 99. Volume is the fraction of maxRads with a floor of 0.2,
				// so 5000 rads plays at 0.5.
				if(change > 0 && TUMaths.rollRange(0, 99) <= 10) {
					float volume = (float) Math.max(currentRads / maxRads, 0.2);
					player.playSound(player, Sound.AMBIENT_BASALT_DELTAS_ADDITIONS, volume, 1.5f); 
				}
				pd.showRadBar(player, currentRads / maxRads, change, flatProtection);
			}
		}
		
		// Only adult animals that carry the mutant tag and a hunger effect count here, as onSpawn
		// and onBreedEvent give them. Growth scales with the reading divided by 100, capped at 1:
		// at 50 rads each pass adds 0.0005 to the scale. An animal outside any radiation takes 5
		// damage instead.
		if(TUMaths.isMultipleOf(event.getTime(), 4)) {
			for(World world : Bukkit.getWorlds()) {
				for(LivingEntity entity: world.getLivingEntities()) {
					if(entity instanceof Animals) {
						Animals animal = (Animals) entity;
						if(animal.isAdult() && animal.hasPotionEffect(PotionEffectType.HUNGER)&& animal.getPersistentDataContainer().has(mutantKey)) {
							double radsAtLocation = RadiationSource.getHighestRadiationAt(animal.getEyeLocation());
							double intensity = radsAtLocation / 100d;
							if(intensity > 1) {
								intensity = 1;
							}
							if(radsAtLocation > 0) {
								incrementScale(animal, mutantKey, 0.001 * intensity);
							}
							else {
								animal.damage(5);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Replaces the scale modifier found under the given key with one under mutantKey,
	 * adding amount to it. Negative amounts shrink the entity.
	 * The modifier is kept between -0.9 and 1.0.
	 */
	@SuppressWarnings("deprecation")
	public static void incrementScale(LivingEntity entity, NamespacedKey key, double amount) {
		if(entity == null) {
			return;
		}
		// Entities with no scale attribute are left unchanged.
		AttributeInstance attr = entity.getAttribute(Attribute.SCALE);
		if(attr == null) {
			return;
		}
		//find pre existing modifier.
		double current = 0;
		AttributeModifier existing = null;
		for(AttributeModifier mod : attr.getModifiers()) {
			if(mod.getKey().equals(key)) {
				current = mod.getAmount();
				existing = mod;
				break;
			}
		}
		// The old modifier is removed first, so its amount is counted only once, through current.
		if(existing != null) {
			attr.removeModifier(existing);
		}
		double newValue = current + (amount);
		//cap.
		newValue = Math.max(-0.9, Math.min(newValue, 1.0));
		AttributeModifier newMod = new AttributeModifier(mutantKey, newValue, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
		attr.addModifier(newMod);
	}
	
	/**
	 * Flat radiation protection from a full hazmat suit and the MT-INT-RAD metadata.
	 */
	private static double getFlatProtection(Player player) {
		double res = 0;
		EntityEquipment ee = player.getEquipment();
		if(TUItems.isValid(ee.getHelmet()) && TUItems.isValid(ee.getChestplate()) && TUItems.isValid(ee.getLeggings()) && TUItems.isValid(ee.getBoots())) {
			if(MineItems.isHazmatPiece(ee.getHelmet()) && MineItems.isHazmatPiece(ee.getChestplate()) && MineItems.isHazmatPiece(ee.getLeggings()) && MineItems.isHazmatPiece(ee.getBoots())) {
				res += 300;
			}
		}
		if(player.hasMetadata("MT-INT-RAD")) {
			double radProtection = 160 * player.getMetadata("MT-INT-RAD").get(0).asInt();
			res += radProtection;
		}
		return res;
	}
	
	@EventHandler
	public void onEat(PlayerItemConsumeEvent event) {
		if (event.getItem().getType() == Material.DRIED_KELP) {
			foodRads.put(event.getPlayer().getUniqueId(), foodRads.getOrDefault(event.getPlayer().getUniqueId(), 0.0) + 100);
		}
		else if (Tag.ITEMS_FISHES.isTagged(event.getItem().getType())) {
			foodRads.put(event.getPlayer().getUniqueId(), foodRads.getOrDefault(event.getPlayer().getUniqueId(), 0.0) + 500);
		}
	}
	
	/**
	 * radKey marks the modifiers added at spawn. mutantKey marks mutant entities in their data
	 * container and also keys the scale modifier that incrementScale writes.
	 */
	public static NamespacedKey radKey = new NamespacedKey(MineMain.getPlugin(), "MT_RAD_KEY");
	public static NamespacedKey mutantKey = new NamespacedKey(MineMain.getPlugin(), "MT_MUTANT");
	
	/**
	 * Mobs spawning in radiation may mutate, getting a random size via a modifier.
	 * 
	 * Cows: May become mushroom cows.
	 * Animals: May become cave spiders, otherwise mutate.
	 * Monsters: Stronger, creepers may be charged.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onSpawn(CreatureSpawnEvent event) {
		if(event.isCancelled()) {
			return;
		}
		double radsAtLocation = RadiationSource.getHighestRadiationAt(event.getLocation());
		if(radsAtLocation <= 0) {
			return;
		}
		double intensity = radsAtLocation / 1000d;
		//1% chance per rad to mutate, capped at 100%.
		intensity *= 10;
		if(intensity > 1) {
			intensity = 1;
		}
		double rolled = Math.random();
		if (intensity > rolled) {
			//try and mutate.
			double scale = TUMaths.rollRange(-0.2, intensity / 4d);
			if(TUMaths.rollRange(0, 1) == 0) {
				scale *= -1;
			}
			//add the scale.
			if(MineMain.version.canModifyEntitySize()) {
				if(scale != 0) {
					AttributeModifier ga = new AttributeModifier(radKey, scale, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
					event.getEntity().getAttribute(MineMain.version.getScaleAttribute()).addModifier(ga);
				}
			}
			//mutate further?.
			final Location location = event.getLocation();
			if(event.getEntity() instanceof Animals) {
				Animals animal = (Animals) event.getEntity();
				// The cow branch is tested first, so a cow that misses it can still turn into a
				// cave spider or a mutant through the later branches.
				if(animal.getType() == EntityType.COW && TUMaths.rollRange(0, 99) <= 10 * intensity) {
					//up to 10% at full intensity.
					animal.remove();
					event.getLocation().getWorld().spawnEntity(event.getLocation(), EntityType.MOOSHROOM);
					if(MinetorioListener.isPlayerWithinCubeRange(location, 3)) {
						location.getWorld().playSound(location, Sound.ITEM_HONEYCOMB_WAX_ON, 0.1f, 0.75f);
					}
				}
				else if (TUMaths.rollRange(0, 99) <= 10 * intensity) {
					//up to 10% turn into cave spiders.
					animal.remove();
					LivingEntity lent = (LivingEntity) event.getLocation().getWorld().spawnEntity(event.getLocation(), EntityType.CAVE_SPIDER);
					// Duration -1 makes the effect infinite. The spider gets no mutant tag, so the
					// growth pass and the drop changes leave it alone.
					lent.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, -1, 3, false, true));
					if(MineMain.version.canModifyEntitySize()) {
						incrementScale(lent, radKey, 0.2);
					}
					if(MinetorioListener.isPlayerWithinCubeRange(location, 3)) {
						location.getWorld().playSound(location, Sound.ITEM_HONEYCOMB_WAX_ON, 0.1f, 0.75f);
					}
				}
				else if(TUMaths.rollRange(0, 99) <= 100 * intensity) {
					// The infinite nausea is the marker that onDeath, onChickenLayEgg and
					// onShearEvent look for, together with the mutant tag set below.
					animal.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, -1, 3, false, true));
					if(TUMaths.rollRange(0, 99) <= 99) {
						animal.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, -1, 3, false, true));
					}
					animal.getPersistentDataContainer().set(mutantKey, PersistentDataType.STRING, "MT_MUTANT");
					if(MinetorioListener.isPlayerWithinCubeRange(location, 3)) {
						location.getWorld().playSound(location, Sound.ITEM_HONEYCOMB_WAX_ON, 0.1f, 0.75f);
					}
				}
			}
			else if(event.getEntity() instanceof Monster) {
				Monster monster = (Monster) event.getEntity();
				//add stat modifiers, up to double the base value at full intensity.
				AttributeModifier am = new AttributeModifier(radKey, monster.getAttribute(Attribute.ATTACK_DAMAGE).getBaseValue() * intensity, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
				monster.getAttribute(Attribute.ATTACK_DAMAGE).addModifier(am);
				AttributeModifier ar = new AttributeModifier(radKey, monster.getAttribute(Attribute.ARMOR).getBaseValue() * intensity, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
				monster.getAttribute(Attribute.ARMOR).addModifier(ar);
				
				AttributeModifier ah = new AttributeModifier(radKey, monster.getAttribute(MineMain.version.getMaxHealthAttribute()).getBaseValue() * intensity, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
				monster.getAttribute(MineMain.version.getMaxHealthAttribute()).addModifier(ah);
				// Raising max health does not heal the mob, so its health is set to the new
				// maximum and it spawns at full health.
				monster.setHealth(monster.getAttribute(MineMain.version.getMaxHealthAttribute()).getValue());
				
				//50% chance to make creepers charged.
				if(monster.getType() == EntityType.CREEPER && TUMaths.rollRange(0, 99) <= 50) {
					Creeper creeper = (Creeper) monster;
					creeper.setPowered(true);
				}
			}
		}
	}
	
	@EventHandler
	public void onGrow(BlockGrowEvent event) {
		if(event.isCancelled()) {
			return;
		}
		// A recorded rad crop outside radiation is destroyed and its record removed, so rad crops
		// survive only in irradiated ground.
		Location location = event.getBlock().getLocation();
		double radsAtLocation = RadiationSource.getHighestRadiationAt(location);
		SuperChunk sc = SuperChunk.getSuperChunk(location);
		boolean radCrop = sc.isRadCrop(location);
		
		if(radsAtLocation <= 0) {
			if(radCrop) {
				event.setCancelled(true);
				event.getBlock().setType(Material.AIR);
				sc.removeRadCrop(event.getBlock().getLocation());
			}
			return;
		}
		// Example at 600 rads: intensity is 0.6, so an ordinary crop converts on 60% of growth
		// events. Of the rest, a growth is killed when a second random value is at most 0.2.
		double intensity = radsAtLocation / 1000d;
		if(intensity > 1) {
			intensity = 1;
		}
		//chance to become a rad crop.
		if(Math.random() <= intensity && !radCrop) {
			sc.addRadCrop(location);
			if(MinetorioListener.isPlayerWithinCubeRange(location, 3)) {
				location.getWorld().playSound(location, Sound.ITEM_HONEYCOMB_WAX_ON, 0.1f, 0.75f);
			}
		}
		else if (radCrop) {
			return;
		}
		//kill
		else if (Math.random() <= intensity / 3d) {
			event.setCancelled(true);
			event.getBlock().setType(Material.AIR);
			for(Player player : MinetorioListener.getNearbyPlayers(location, 3.0)) {
				MineUtil.sendWarning(player, "A crop died due to radiation. Try enclosing the crops with concrete or iron blocks.");
			}
		}
	}
	public static NamespacedKey radiatedCropKey = new NamespacedKey(MineMain.getPlugin(), "MT_RADIANT_CROP");
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onCropDrop(BlockDropItemEvent event) {
		if(event.isCancelled()) {
			return;
		}
		if(event.getBlockState().getBlockData() instanceof Ageable) {
			Ageable ageable = (Ageable) event.getBlockState().getBlockData();
			SuperChunk sc = SuperChunk.getSuperChunk(event.getBlock().getLocation());
			if(sc.isRadCrop(event.getBlock().getLocation())) {
				for(Item item : event.getItems()) {
					String name = ChatColor.GREEN + "" + ChatColor.BOLD + "Rad " + TUItems.getItemName(item.getItemStack());
					String lore = "These crops can only grow in radiated areas. Though they have a higher yield!";
					if(!Tag.ITEMS_VILLAGER_PLANTABLE_SEEDS.isTagged(item.getItemStack().getType())) {
						lore = "This was created from a radiated crop.";
					}
					ItemStack newStack = TUItems.createItem(item.getItemStack().getType(), name, MineUtil.wrapText(lore, 45, ChatColor.WHITE, 1));
					ItemMeta im = newStack.getItemMeta();
					im.getPersistentDataContainer().set(radiatedCropKey, PersistentDataType.STRING, "MT_RADIANT_CROP");
					newStack.setItemMeta(im);
					// Only a fully grown crop has its drops replaced, with the tagged stack at
					// triple the amount: 2 wheat become 3 x 2 = 6. Younger crops keep their plain
					// drops.
					if(ageable.getAge() == ageable.getMaximumAge()) {
						//3x harvest if grown fully.
						newStack.setAmount(item.getItemStack().getAmount() * 3);
						item.setItemStack(newStack);
					}
				}
				// The record is cleared after every harvest, so replanting needs a tagged seed, as
				// onPlant handles.
				sc.removeRadCrop(event.getBlock().getLocation());
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlant(BlockPlaceEvent event) {
		if(event.isCancelled()) {
			return;
		}
		if(event.getItemInHand() == null) {
			return;
		}
		if(event.getItemInHand().getItemMeta() == null) {
			return;
		}
		// Only items carrying radiatedCropKey, which onCropDrop sets, register the placed block as
		// a rad crop.
		if(!event.getItemInHand().getItemMeta().getPersistentDataContainer().has(radiatedCropKey)) {
			return;
		}
		SuperChunk sc = SuperChunk.getSuperChunk(event.getBlock().getLocation());
		sc.addRadCrop(event.getBlock().getLocation());
		final Location location = event.getBlock().getLocation();
		if(MinetorioListener.isPlayerWithinCubeRange(location, 3)) {
			location.getWorld().playSound(location, Sound.ITEM_HONEYCOMB_WAX_ON, 0.1f, 0.75f);
		}
	}
	
	@EventHandler
	public void onDeath(EntityDeathEvent event) {
		if(!event.getEntity().getPersistentDataContainer().has(mutantKey)) {
			return;
		}
		AttributeInstance attr = event.getEntity().getAttribute(Attribute.SCALE);
		if(attr == null) {
			return;
		}
		//sum the radiation scale modifiers.
		double current = 0;
		for(AttributeModifier mod : attr.getModifiers()) {
			if(mod.getKey().equals(mutantKey)) {
				current += mod.getAmount();
			}
			if(mod.getKey().equals(radKey)) {
				current += mod.getAmount();
			}
		}
		
		if(event.getEntityType() == EntityType.COW && event.getEntity().hasPotionEffect(PotionEffectType.NAUSEA) && event.getEntity().getPotionEffect(PotionEffectType.NAUSEA).getDuration() == -1) {
			for(ItemStack stack : event.getDrops()) {
				if(stack.getType() == Material.LEATHER) {
					stack.setType(Material.AMETHYST_SHARD);
				}
			}
		}
		if(event.getEntityType() == EntityType.CHICKEN && event.getEntity().hasPotionEffect(PotionEffectType.NAUSEA) && event.getEntity().getPotionEffect(PotionEffectType.NAUSEA).getDuration() == -1) {
			for(ItemStack stack : event.getDrops()) {
				if(stack.getType() == Material.CHICKEN) {
					stack.setType(Material.ROTTEN_FLESH);
				}
			}
		}
		if(event.getEntityType() == EntityType.SHEEP && event.getEntity().hasPotionEffect(PotionEffectType.NAUSEA) && event.getEntity().getPotionEffect(PotionEffectType.NAUSEA).getDuration() == -1) {
			for(ItemStack stack : event.getDrops()) {
				if(Tag.WOOL.isTagged(stack.getType())) {
					stack.setType(Material.SPIDER_EYE);
				}
			}
		}
		if(event.getEntityType() == EntityType.PIG && event.getEntity().hasPotionEffect(PotionEffectType.NAUSEA) && event.getEntity().getPotionEffect(PotionEffectType.NAUSEA).getDuration() == -1) {
			for(ItemStack stack : event.getDrops()) {
				// A mutant pig's drops each become prismarine crystals, replaced by a shard when
				// the roll yields 0. The rabbit branch below does the same with slime balls.
				stack.setType(Material.PRISMARINE_CRYSTALS);
				if(TUMaths.rollRange(0, 1) == 0) {
					stack.setType(Material.PRISMARINE_SHARD);
				}
			}
		}
		if(event.getEntityType() == EntityType.RABBIT && event.getEntity().hasPotionEffect(PotionEffectType.NAUSEA) && event.getEntity().getPotionEffect(PotionEffectType.NAUSEA).getDuration() == -1) {
			for(ItemStack stack : event.getDrops()) {
				stack.setType(Material.SLIME_BALL);
				if(TUMaths.rollRange(0, 1) == 0) {
					stack.setType(Material.PRISMARINE_SHARD);
				}
			}
		}
		// The snapshot is taken after the swaps, so bonus copies carry the swapped types. Using a
		// copy also avoids adding a list to itself. Example: a summed scale of 0.7 gives (int)(0.7
		// / 0.33) = 2 extra sets, so the drops triple; a zero or negative sum adds none.
		List<ItemStack> baseDrops = new ArrayList<>(event.getDrops());
		//every 0.33 scale increase gives 1 more of everything.
		int bonusDrops = (int) (current / 0.33d);
		for(int i = 0; i < bonusDrops; i++) {
			event.getDrops().addAll(baseDrops);
		}
	}
	
	@EventHandler
	public void onChickenLayEgg(EntityDropItemEvent event) {
		if(event.getEntity() instanceof Chicken) {
			Chicken chicken = (Chicken) event.getEntity();
			if(!event.getEntity().getPersistentDataContainer().has(mutantKey)) {
				return;
			}
			if(chicken.hasPotionEffect(PotionEffectType.NAUSEA) && chicken.getPotionEffect(PotionEffectType.NAUSEA).getDuration() == -1) {
				event.getItemDrop().setItemStack(new ItemStack(Material.QUARTZ));
			}
		}
	}
	
	@EventHandler
	public void onShearEvent(PlayerShearEntityEvent event) {
		if(event.getEntity() instanceof Sheep) {
			Sheep sheep = (Sheep) event.getEntity();
			if(!event.getEntity().getPersistentDataContainer().has(mutantKey)) {
				return;
			}
			if(sheep.hasPotionEffect(PotionEffectType.NAUSEA) && sheep.getPotionEffect(PotionEffectType.NAUSEA).getDuration() == -1) {
				event.setDrops(event.getDrops().stream().map(drop -> new ItemStack(Material.SPIDER_EYE, drop.getAmount())).toList());
			}
		}
	}
	
	@EventHandler
	public void onBreedEvent(EntityBreedEvent event) {
		int mutantLevel = 0;
		if(event.getFather().getPersistentDataContainer().has(mutantKey)) {
			mutantLevel++;
		}
		if(event.getMother().getPersistentDataContainer().has(mutantKey)) {
			mutantLevel++;
		}
		if(mutantLevel == 0) {
			return;
		}
		if(TUMaths.rollRange(0, 99)  <= 50) {
			//50% chance to stop effect entirely.
			return;
		}
		//100% from two parents, 50% from one parent.
		if(mutantLevel == 2 || (mutantLevel == 1 && TUMaths.rollRange(0, 1) == 0)) {
			LivingEntity animal = event.getEntity();
			animal.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, -1, 3, false, true));
			if(TUMaths.rollRange(0, 99) <= 99) {
				animal.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, -1, 3, false, true));
			}
			animal.getPersistentDataContainer().set(mutantKey, PersistentDataType.STRING, "MT_MUTANT");
		}
	}
	
	@EventHandler
	public void onDeath(PlayerDeathEvent event) {
		if(rads.containsKey(event.getEntity().getUniqueId())) {
			rads.remove(event.getEntity().getUniqueId());
		}
	}
	
	/**
	 * The cooldown is per listener instance; the team fields are static and filled lazily by
	 * showRads.
	 */
	private HashSet<UUID> geigerCooldown = new HashSet<>();
	private static Scoreboard scoreboard;
	private static Team redGlow;
	private static Team orangeGlow;
	private static Team yellowGlow;
	private static Team darkRedGlow;
	@EventHandler
	public void onGeiger(PlayerInteractEvent event) {
		if(event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
			
		}
		else if(geigerCooldown.contains(event.getPlayer().getUniqueId())) {
			return;
		}
		else if (MineItems.isIndustrialItem(event.getItem(), "Geiger Counter")) {
			geigerCooldown.add(event.getPlayer().getUniqueId());
			int radSources = 0;
			// Sources within 50 blocks count only when their radiation is not zero.
			for(RadiationSource rs : RadiationSource.getNearbySources(event.getPlayer().getLocation(), 50)) {
				if(rs.getRadiation() == 0) {
					continue;
				}
				radSources += 1;
				
			}
			// The number reported is the highest reading at the player's own location, rounded to
			// two decimals.
			double highest = TUMaths.roundDouble(RadiationSource.getHighestRadiationAt(event.getPlayer().getLocation()), 2);
			if(radSources == 0) {
				MineUtil.sendWarning(event.getPlayer(), "No radiation detected.");
			}
			else {
				MineUtil.sendWarning(event.getPlayer(), "Detected " + radSources + " radiation sources. With the highest source having " + highest + " radiation.");
			}
			
			showRads(event.getPlayer());
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				@Override
				public void run() {
					geigerCooldown.remove(event.getPlayer().getUniqueId());
				} }, 100);
		}
	}
	
	/**
	 * Shows the player nearby radiation reservoirs.
	 */
    public static void showRads(Player player) {
    	
        // The four glow teams are fetched from the main scoreboard, or created there, only on the
        // first call, and their colours are set each time they are looked up.
        if(scoreboard == null) {
        	scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        	redGlow = scoreboard.getTeam("RadGlow");
        	if (redGlow == null) {
        		redGlow = scoreboard.registerNewTeam("RadGlow");
        	}
        	redGlow.setColor(ChatColor.RED);
        	orangeGlow = scoreboard.getTeam("RadGlow-O");
        	if (orangeGlow == null) {
        		orangeGlow = scoreboard.registerNewTeam("RadGlow-O");
        	}
        	orangeGlow.setColor(ChatColor.GOLD);
        	
        	yellowGlow = scoreboard.getTeam("RadGlow-Y");
        	if (yellowGlow == null) {
        		yellowGlow = scoreboard.registerNewTeam("RadGlow-Y");
        	}
        	yellowGlow.setColor(ChatColor.YELLOW);
        	
        	darkRedGlow = scoreboard.getTeam("RadGlow-R");
        	if (darkRedGlow == null) {
        		darkRedGlow = scoreboard.registerNewTeam("RadGlow-R");
        	}
        	darkRedGlow.setColor(ChatColor.DARK_RED);
        }
    	
        ArrayList<Display> displays = new ArrayList<>();
		for(RadiationSource rs : RadiationSource.getNearbySources(player.getLocation(), 50)) {
    		if(rs.getRadiation() <= 0) {
    			continue;
    		}
            // A block display is placed at each source that has positive radiation.
            BlockDisplay display = (BlockDisplay) player.getWorld().spawnEntity(rs.getLocation(), EntityType.BLOCK_DISPLAY);
            // Not persistent, so the display is not saved if its chunk unloads before the cleanup
            // task runs.
            display.setPersistent(false);
            displays.add(display);
            display.setBlock(Bukkit.createBlockData(Material.LIME_CONCRETE));
            // Depth 1 takes priority as dark red. Otherwise readings above 900 glow red, above 300
            // orange, and the rest yellow: a reading of 500 glows orange.
            if(rs.depth == 1) {
            	darkRedGlow.addEntry(display.getUniqueId().toString());
            }
            else if(rs.getRadiation() > 900) {
            	redGlow.addEntry(display.getUniqueId().toString());
            }
            else if(rs.getRadiation() > 300) {
            	orangeGlow.addEntry(display.getUniqueId().toString());
            }
            else {
            	yellowGlow.addEntry(display.getUniqueId().toString());
            }
            display.setGlowing(true);
            Transformation transform = display.getTransformation();
            // A scale of 1.01 lets the display's outline enclose the source block instead of
            // matching it exactly.
            transform.getScale().set(1.01f, 1.01f, 1.01f);
            display.setTransformation(transform);
            // Hidden by default and then shown only to the requesting player, so other players do
            // not see the markers.
            display.setVisibleByDefault(false);
            player.showEntity(MineMain.getPlugin(), display);
        }
        // After 100 ticks each display is removed and its UUID entry is taken off all four teams,
        // so scoreboard entries do not pile up.
        Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), () -> {
        	for(Display display : displays) {
        		if(!display.isDead()) {
        			display.remove();
        		}
        		for(Team team : new Team[] {redGlow, orangeGlow, yellowGlow, darkRedGlow}) team.removeEntry(display.getUniqueId().toString());
        	}
        } , 5 * 20L);
    }
}
