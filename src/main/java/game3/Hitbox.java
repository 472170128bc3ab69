/*
 * Marks a point in world coordinates and tests whether it lies inside the camera view, with 30
 * extra pixels allowed below. The object found by the constructor lives in a static shared by all
 * hitboxes. While that object's state is 8, isOnScreen reports false for every hitbox.
 */
package game3;

public final class Hitbox
{
	public int x;
	public int y;
	public int width;
	public byte state = 0;
	public static GameObject specialTile;
	public int timer = 0;

	static
	{
		new ObjectList();
	}

	public Hitbox(int x, int y)
	{
		this.x = x;
		this.y = y;
		// remembers the last game object of type 202
		for (int i = 0; i < Game.gameObjects.size(); i++)
		{
			GameObject obj;
			if ((obj=(GameObject) Game.gameObjects.elementAt(i)).typeId == 202)
			{
				specialTile = obj;
			}
		}
	}

	/**
	 * Edges are inclusive, so a point exactly on cameraX or cameraX + viewWidth still counts as on
	 * screen.
	 */
	public final boolean isOnScreen()
	{
		if (this.x < Game.cameraX)
		{
			return false;
		}
		else if (this.x > Game.cameraX + Game.viewWidth)
		{
			return false;
		}
		else if (this.y < Game.cameraY)
		{
			return false;
		}
		else if (this.y > Game.cameraY + Game.viewHeight + 30)
		{
			return false;
		}
		else if (specialTile != null && specialTile.state == 8)
		{
			return false;
		}

		return true;
	}
}
