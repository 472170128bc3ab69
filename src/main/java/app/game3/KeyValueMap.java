/*
 * Thin wrapper over a Hashtable that stores and fetches values by key and compares instances by
 * their map contents.
 */
package app.game3;

import java.util.Hashtable;

public final class KeyValueMap
{
  static
  {
    new SyncVector();
  }
  public Hashtable map;

  public KeyValueMap()
  {
    map = new Hashtable();
  }

  @Override
  public final boolean equals(Object obj)
  {
    // Two maps are equal when their Hashtables hold the same entries.
    return obj instanceof KeyValueMap && map.equals(((KeyValueMap) obj).map);
  }

  public final void put(Object key, Object value)
  {
    map.put(key, value);
  }

  public final Object get(Object key)
  {
    return map.get(key);
  }
}
