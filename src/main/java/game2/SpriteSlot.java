package game2;

public final class SpriteSlot {
  public short layer;
  
  public byte flags;
  
  public short posY;
  
  public short posX;
  
  public byte animStep = 0;

  static {
    new SyncVector();
  }

  public SpriteSlot(int x, int y, int sc) {
    layer = (short) sc;
    posX = (short)x;
    posY = (short)y;
  }

  /** How the element is drawn: 0 = a tile of the sheet, otherwise an image of its own. */
  public byte mode;
}
