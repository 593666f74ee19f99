/* Stand-in for the Bukkit API (no server can be had here): the types a persistent data container stores (primitive form P, complex form C). */
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {

	public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class, Integer.class);
	public static final PersistentDataType<Long, Long> LONG = new PersistentDataType<>(Long.class, Long.class);
	public static final PersistentDataType<Double, Double> DOUBLE = new PersistentDataType<>(Double.class, Double.class);
	public static final PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>(Byte.class, Boolean.class);
	public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class, String.class);

	private final Class<P> primitiveType;

	/**
	 * complexType is dropped, so unlike Bukkit, whose types report it through getComplexType,
	 * nothing here can give the complex class.
	 */
	private PersistentDataType(Class<P> primitiveType, Class<C> complexType) {
		this.primitiveType = primitiveType;
	}

	public Class<P> getPrimitiveType() {
		return primitiveType;
	}

	@SuppressWarnings("unchecked")
	public P toPrimitive(C complex) {
		if(this == BOOLEAN) return (P) Byte.valueOf((byte) ((Boolean) complex ? 1 : 0));
		return (P) complex;
	}

	@SuppressWarnings("unchecked")
	public C fromPrimitive(P primitive) {
		if(this == BOOLEAN) return (C) Boolean.valueOf((Byte) primitive != 0);
		return (C) primitive;
	}
}
