/*
 * Wraps a Hashtable for key-value lookups; two StringMaps are equal when their tables hold equal
 * entries, and Hashtable rejects null keys or values.
 */
package app.game;

import java.util.Hashtable;

public final class StringMap {
	public Hashtable map;

	static {
		new SyncVector();
	}

	public StringMap() {
		this.map = new Hashtable();
	}

	@Override
	public final boolean equals(final Object obj) {
		return obj instanceof StringMap && map.equals(((StringMap) obj).map);
	}

	public final void put(Object key, Object value) {
		map.put(key, value);
	}

	public final Object get(Object key) {
		return map.get(key);
	}
}
