/*
 * Single-field input dialog: a fixed-size message box of wrapped text with one edit field below
 * it. show and showTextOnly clear the field, wrap the text and set GameScreen.overlay, printing
 * and swallowing any exception. update ticks the field, and handleKey passes every key to it
 * before the base screen.
 */
package game2;

public final    class TextForm extends KeyedScreen
{
  private String[] lines;
  public EditField field;
  private int margin = 40;

  static
  {
    new SyncVector();
  }

  public TextForm()
  {
  
    if (GameScreen.screenWidth <= 176)
      this.margin = 10;
    
    this.field = new EditField();
    // The field is inset margin + 10 on both sides, so screen width 240 gives left 50 and width
    // 140.
    this.field.left = this.margin + 10;
    this.field.top = GameScreen.screenHeight - GameScreen2.topMargin - 43;
    this.field.width = GameScreen.screenWidth - 2 * (this.margin + 10);
    this.field.height = GameScreen2.topMargin + 2;
    this.field.focused = true;
    super.actorA = this.field.menuItem;
  }

  public final void show(String text, MenuItem centerItem, int inputMode)
  {
    try
    {
      this.field.setText("");
      this.field.setInputMode(inputMode);
      this.lines = BitmapFont.fallbackFont.wrapToArray(text, GameScreen.screenWidth - (this.margin << 1));
      // show places a help button on the left, centerItem in the middle and the field's menu item
      // on the right, at screen centre -160, -35 and +88, 26 pixels above the bottom.
      super.actorH = new MenuItem(StringTable.helpText, GameScreen.getInstance(), 8882, null);
      this.actorB = centerItem;
      super.actorA = this.field.menuItem;
      if (super.actorH != null)
      {
        super.actorH.x = GameScreen.screenWidth / 2 - 160;
        super.actorH.y = GameScreen.screenHeight - 26;
      }
      
      if (this.actorB != null)
      {
        this.actorB.x = GameScreen.screenWidth / 2 - 35;
        this.actorB.y = GameScreen.screenHeight - 26;
      }
      
      if (super.actorA != null)
      {
        super.actorA.x = GameScreen.screenWidth / 2 + 88;
        super.actorA.y = GameScreen.screenHeight - 26;
      }
      
      // If an earlier step throws, the overlay is not replaced.
      GameScreen.overlay = this;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
  }

  @Override
  public final void handleKey(int keyCode)
  {
    this.field.handleKey(keyCode);
    super.handleKey(keyCode);
  }

  public final void showTextOnly(String text, MenuItem centerItem, int inputMode)
  {
    try
    {
      this.field.setText("");
      this.field.setInputMode(inputMode);
      this.lines = BitmapFont.fallbackFont.wrapToArray(text, GameScreen.screenWidth - (this.margin << 1));
      this.actorB = centerItem;
      // There is no right button here, and actorH keeps whatever an earlier show set.
      super.actorA = null;
      if (this.actorB != null)
      {
        this.actorB.x = GameScreen.screenWidth / 2 - 35;
        this.actorB.y = GameScreen.screenHeight - 26;
      }
      
      GameScreen.overlay = this;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
  }

  @Override
  public final void update()
  {
    this.field.tick();
    super.update();
  }

  @Override
  public final void render(ScaledGraphics canvas)
  {
    // The box has a fixed height of 69 pixels, with its top at screenHeight - 77 - buttonHeight.
    GameScreen.theme.drawMessageBox(canvas, this.margin, GameScreen.screenHeight - 77 - GameScreen2.buttonHeight, GameScreen.screenWidth - (this.margin << 1), 69, this.lines, null);
    this.field.paint(canvas);
    super.render(canvas);
  }

}
