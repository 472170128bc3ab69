package app.game;

/**
 * Item type lookup/registry (item ID -> ItemDef).
 */
public final class ItemRegistry
{
	/**
	 * Item cache (id -> item info).
	 */
	public static StringMap cache = new StringMap();

	static
	{
		new SyncVector();
	}

	/**
	 * Register item definition.
	 *
	 * @param item Item info.
	 */
	public static void register(ItemDef item)
	{
		cache.put(Short.valueOf(item.code), item);
	}

	/**
	 * Find item definition.
	 *
	 * @param code Item code.
	 * @return Item info.
	 */
	public static ItemDef find(short code)
	{
		return (ItemDef) cache.get(Short.valueOf(code));
	}

	public static short getPrice(short id)
	{
		return find(id).price;
	}
}
