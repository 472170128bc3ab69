/*
 * Two-field input dialog: a message box of wrapped text, two labelled edit fields and three
 * buttons along the bottom. setLabels must run first, since it lays out both fields and sets the
 * margin that show wraps the text with. show then clears the fields and sets GameScreen.overlay.
 * update moves focus by key state 2 or 8 or by a tap, ticks only the focused field and makes its
 * menu item the right button, and handleKey feeds keys to that same field.
 */
package game2;

public final    class Dashboard extends KeyedScreen  implements Callback
{
  private int margin;
  public EditField firstField;
  public EditField secondField;
  private int focus;
  private int labelWidth;
  /**
   * Count of wrapped lines; render raises the message box 13 pixels for each one.
   */
  private int lineCount;
  private String[] lines;

  static
  {
    new SyncVector();
  }

  public Dashboard() {
	  new MenuItem("", 1000, null);
      this.firstField = new EditField();
      this.secondField = new EditField();    
  }

  @Override
  public final void onAction(int eventId, Object data)
  {
  }

  @Override
  public final void update()
  {
    if (GameScreen.keyPressedState[2])
      this.focus = 0;
    
    if (GameScreen.keyPressedState[8])
      this.focus = 1;
    
    if (this.focus == 0)
    {
      this.firstField.focused = true;
      this.secondField.focused = false;
      super.actorA = this.firstField.menuItem;
      this.firstField.tick();
    }
    else
    {
      this.firstField.focused = false;
      this.secondField.focused = true;
      super.actorA = this.secondField.menuItem;
      this.secondField.tick();
    }
    
    // A tap changes focus only from the next update on, because the focus flags above were already
    // set for this one.
    if ((GameScreen.touchEnabled) && (GameScreen.pointerHeld) && (GameScreen.tapFlag))
    {
      if (GameScreen.isTouchedIn(this.firstField.left, this.firstField.top, this.firstField.width, this.firstField.height))
        this.focus = 0;
      
      if (GameScreen.isTouchedIn(this.secondField.left, this.secondField.top, this.secondField.width, this.secondField.height))
        this.focus = 1;
      
    }
    
    if (super.actorH != null)
    {
      // Buttons sit 26 pixels above the bottom, placed from the screen centre: with width 240 they
      // land at x = -40, 85 and 208.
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
    
    super.update();
  }

  @Override
  public final void render(ScaledGraphics canvas)
  {
    // The top rises 13 pixels per line while the height grows by the same amount, so the box
    // bottom stays at screenHeight - 5 - buttonHeight.
    GameScreen.theme.drawMessageBox(canvas, this.margin, GameScreen.screenHeight - 85 - GameScreen2.buttonHeight - this.lineCount * 13, GameScreen.screenWidth - (this.margin << 1), 80 + this.lineCount * 13, this.lines, null);
    // The label starts labelWidth + 5 left of the field, which with setLabels' layout is margin +
    // 5 for both fields.
    BitmapFont.fallbackFont.drawText(canvas, this.firstField.caption + ": ", this.firstField.left - this.labelWidth - 5, this.firstField.top + 5, 0);
    this.firstField.paint(canvas);
    canvas.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    BitmapFont.fallbackFont.drawText(canvas, this.secondField.caption + ": ", this.secondField.left - this.labelWidth - 5, this.secondField.top + 5, 0);
    this.secondField.paint(canvas);
    super.render(canvas);
  }

  public final void setLabels(String firstLabel, String secondLabel)
  {
    // labelWidth is the wider caption, so both fields share one left edge.
    this.labelWidth = BitmapFont.fallbackFont.measureWidth(firstLabel) > BitmapFont.fallbackFont.measureWidth(secondLabel) ? BitmapFont.fallbackFont.measureWidth(firstLabel) : BitmapFont.fallbackFont.measureWidth(secondLabel);
    this.margin = 40;
    this.focus = 0;
    if (GameScreen.screenWidth <= 176)
      this.margin = 10;
    
    // The field spans from margin + labelWidth + 10 to screenWidth - margin - 10; with width 240,
    // margin 40 and labelWidth 50 it starts at 100 and is 90 wide.
    this.firstField.left = this.margin + this.labelWidth + 10;
    this.firstField.top = GameScreen.screenHeight - 2 * GameScreen2.topMargin - 50;
    this.firstField.width = GameScreen.screenWidth - 2 * this.margin - this.labelWidth - 20;
    this.firstField.height = GameScreen2.topMargin + 2;
    this.firstField.focused = true;
    this.firstField.caption = firstLabel;
    this.secondField.left = this.margin + this.labelWidth + 10;
    // The second field sits topMargin + 7 below the first, and both are topMargin + 2 tall,
    // leaving a 5-pixel gap.
    this.secondField.top = GameScreen.screenHeight - GameScreen2.topMargin - 43;
    this.secondField.width = GameScreen.screenWidth - 2 * this.margin - this.labelWidth - 20;
    this.secondField.height = GameScreen2.topMargin + 2;
    this.secondField.caption = secondLabel;
    super.actorA = this.firstField.menuItem;
  }

  @Override
  public final void handleKey(int keyCode)
  {
    if (this.focus == 0)
      this.firstField.handleKey(keyCode);
    else
      this.secondField.handleKey(keyCode);
    
    super.handleKey(keyCode);
  }

  public final void show(String text, MenuItem leftItem, MenuItem centerItem, int inputMode, int secondInputMode)
  {
    this.firstField.setText("");
    this.firstField.setInputMode(inputMode);
    this.secondField.setText("");
    this.secondField.setInputMode(secondInputMode);
    // Text wraps at the screen width less three margins; the second wrap only counts the lines.
    this.lines = BitmapFont.fallbackFont.wrapToArray(text, GameScreen.screenWidth - this.margin * 3);
    this.lineCount = BitmapFont.fallbackFont.wrapText(text, GameScreen.screenWidth - this.margin * 3).size();
    super.actorH = leftItem;
    this.actorB = centerItem;
    // actorA is not set here; the next update sets it from the focused field.
    GameScreen.overlay = this;
  }

}
