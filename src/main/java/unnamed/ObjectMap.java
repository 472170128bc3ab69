package unnamed;

import java.util.Hashtable;

public final class ObjectMap extends Hashtable
{
    static {
        new SyncList();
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
