/*
 * Hashtable whose shown methods each delegate to the superclass while holding the table's lock.
 * `putSafe` and `get(String)` are overloads, not overrides, so `get(String)` is only chosen when
 * the argument's static type is `String`.
 */
package app.game3;

import java.util.Hashtable;

public final class SyncHashtable extends Hashtable {
	static {
		new SyncVector();
	}

	public final synchronized Object putSafe(final String key, final Object o) {
		return super.put(key, o);
	}

	@Override
	public final synchronized Object remove(final Object key) {
		return super.remove(key);
	}

	public final synchronized Object get(final String key) {
		return super.get(key);
	}

	@Override
	public final synchronized void clear() {
		super.clear();
	}

}
