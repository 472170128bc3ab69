/*
 * Tracks an item's position during a move, with the item type looked up from ItemRegistry; phase
 * is 0, 1 or 2 depending on which constructor or setPosition set it last.
 */
package app.game;

/**
 * Item movement animation (position tracking).
 */
public final class Movement
{
	public int id;
	public ItemDef info;
	public int x;
	public int y;
	public int originX;
	public int originY;
	public int dx;
	public int dy;
	public long elapsed = 0L;
	public boolean moving = false;
	public byte phase;
	public CachedImage2 target;

	static
	{
		new SyncVector();
	}

	public Movement(short id, short itemType, int startX, int origY, int origX, int endY)
	{
		this.id = id;
		info = ItemRegistry.find(itemType);
		originX = origX;
		originY = origY;
		this.x = origX;
		this.y = endY;
		dx = origX - startX >> 2;
		dy = 5;
	}

	public Movement(short id, short itemType, int begX, int begY)
	{
		this.id = id;
		info = ItemRegistry.find(itemType);
		x = begX;
		originX = begX;
		y = begY;
		originY = begY;
		phase = 1;
	}

	public final void setPosition(int newX, int newY)
	{
		x = newX;
		y = newY;
		int diffX = newX - originX;
		// dx and dy are a quarter of the offset from the origin, rounded down by the shift: an
		// offset of -30 gives -8.
		dx = diffX >> 2;
		diffX = newY - originY;
		dy = diffX >> 2;
		phase = 2;
	}
}
