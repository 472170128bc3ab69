/*
 * Base for items that update and draw each frame. The static lists hold the items, and
 * AnimationEffect.spawn adds to activeItems.
 */
package game3;

public abstract class Scene 
{
	public abstract void update();
	public abstract void draw(ScaledGraphics g);
	public static ObjectList activeItems=new ObjectList();
	public static ObjectList uiItems = new ObjectList();
	public static ObjectList popupItems =new ObjectList();
	public static ObjectList effectItems =new ObjectList();

	static
	{
		new ObjectList();
	}
}
