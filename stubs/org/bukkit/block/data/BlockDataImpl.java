/* Stand-in for the Bukkit API (no server can be had here): block data of any material, built as a proxy of the
 * state interfaces that material has (so instanceof Directional, Lightable, ... answers as on a server). */
package org.bukkit.block.data;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Slab;

public final class BlockDataImpl implements InvocationHandler {
	private static final Set<String> DIRECTIONAL = Set.of("OBSERVER", "FURNACE", "SMOKER", "BLAST_FURNACE", "PISTON", "STICKY_PISTON", "PISTON_HEAD", "DISPENSER",
			"DROPPER", "CHEST", "TRAPPED_CHEST", "ENDER_CHEST", "COPPER_CHEST", "BARREL", "HOPPER", "COMPARATOR", "REPEATER", "LEVER", "LADDER", "CARVED_PUMPKIN",
			"JACK_O_LANTERN", "LOOM", "STONECUTTER", "GRINDSTONE", "ANVIL", "BELL", "END_ROD", "LIGHTNING_ROD", "TRIPWIRE_HOOK", "LECTERN", "COCOA", "SHULKER_BOX");
	private static final Set<String> SIX_WAYS = Set.of("OBSERVER", "PISTON", "STICKY_PISTON", "PISTON_HEAD", "DISPENSER", "DROPPER", "BARREL", "END_ROD",
			"LIGHTNING_ROD", "SHULKER_BOX");
	private static final Set<String> POWERABLE = Set.of("LEVER", "OBSERVER", "COMPARATOR", "REPEATER", "NOTE_BLOCK", "TRIPWIRE", "TRIPWIRE_HOOK", "POWERED_RAIL",
			"DETECTOR_RAIL", "ACTIVATOR_RAIL", "STONE_PRESSURE_PLATE", "OAK_PRESSURE_PLATE", "BELL", "LIGHTNING_ROD");
	private static final Set<String> LIGHTABLE = Set.of("FURNACE", "SMOKER", "BLAST_FURNACE", "REDSTONE_LAMP", "REDSTONE_TORCH", "REDSTONE_WALL_TORCH", "CAMPFIRE",
			"SOUL_CAMPFIRE", "REDSTONE_ORE", "DEEPSLATE_REDSTONE_ORE");
	private static final Set<String> ANALOGUE = Set.of("REDSTONE_WIRE", "DAYLIGHT_DETECTOR", "LIGHT_WEIGHTED_PRESSURE_PLATE", "HEAVY_WEIGHTED_PRESSURE_PLATE", "TARGET");
	private static final Set<String> WATERLOGGED = Set.of("GLASS_PANE", "IRON_BARS", "LADDER", "LANTERN", "SOUL_LANTERN", "CHEST", "TRAPPED_CHEST", "ENDER_CHEST",
			"COPPER_CHEST", "CAMPFIRE", "SOUL_CAMPFIRE", "LIGHTNING_ROD", "CONDUIT", "SCAFFOLDING", "LIGHT");
	private static final Set<String> LEVELLED = Set.of("WATER", "LAVA", "WATER_CAULDRON", "POWDER_SNOW_CAULDRON", "COMPOSTER", "LIGHT");
	private static final Map<String, Integer> MAX_AGE = Map.ofEntries(Map.entry("WHEAT", 7), Map.entry("CARROTS", 7), Map.entry("POTATOES", 7),
			Map.entry("MELON_STEM", 7), Map.entry("PUMPKIN_STEM", 7), Map.entry("BEETROOTS", 3), Map.entry("NETHER_WART", 3), Map.entry("SWEET_BERRY_BUSH", 3),
			Map.entry("COCOA", 2), Map.entry("KELP", 25), Map.entry("CACTUS", 15), Map.entry("SUGAR_CANE", 15), Map.entry("BAMBOO", 1),
			Map.entry("TORCHFLOWER_CROP", 1), Map.entry("PITCHER_CROP", 4));

	private final Material material;
	private final Map<String, Object> props;

	private BlockDataImpl(Material material, Map<String, Object> props) {
		this.material = material;
		this.props = props;
	}

