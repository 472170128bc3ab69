/*
 * A Hashtable with String-keyed put and get wrappers plus synchronized remove and clear overrides.
 */
package game3;

import java.util.Hashtable;

public final class StringMap extends Hashtable {
	static {
		new ObjectList();
	}

	/**
	 * Returns the previous value for the key, or null when there was none.
	 */
	public final synchronized Object storeValue(String key, Object value) {
		return super.put(key, value);
	}

	@Override
	public final synchronized Object remove(Object key) {
		return super.remove(key);
	}

	public final synchronized Object lookupValue(String key) {
		return super.get(key);
	}

	@Override
	public final synchronized void clear() {
		super.clear();
	}
}
