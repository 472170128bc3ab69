/*
 * Item placement record whose constructor maps archetype ids 0 to 6 onto fixed resource ids,
 * leaving resId at 0 for any other id, and copies position, label, the h count and the loop flag.
 */
package app.game2;

public final class ItemDef {

  public int resId;
  public String label;
  public boolean loop;
  public int count;
  
  public int height;
  public int posY;
  public int posX;

  static {
		new ObjectList();
	}

  public ItemDef( int archetypeId, int cellX, int cellY, String label, int h, boolean isLoop ) {
		switch( archetypeId ) {
		case 0:
			resId = 647;
			break;
		case 1:
			resId = 1182;
			break;
		case 2:
			resId = 1181;
			break;
		case 3:
			resId = 643;
			break;
		case 4:
			resId = 645;
			break;
		case 5:
			resId = 676;
			break;
		case 6:
			resId = 1119;
			break;
		}
		this.posX = cellX;
		this.posY = cellY;
		this.label = label;
		this.count = h;
		this.loop =  isLoop;
	}
}
