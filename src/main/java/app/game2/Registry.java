package app.game2;

import java.util.Hashtable;

public final class Registry extends Hashtable {

    static {
        new ObjectList();
    }

    public final synchronized Object store(final String s, final Object o) {
        return super.put(s, o);
    }

    @Override
    public final synchronized Object remove(final Object o) {
        return super.remove(o);
    }

    public final synchronized Object fetch(final String key) {
        return super.get(key);
    }

    @Override
    public final synchronized void clear() {
        super.clear();
    }
}
