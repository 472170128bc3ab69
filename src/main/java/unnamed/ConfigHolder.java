/*
 * Wraps a Hashtable of key-value pairs held in the public entries field; two holders are equal
 * when their tables hold equal mappings.
 */
package unnamed;

import java.util.Hashtable;

public final class ConfigHolder
{
    public Hashtable entries = new Hashtable();

    static
    {
        new SyncList();
    }

    @Override
    public final boolean equals(Object item1)
    {
        return item1 instanceof ConfigHolder && entries.equals(((ConfigHolder) item1).entries);
    }

    public final void put(Object key, Object value)
    {
        entries.put(key, value);
    }

    public final Object get(Object key)
    {
        return entries.get(key);
    }
}
