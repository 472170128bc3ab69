/*
 * Source rectangle within a sprite sheet, as AnimationEffect reads it.
 */
package game3;

public final class Region
{
	 public int srcX;
	 public int srcY;
	 public int width;
	 public int height;
	 static
	 {
		 new ObjectList();
	 }
	 public Region( ){
	 }
}
