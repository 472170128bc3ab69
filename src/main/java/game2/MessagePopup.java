/*
 * Static ticker that shows queued messages one at a time near the bottom of the screen. enqueue
 * drops or merges repeats and keeps the queue short. tick runs a state machine that slides the
 * current message in from the right, holds it for its duration, scrolls it out to the left,
 * pauses, then takes the next. render draws the current message at offset, clipped to its strip,
 * and on touch screens also sets minPos, which tick uses as the slide-in target.
 */
package game2;

public final    class MessagePopup
{
  /**
   * States: 0 slide in, 2 hold, 3 scroll out, 4 pause, 5 wait for the next message.
   */
  private static int state = 5;
  private static Message current;
  private static int minPos = 2;
  private static int height = 20;
  private static int offset;
  private static int textWidth;
  private static int timer;
  private static SyncVector queue = new SyncVector();

  static
  {
    new SyncVector();
  }

  public static void enqueue(String text, int duration, BitmapFont font)
  {
    if (!isDuplicate(text))
    {
      if (GameScreen.screenWidth == 128)
        minPos = 1;
      
      // Dropping the oldest before adding keeps at most 11 entries.
      if (queue.size() > 10)
        queue.removeElementAt(0);
      
      queue.addElement(new Message(text, font, duration));
    }
    
  }

  public static void enqueue(String text)
  {
    if (!isDuplicate(text))
    {
      if (GameScreen.screenWidth == 128)
        minPos = 1;
      
      if (queue.size() > 10)
        queue.removeElementAt(0);
      
      queue.addElement(new Message(text));
    }
    
  }

  private static boolean isDuplicate(String text)
  {
    // Exact repeats of the shown or last queued text are dropped.
    if ((current != null) && (current.text != null) && (text.equals(current.text)))
      return true;
    
    if ((queue.size() > 0) && (text.equals(((Message)queue.lastElement()).text)))
      return true;
 
    if (text.length() < 8)
      return false;
    String queuedText;
    // While the current message is still sliding in or held, a text sharing its first 8 characters
    // is appended to it and the hold restarts.
    if ((current != null) && (current.text != null) && (state < 3) && (current.text.length() >= 8) && (text.substring(0, 8).equals(current.text.substring(0, 8))))
    {
      int pos = 7;
      // Scanning from index 7, the shared run stops at the first digit or difference: current
      // "Picked up 3 coins" and new "Picked up 5 gems" stop at index 10, giving "Picked up 3
      // coins, 5 gems".
      while (pos < text.length() && pos < current.text.length() && ((text.charAt(pos) < '0') || (text.charAt(pos) > '9')) && (text.charAt(pos) == current.text.charAt(pos)))
        pos++;
      
      String newSuffix = text.substring(pos, text.length());
      current.text += ", " + newSuffix;
      state = 2;
      timer = 0;
      return true;
    }

    if ((queue.size() > 0) && ((queuedText = ((Message)queue.lastElement()).text).length() >= 8) && (text.substring(0, 8).equals(queuedText.substring(0, 8))))
    {
      int pos = 7;
      while (pos < text.length() && pos < queuedText.length() && ((text.charAt(pos) < '0') || (text.charAt(pos) > '9')) && (text.charAt(pos) == queuedText.charAt(pos)))
        pos++;

      String newSuffix = text.substring(pos, text.length());
      ((Message)queue.lastElement()).text = new StringBuffer(String.valueOf(queuedText)).append(", ").append(newSuffix).toString();
      return true;
    }
    return false;
  }

  public static boolean isIdle()
  {
    return (state == 5 && queue.size() == 0);
  }

  public static void render(ScaledGraphics canvas)
  {
    int minPos = MessagePopup.minPos;
    int top = GameScreen.screenHeight - 23;
    int width = GameScreen.screenWidth;
    if (GameScreen.touchEnabled)
    {
      if (GameScreen.screenWidth >= 450)
      {
        minPos = 130;
        width = GameScreen.screenWidth - 260;
      }
      else
      {
        minPos = 80;
        width = GameScreen.screenWidth - 160 - 10;
      }
      top = GameScreen.screenHeight - 60;
      // Stores the target for tick, 2 pixels right of the box edge.
      MessagePopup.minPos = minPos + 2;
    }
    
    // Nothing is drawn while the overlay has a centre button.
    if ((current != null) && ((GameScreen.overlay == null) || (GameScreen.overlay.actorB == null)))
    {
      canvas.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      if (GameScreen.touchEnabled)
      {
        PanelDrawer.drawFilledFrame(minPos, top - 4, width + 10, MessagePopup.height + 8, canvas);
      }
      else
      {
        canvas.setColor(0);
        canvas.fillRect(minPos - 2, top, width + 2, MessagePopup.height);
      }
      
      canvas.setClip(minPos, top, width, MessagePopup.height);
      current.font.drawText(canvas, current.text, offset, top + 3, 0);
    }
    
  }

  public static void tick()
  {
    if (state == 0)
    {
      // Moves a third of the remaining distance each tick; from 240 toward 2 the offsets run 161,
      // 108, 73, and the text snaps into place once within 3.
      offset += (minPos - offset) / 3;
      if (offset - minPos < 3)
      {
        offset = 2 + minPos;
        state = 2;
        timer = 0;
      }
      
    }
    else if (state == 2)
    {
      timer++;
      if (timer > current.duration)
      {
        state = 3;
        timer = 0;
      }
      
    }
    else if (state == 3)
    {
      // Scrolls 2 pixels per tick while the text's end is still past the right side, then 6 pixels
      // per tick.
      if (offset + textWidth < minPos + GameScreen.screenWidth - 20)
        offset -= 6;
      else
        offset -= 2;
      
      if (offset + textWidth < minPos)
      {
        state = 4;
        timer = 0;
      }
      
    }
    else if (state == 4)
    {
      timer++;
      // Pauses 11 ticks between messages.
      if (timer > 10)
      {
        state = 5;
        timer = 0;
      }
      
    }
    else if (state == 5)
    {
      if (queue.size() > 0)
      {
        Message next = (Message)queue.firstElement();
        queue.removeElementAt(0);
        // A next message equal to the current text is discarded without being shown.
        if ((current == null) || (!next.text.equals(current.text)))
        {
          current = next;
          textWidth = next.font.measureWidth(current.text);
          timer = 0;
          state = 0;
          offset = GameScreen.screenWidth;
        }
        
      }
      else
      {
        current = null;
      }
      
    }
    
  }

}
