package app.game2;

import java.util.Hashtable;

public final class Registry extends Hashtable {

    static {
        new ObjectList();
    }

    public final synchronized Object store(final String key, final Object value) {
        return super.put(key, value);
    }

    @Override
    public final synchronized Object remove(final Object key) {
        return super.remove(key);
    }

    public final synchronized Object fetch(final String key) {
        return super.get(key);
    }

    @Override
    public final synchronized void clear() {
        super.clear();
    }
}
