/*
 * Plain holder of a width, height and position, plus bonus and flag ints; both constructors set
 * only the position.
 */
package game2;

public final class Bounds {
  public int width;
  
  public int height;
  
  public int posX;
  
  public int posY;
  
  public int bonus;
  
  public int flag = 0;

  static {
    new SyncVector();
  }

  public Bounds() {
    posX = 0;
    posY = 0;
  }

  public Bounds(int x, int y) {
    posX = x;
    posY = y;
  }
}