	/**
	 * Only the states set below are modelled, so a door's half and hinge, a chest's single or
	 * double type or a stair's shape are absent here, while on a server each material's data
	 * carries all of its block states.
	 */
	public static BlockData create(Material m) {
		String n = m.name();
		List<Class<?>> ifs = new ArrayList<>();
		Map<String, Object> p = new TreeMap<>();
		boolean door = n.endsWith("_DOOR") || n.endsWith("_TRAPDOOR") || n.endsWith("_FENCE_GATE");
		if(door || DIRECTIONAL.contains(n) || n.endsWith("_STAIRS") || n.endsWith("_BUTTON") || n.endsWith("_WALL_SIGN") || n.endsWith("WALL_TORCH")
				|| n.endsWith("WALL_HEAD") || n.endsWith("_BED")) {
			ifs.add(Directional.class);
			p.put("facing", m == Material.HOPPER ? BlockFace.DOWN : BlockFace.NORTH);
		}
		if(door || m == Material.BARREL) {
			ifs.add(Openable.class);
			p.put("open", false);
		}
		if(door || POWERABLE.contains(n) || n.endsWith("_BUTTON")) {
			ifs.add(Powerable.class);
			p.put("powered", false);
		}
		if(m == Material.LEVER || n.endsWith("_BUTTON")) {
			ifs.add(FaceAttachable.class);
			p.put("attachedFace", FaceAttachable.AttachedFace.WALL);
		}
		if(LIGHTABLE.contains(n) || n.endsWith("CANDLE") || n.endsWith("COPPER_BULB")) {
			ifs.add(Lightable.class);
			p.put("lit", n.startsWith("REDSTONE_") && n.endsWith("TORCH") || n.endsWith("CAMPFIRE"));
		}
		if(ANALOGUE.contains(n)) {
			ifs.add(AnaloguePowerable.class);
			p.put("power", 0);
		}
		if(n.endsWith("_SLAB")) {
			ifs.add(Slab.class);
			p.put("type", Slab.Type.BOTTOM);
		}
		if(n.endsWith("_SLAB") || WATERLOGGED.contains(n) || n.endsWith("_STAIRS") || n.endsWith("_FENCE") || n.endsWith("_WALL") || n.endsWith("_TRAPDOOR")
				|| n.endsWith("_SIGN") || n.endsWith("CANDLE") || n.endsWith("_LEAVES")) {
			if(!n.endsWith("_SLAB")) ifs.add(Waterlogged.class);
			p.put("waterlogged", false);
		}
		if(LEVELLED.contains(n)) {
			ifs.add(Levelled.class);
			p.put("level", n.endsWith("CAULDRON") ? 1 : m == Material.LIGHT ? 15 : 0);
		}
		if(MAX_AGE.containsKey(n)) {
			ifs.add(Ageable.class);
			p.put("age", 0);
		}
		if(ifs.isEmpty()) ifs.add(BlockData.class);
		return make(m, p, ifs.toArray(new Class<?>[0]));
	}

	private static BlockData make(Material m, Map<String, Object> p, Class<?>[] ifs) {
		return (BlockData) Proxy.newProxyInstance(BlockData.class.getClassLoader(), ifs, new BlockDataImpl(m, p));
	}

	private String asString() {
		StringBuilder b = new StringBuilder(material.getKey().toString());
		if(!props.isEmpty()) {
			b.append('[');
			props.forEach((k, v) -> b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append(k).append('=').append(v.toString().toLowerCase(Locale.ROOT)));
			b.append(']');
		}
		return b.toString();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		String n = material.name();
		switch(name) {
		case "getMaterial":
			return material;
		case "clone":
			return make(material, new TreeMap<>(props), proxy.getClass().getInterfaces());
		case "toString":
			return asString();
		case "hashCode":
			return material.hashCode() * 31 + props.hashCode();
		case "equals":
			if(args[0] == null || !Proxy.isProxyClass(args[0].getClass()) || !(Proxy.getInvocationHandler(args[0]) instanceof BlockDataImpl)) return false;
			BlockDataImpl o = (BlockDataImpl) Proxy.getInvocationHandler(args[0]);
			return o.material == material && o.props.equals(props);
		case "getMaximumAge":
			return MAX_AGE.get(n);
		case "getFaces":
			Set<BlockFace> faces = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
			if(SIX_WAYS.contains(n) || material == Material.HOPPER) faces.add(BlockFace.DOWN);
			if(SIX_WAYS.contains(n)) faces.add(BlockFace.UP);
			return faces;
		default:
		}
		String key = name.substring(name.startsWith("is") ? 2 : 3);
		key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
		if(name.startsWith("set")) {
			// Any value is stored unchecked here, while on a server a facing outside getFaces, or
			// an age or power outside its range, is rejected with IllegalArgumentException.
			props.put(key, args[0]);
			return null;
		}
		return props.get(key);
	}
}
