/*
 * Holds a public Hashtable and forwards put and get to it; two maps are equal when their tables
 * hold equal entries.
 */
package game3;

import java.util.Hashtable;

public final class PropertyMap
{
    public Hashtable table = new Hashtable();

    static 
	{
        new ObjectList();
    }

    @Override
    public final boolean equals(Object o)
	{
        return o instanceof PropertyMap && table.equals(((PropertyMap) o).table);
    }

    public final void put(Object key, Object value)
	{
        table.put(key, value);
    }

    public final Object get(Object key)
	{
        return table.get(key);
    }
}
