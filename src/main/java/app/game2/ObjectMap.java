/*
 * A thin wrapper over a Hashtable mapping keys to values; two instances are equal when their
 * tables hold equal entries.
 */
package app.game2;

import java.util.Hashtable;

public final class ObjectMap
{

	public Hashtable map = new Hashtable();

	static
	{
		new ObjectList();
	}

	@Override
	public final boolean equals(Object obj)
	{
		return obj instanceof ObjectMap && map.equals(((ObjectMap) obj).map);
	}

	public final void put(Object key, Object val)
	{
		map.put(key, val);
	}

	public final Object get(Object key)
	{
		return map.get(key);
	}
}
