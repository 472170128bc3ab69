/*
 * Wraps a Hashtable: put and get delegate straight to entries, and two tables are equal exactly
 * when their entry maps are equal.
 */
package game2;

import java.util.Hashtable;

public final class LookupTable
{
	public Hashtable entries;

	static
	{
		new SyncVector();
	}

	public LookupTable()
	{
		this.entries = new Hashtable();
	}

	@Override
	public final boolean equals(Object other)
	{
		return other instanceof LookupTable && entries.equals(((LookupTable) other).entries);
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
