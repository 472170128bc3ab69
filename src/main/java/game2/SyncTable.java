package game2;

import java.util.Hashtable;

public final class SyncTable extends Hashtable {
	static {
		new SyncVector();
	}

	public final synchronized Object putValue(String k, Object v) {
		return super.put(k, v);
	}

	public final synchronized Object remove(Object k) {
		return super.remove(k);
	}

	public final synchronized Object getValue(String k) {
		return super.get(k);
	}

	public final synchronized void clear() {
		super.clear();
	}
}
