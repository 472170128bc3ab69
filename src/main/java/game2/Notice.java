/*
 * Plain holder pairing an int rank with a title and a message.
 */
package game2;

public final class Notice {
  public int rank;
  
  public String title;
  
  public String message;
  
  static {
    new SyncVector();
  }

  public Notice() {}
}
