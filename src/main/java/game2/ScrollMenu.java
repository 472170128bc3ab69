/*
 * Runs a horizontal strip of selectable items that the player moves through with keys, or by
 * dragging and flinging with the pointer. setItems loads a list and resets layout and scroll.
 * handleInput reads keys and pointer once per frame and sets the target scrollOffset, the
 * selection and hintTimer. updateScroll then eases displayScroll toward that target, slows flings
 * and, when hintTimer runs out, activates the chosen item, while draw paints the strip shifted by
 * displayScroll. Scroll state sits in static fields, so all instances share one scroll position.
 */
package game2;

import javax.microedition.lcdui.Image;

public final class ScrollMenu implements Callback
{
	private static String itemImageName;
	private static String selectedImageName;
	private static Image itemImage;
	private static Image selectedImage;
	/**
	 * Counted down on each active handleInput call; while it is above zero, a pointer event
	 * outside the strip does not close the menu.
	 */
	public byte cooldown;
	/**
	 * Width of each item slot in pixels, set to 60 by setItems; item i starts at panelX + i *
	 * itemHeight.
	 */
	private int itemHeight;
	SyncVector items;
	public int selectedIndex;
	public boolean active;
	/**
	 * Target scroll position in pixels, kept between 0 and maxScroll; displayScroll follows it.
	 */
	private static int scrollOffset;
	/**
	 * Largest scrollOffset: the strip width minus the screen width, never below 0.
	 */
	private static int maxScroll;
	private MenuItem defaultItem;
	private MenuItem backItem;
	private int panelHeight;
	private int panelBottom;
	private int panelY;
	/**
	 * Set to 50 by setItems and halved on each updateScroll call until it reaches 0.
	 */
	private static int inertia;
	private int panelX;
	private int scrollRange;
	/**
	 * Extra action offered for the selected item; handleInput rebuilds it on every call and fires
	 * it on key 5.
	 */
	private MenuItem hoverItem;
	/**
	 * Frames left before the selected item is activated; 0 means nothing is pending.
	 */
	private int hintTimer;
	public boolean changed;
	/**
	 * Fling speed scaled by 100; updateScroll moves scrollOffset by one hundredth of it per frame.
	 */
	private int flingVelocity;
	private int dragStartPos;
	/**
	 * Pointer x from the last three drag frames, newest first; used for drag deltas and for
	 * deciding on a fling.
	 */
	private int[] scrollHistory;
	private boolean dragging;
	private boolean wasFlung;
	private int dragFrames;
	/**
	 * Drawn scroll position; while dragging past an end it may leave the 0 to maxScroll range.
	 */
	private static int displayScroll;
	/**
	 * Leftover sixteenths of a pixel, carried from one easing step to the next.
	 */
	private int scrollRemainder;
	private int scrollStep;
	boolean closing;
	
	static {
		initStrings();
		ScrollMenu.itemImage = GameScreen.loadImage( ScrollMenu.itemImageName );
		ScrollMenu.selectedImage = GameScreen.loadImage( ScrollMenu.selectedImageName );
		// A loaded image only 1 pixel wide is taken as missing art.
		if ( ScrollMenu.itemImage.getWidth() == 1 )
		{
			// missing art: plain blocks of a row's size, the chosen row lighter, so the rows can be seen
			ScrollMenu.itemImage = block( 0xff401808 );
			ScrollMenu.selectedImage = block( 0xffa06030 );
		}
		new SyncVector();
	}
	
	/**
	 * Builds a 58 x 58 opaque image filled with color and framed by a 1 px light grey border: the
	 * top and bottom rows and the first and last columns.
	 */
	private static javax.microedition.lcdui.Image block( final int color )
	{
		final int[] pixels = new int[58 * 58];
		for ( int i = 0; i < pixels.length; ++i )
		{
			pixels[i] = i < 58 || i >= 57 * 58 || i % 58 == 0 || i % 58 == 57 ? 0xffe0e0e0 : color;
		}
		return javax.microedition.lcdui.Image.createRGBImage( pixels, 58, 58, true );
	}

	public ScrollMenu()
	{
		this.defaultItem = new MenuItem( StringTable.defaultItemText, 0 );
		// A separate back button is made only without touch input; it sits 71 px from the right
		// edge on the button row.
		this.backItem = ( GameScreen.touchEnabled ? null : new MenuItem( StringTable.helpText, 0, GameScreen.screenWidth - 71, GameScreen.screenHeight - GameScreen2.buttonHeight + 1 ) );
		this.hoverItem = null;
		this.scrollHistory = new int[3];
	}
	
	@Override
	public final void onAction( final int actionId, final Object payload )
	{
		// Action 1000 comes from the hover item built in handleInput, with the Contact of the tab
		// to remove as its payload.
		if ( actionId == 1000 )
		{
			final Contact contact = (Contact)payload;
			// The list is rebuilt from the remaining tabs, each with action 12001 and its index as
			// payload, followed by two fixed entries with actions 12006 and 12008.
			this.items.removeAllElements();
			OptionsMenu2.getInstance().removeOption( contact.name );
			OptionsMenu2.getInstance().tabs.removeElement( contact );
			for ( int i = 0; i < OptionsMenu2.getInstance().tabs.size(); ++i )
			{
				final Contact contact2;
				this.items.addElement( new MenuItem( ( contact2 = (Contact)OptionsMenu2.getInstance().tabs.elementAt( i ) ).name, null, 12001, Integer.valueOf( i ) ) );
			}
			this.items.addElement( new MenuItem( StringTable.extraOptionText, null, 12006, null ) );
			this.items.addElement( new MenuItem( StringTable.lastOptionText, null, 12008, null ) );
			// Labels wider than itemHeight - 8 (52 px at 60) are wrapped into descriptionLines,
			// which draw prints line by line.
			for ( int j = 0; j < this.items.size(); ++j )
			{
				final MenuItem menuItem = (MenuItem)this.items.elementAt( j );
				if ( Fonts.headerFont.measureWidth( menuItem.label ) > this.itemHeight - 8 )
				{
					menuItem.descriptionLines = Fonts.headerFont.wrapToArray( menuItem.label, this.itemHeight - 8 );
				}
			}
			// For example, 6 items of 60 px on a 240 px screen give maxScroll 120.
			if ( ( ScrollMenu.maxScroll = this.items.size() * this.itemHeight - GameScreen.screenWidth ) < 0 )
			{
				ScrollMenu.maxScroll = 0;
			}
			// Centres the selected item: index 3 on a 240 px screen gives 3 * 60 + 60 - 120 = 120,
			// which is then clamped into range.
			if ( ( ScrollMenu.scrollOffset = this.selectedIndex * this.itemHeight + this.itemHeight - GameScreen.screenWidth / 2 ) > ScrollMenu.maxScroll )
			{
				ScrollMenu.scrollOffset = ScrollMenu.maxScroll;
			}
			if ( ScrollMenu.scrollOffset < 0 )
			{
				ScrollMenu.scrollOffset = 0;
			}
			// At either end of the list the display jumps straight to the target instead of easing
			// there.
			if ( this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0 )
			{
				ScrollMenu.displayScroll = ScrollMenu.scrollOffset;
			}
		}
	}
	
	public final void updateScroll()
	{
		// Flings move only while no drag is active. Hitting either end clamps scrollOffset and
		// leaves displayScroll to ease toward it.
		if ( this.flingVelocity != 0 && !this.dragging )
		{
			if ( ( ScrollMenu.scrollOffset += this.flingVelocity / 100 ) < 0 )
			{
				ScrollMenu.scrollOffset = 0;
			}
			else if ( ScrollMenu.scrollOffset > ScrollMenu.maxScroll )
			{
				ScrollMenu.scrollOffset = ScrollMenu.maxScroll;
			}
			else
			{
				ScrollMenu.displayScroll = ScrollMenu.scrollOffset;
			}
			// Speed drops by a tenth each frame: a 1000 fling moves 10, 9, 8, 7, 6 px and so on,
			// and stops once the speed is below 100.
			this.flingVelocity = this.flingVelocity * 9 / 10;
			if ( this.flingVelocity < 100 && this.flingVelocity > -100 )
			{
				this.flingVelocity = 0;
			}
		}
		if ( ScrollMenu.displayScroll != ScrollMenu.scrollOffset && !this.dragging )
		{
			// Eases a quarter of the gap per frame in sixteenths of a pixel. A gap of 100 gives a
			// step of 400, so displayScroll moves 25 px and 400 & 15 = 0 is carried over.
			this.scrollStep = ScrollMenu.scrollOffset - ScrollMenu.displayScroll << 2;
			ScrollMenu.displayScroll += ( this.scrollRemainder += this.scrollStep ) >> 4;
			this.scrollRemainder &= 0xF;
		}
		// Slides the panel up toward panelBottom by half the remaining distance, at least 1 px per
		// frame.
		if ( this.panelY > this.panelBottom )
		{
			int step;
			if ( ( step = this.panelY - this.panelBottom >> 1 ) <= 0 )
			{
				step = 1;
			}
			this.panelY -= step;
		}
		// 50 becomes 25, 12, 6, 3, 1 and then 0 over successive calls.
		if ( ScrollMenu.inertia != 0 && ( ScrollMenu.inertia >>= 1 ) < 0 )
		{
			ScrollMenu.inertia = 0;
		}
		// While an activation is pending, World highlighting is switched off every frame. When the
		// count reaches 0, the menu closes and the selected item's activate runs.
		if ( this.hintTimer > 0 )
		{
			--this.hintTimer;
			World.highlightEnabled = false;
			if ( this.hintTimer == 0 )
			{
				this.active = false;
				// selectedIndex -1, meaning nothing is selected yet on touch input, activates
				// nothing.
				if ( this.selectedIndex >= 0 )
				{
					final MenuItem menuItem;
					if ( ( menuItem = (MenuItem)this.items.elementAt( this.selectedIndex ) ) != null )
					{
						menuItem.activate();
					}
				}
			}
		}
	}
	
	/**
	 * Must run before the image loads in the static block, which use these names.
	 */
	private static void initStrings()
	{
		ScrollMenu.itemImageName = decodeString( new byte[0] );
		ScrollMenu.selectedImageName = decodeString( new byte[0] );
	}
	
	public final void draw( final ScaledGraphics scaledGfx )
	{
		try
		{
			// Cancels any existing translation so drawing starts at the screen origin, then shifts
			// left by displayScroll so the strip scrolls.
			final int translateX = -scaledGfx.getTranslateX();
			final int translateY = -scaledGfx.getTranslateY();
			scaledGfx.translate( translateX, translateY );
			scaledGfx.translate( -ScrollMenu.displayScroll, 0 );
			// The touch and key layouts differ only in height: without touch, images and text sit
			// 23 px higher.
			if ( GameScreen.touchEnabled )
			{
				for ( int i = 0; i < this.items.size(); ++i )
				{
					if ( i == this.selectedIndex )
					{
						scaledGfx.drawImage( ScrollMenu.selectedImage, this.panelX + i * this.itemHeight + 1, this.panelY + 1, 0 );
					}
					else
					{
						scaledGfx.drawImage( ScrollMenu.itemImage, this.panelX + i * this.itemHeight + 1, this.panelY + 1, 0 );
					}
					String[] descriptionLines;
					// A label that was not wrapped is drawn as a single line.
					if ( ( descriptionLines = ( (MenuItem)this.items.elementAt( i ) ).descriptionLines ) == null )
					{
						descriptionLines = new String[] { ( (MenuItem)this.items.elementAt( i ) ).label };
					}
					// Lines are 14 px apart and centred in the panel: two lines start (60 - 28) /
					// 2 + 1 = 17 px below panelY.
					int textY = this.panelY + ( this.panelHeight - descriptionLines.length * 14 ) / 2 + 1;
					for ( int j = 0; j < descriptionLines.length; ++j )
					{
						// With highlighting on, labels that OptionsMenu2 holds as options blink:
						// frames where frameCount % 10 is 6 to 9 use menuFont, and the rest use
						// headerFont.
						if ( World.highlightEnabled )
						{
							if ( OptionsMenu2.getInstance().hasOption( descriptionLines[j] ) )
							{
								if ( GameScreen.frameCount % 10 > 5 )
								{
									// Text x is the centre of the slot less 2 px.
									Fonts.menuFont.drawText( scaledGfx, descriptionLines[j], this.panelX + i * this.itemHeight + this.itemHeight / 2 - 2, textY + j * 14, 2 );
								}
								else
								{
									Fonts.headerFont.drawText( scaledGfx, descriptionLines[j], this.panelX + i * this.itemHeight + this.itemHeight / 2 - 2, textY + j * 14, 2 );
								}
							}
							else
							{
								Fonts.headerFont.drawText( scaledGfx, descriptionLines[j], this.panelX + i * this.itemHeight + this.itemHeight / 2 - 2, textY + j * 14, 2 );
							}
						}
						else
						{
							Fonts.headerFont.drawText( scaledGfx, descriptionLines[j], this.panelX + i * this.itemHeight + this.itemHeight / 2 - 2, textY + j * 14, 2 );
						}
					}
				}
			}
			else
			{
				for ( int k = 0; k < this.items.size(); ++k )
				{
					if ( k == this.selectedIndex )
					{
						scaledGfx.drawImage( ScrollMenu.selectedImage, this.panelX + k * this.itemHeight + 1, this.panelY + 1 - 23, 0 );
					}
					else
					{
						scaledGfx.drawImage( ScrollMenu.itemImage, this.panelX + k * this.itemHeight + 1, this.panelY + 1 - 23, 0 );
					}
					String[] descriptionLines2;
					if ( ( descriptionLines2 = ( (MenuItem)this.items.elementAt( k ) ).descriptionLines ) == null )
					{
						descriptionLines2 = new String[] { ( (MenuItem)this.items.elementAt( k ) ).label };
					}
					int textY2 = this.panelY + ( this.panelHeight - descriptionLines2.length * 14 ) / 2 + 1 - 23;
					for ( int l = 0; l < descriptionLines2.length; ++l )
					{
						if ( World.highlightEnabled )
						{
							if ( OptionsMenu2.getInstance().hasOption( descriptionLines2[l] ) )
							{
								if ( GameScreen.frameCount % 10 > 5 )
								{
									Fonts.menuFont.drawText( scaledGfx, descriptionLines2[l], this.panelX + k * this.itemHeight + this.itemHeight / 2 - 2, textY2 + l * 14, 2 );
								}
								else
								{
									Fonts.headerFont.drawText( scaledGfx, descriptionLines2[l], this.panelX + k * this.itemHeight + this.itemHeight / 2 - 2, textY2 + l * 14, 2 );
								}
							}
							else
							{
								Fonts.headerFont.drawText( scaledGfx, descriptionLines2[l], this.panelX + k * this.itemHeight + this.itemHeight / 2 - 2, textY2 + l * 14, 2 );
							}
						}
						else
						{
							Fonts.headerFont.drawText( scaledGfx, descriptionLines2[l], this.panelX + k * this.itemHeight + this.itemHeight / 2 - 2, textY2 + l * 14, 2 );
						}
					}
				}
			}
			// Sets the translation back to zero for whatever is drawn next.
			scaledGfx.translate( -scaledGfx.getTranslateX(), -scaledGfx.getTranslateY() );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	public final void setItems( final SyncVector items )
	{
		// count and the reset flags are set even for an empty list, which returns before anything
		// else changes, so the previous items stay.
		this.count = items.size();
		this.closing = false;
		this.changed = false;
		Alert2.current = null;
		Overlay.reset();
		if ( items.size() == 0 )
		{
			return;
		}
		this.items = items;
		// Every slot is 60 px wide and the panel is 60 px tall.
		this.itemHeight = 60;
		this.panelHeight = 60;
		for ( int i = 0; i < items.size(); ++i )
		{
			final MenuItem menuItem = (MenuItem)items.elementAt( i );
			if ( Fonts.headerFont.measureWidth( menuItem.label ) > this.itemHeight - 8 )
			{
				menuItem.descriptionLines = Fonts.headerFont.wrapToArray( menuItem.label, this.itemHeight - 8 );
			}
		}
		// Centres the strip: 3 items on a 240 px screen give panelX 30, and strips wider than the
		// screen start at 1.
		if ( ( this.panelX = ( GameScreen.screenWidth - items.size() * this.itemHeight ) / 2 ) <= 0 )
		{
			this.panelX = 1;
		}
		// The panel rests above the title bar, 3 px higher with touch input.
		this.panelBottom = GameScreen.screenHeight - this.panelHeight - ( PanelDrawer.titleHeight + 1 );
		if ( GameScreen.touchEnabled )
		{
			this.panelBottom -= 3;
		}
		// panelY starts at rest, so the slide in updateScroll does nothing until panelY is above
		// panelBottom.
		this.panelY = this.panelBottom;
		this.active = true;
		this.selectedIndex = 0;
		if ( ( ScrollMenu.maxScroll = this.items.size() * this.itemHeight - GameScreen.screenWidth ) < 0 )
		{
			ScrollMenu.maxScroll = 0;
		}
		ScrollMenu.scrollOffset = 0;
		ScrollMenu.displayScroll = 0;
		ScrollMenu.inertia = 50;
		// Width used to hit-test the pointer: the strip width less 1, capped at screenWidth - 2.
		this.scrollRange = items.size() * this.itemHeight - 1;
		if ( this.scrollRange > GameScreen.screenWidth - 2 )
		{
			this.scrollRange = GameScreen.screenWidth - 2;
		}
		// Touch input starts with nothing selected; key input starts on the first item.
		if ( GameScreen.touchEnabled )
		{
			this.selectedIndex = -1;
		}
	}
	
	// Decodes an encoded string literal; returns an empty string when the checksum does not match.
	private static String decodeString( byte[] data )
	{
		// The last two bytes of data hold a checksum, high byte first; the rest is the payload.
		int length = data.length - 2;
		byte[] key = {};
		if (key.length == 0) return "";
		byte[] decoded = new byte[length];
		for ( int i = 0; i < length; ++i )
		{
			// Each byte is XORed with i * 13 and with the key byte at (i * 7 + 3) & 15, then the
			// key byte at i & 15 is subtracted, all modulo 256.
			decoded[i] = (byte)( ( data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff ) - ( key[i & 0xf] & 0xff ) & 0xff );
		}
		int checksum = 0;
		for ( int i = 0; i < length; ++i )
		{
			// Rolling hash h = h * 31 + byte, kept to 16 bits.
			checksum = checksum * 31 + ( decoded[i] & 0xff ) & 0xffff;
		}
		if ( checksum != ( ( data[length] & 0xff ) << 8 | data[length + 1] & 0xff ) )
		{
			return "";
		}
		try
		{
			// A UTF-8 decoding failure also gives an empty string.
			return new String( decoded, 0, length, "UTF-8" );
		}
		catch ( Exception e )
		{
			return "";
		}
	}
	
	public final void handleInput()
	{
		// Does nothing unless the menu is active. Each active call that runs to the end clears the
		// key and pressed state, so one press is handled once.
		if ( this.active )
		{
			if ( this.cooldown > 0 )
			{
				--this.cooldown;
			}
			boolean selectionMoved = false;
			// Keys 2 or 4 move left and keys 8 or 6 move right, wrapping at both ends: left from
			// item 0 goes to the last item.
			if ( GameScreen.keyPressedState[2] || GameScreen.keyPressedState[4] )
			{
				selectionMoved = true;
				if ( --this.selectedIndex < 0 )
				{
					this.selectedIndex = this.items.size() - 1;
				}
			}
			else if ( GameScreen.keyPressedState[8] || GameScreen.keyPressedState[6] )
			{
				selectionMoved = true;
				if ( ++this.selectedIndex > this.items.size() - 1 )
				{
					this.selectedIndex = 0;
				}
			}
			else if ( GameScreen.keyPressedState[5] )
			{
				// Key 5 fires the hover action if one exists, sending it to the active World when
				// that World is its listener and to onAction otherwise. With no hover action, it
				// schedules the selected item for activation in 2 frames.
				if ( this.hoverItem != null )
				{
					if ( this.hoverItem.actionId > 0 )
					{
						if ( this.hoverItem.listener == World.getActiveWorld() )
						{
							World.getActiveWorld().handleEvent( this.hoverItem.actionId, this.hoverItem.payload );
						}
						else
						{
							this.onAction( this.hoverItem.actionId, this.hoverItem.payload );
						}
					}
				}
				else
				{
					this.hintTimer = 2;
				}
			}
			else if ( GameScreen.keyPressedState[12] )
			{
				// Key 12 runs defaultItem's action through onAction when its actionId is positive;
				// otherwise it schedules activation as key 5 does.
				if ( this.defaultItem.actionId > 0 )
				{
					this.onAction( this.defaultItem.actionId, this.defaultItem.payload );
				}
				else
				{
					this.hintTimer = 2;
				}
			}
			else if ( !this.closing && ( GameScreen.keyPressedState[13] || GameScreen2.isButtonTapped( this.backItem ) ) )
			{
				// Key 13 or the back button closes the menu unless closing is set. If changed is
				// set, one server message with the stage game speed and the message queue count is
				// sent and changed is cleared.
				this.active = false;
				Overlay.reset();
				if ( this.changed )
				{
					ServerActions.getInstance().sendThreeBytes( (byte)1, GameSession.getInstance().stage.info.gameSpeed, GameScreen.messageQueue.count, 0 );
					this.changed = false;
				}
			}
			// The hover action exists only while highlighting is on, input is by keys, and the
			// selected label names a tab whose state is 2; it then offers removal through action
			// 1000.
			this.hoverItem = null;
			if ( World.highlightEnabled && !GameScreen.touchEnabled && this.selectedIndex != -1 )
			{
				final MenuItem menuItem = (MenuItem)this.items.elementAt( this.selectedIndex );
				final Contact tab;
				if ( ( tab = OptionsMenu2.getInstance().findTab( menuItem.label ) ) != null && tab.state == 2 )
				{
					this.hoverItem = new MenuItem( StringTable.removeTabText, this, 1000, tab );
				}
			}
			// After a key move, the target is centred on the new item.
			if ( selectionMoved )
			{
				if ( ( ScrollMenu.scrollOffset = this.selectedIndex * this.itemHeight + this.itemHeight - GameScreen.screenWidth / 2 ) > ScrollMenu.maxScroll )
				{
					ScrollMenu.scrollOffset = ScrollMenu.maxScroll;
				}
				if ( ScrollMenu.scrollOffset < 0 )
				{
					ScrollMenu.scrollOffset = 0;
				}
				if ( this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0 )
				{
					ScrollMenu.displayScroll = ScrollMenu.scrollOffset;
				}
			}
			// A pointerHeld event outside the strip, once the cooldown has run out and with no
			// drag active, closes the menu and consumes the flag. This path returns before the key
			// state is cleared.
			if ( this.cooldown <= 0 && !this.closing && GameScreen.pointerHeld && !GameScreen.isPointerIn( this.panelX, this.panelBottom, this.scrollRange, this.panelHeight ) && !this.dragging )
			{
				this.dragStartPos = 0;
				this.dragFrames = 0;
				this.dragging = false;
				this.active = false;
				GameScreen.pointerHeld = false;
				return;
			}
			else
			{
				if ( GameScreen.pointerActive )
				{
					// A press inside the strip starts a drag: the history is filled with the
					// current x and any fling is stopped. wasFlung records that a fling was
					// stopped, so this press only halts the fling and does not select.
					if ( !this.dragging && GameScreen.isPointerIn( this.panelX, this.panelBottom, this.scrollRange, this.panelHeight ) )
					{
						for ( int i = 0; i < this.scrollHistory.length; ++i )
						{
							this.scrollHistory[i] = GameScreen.pointerX;
						}
						this.dragStartPos = GameScreen.pointerX;
						this.dragging = true;
						this.wasFlung = ( this.flingVelocity != 0 );
						this.flingVelocity = 0;
					}
					else if ( this.dragging )
					{
						// Holding still at the start position for more than 5 frames selects the
						// item under the pointer: scrollOffset 60, pointerX 100 and panelX 1 give
						// (60 + 100 - 1) / 60 = 2. After that, the check compares against -1000
						// rather than the start position.
						if ( ++this.dragFrames > 5 && this.dragStartPos == GameScreen.pointerX && !this.wasFlung )
						{
							this.dragStartPos = -1000;
							this.selectedIndex = ( ScrollMenu.scrollOffset + GameScreen.pointerX - this.panelX ) / this.itemHeight;
						}
						int delta = GameScreen.pointerX - this.scrollHistory[0];
						// Any horizontal movement drops the selection.
						if ( delta != 0 && this.selectedIndex != -1 )
						{
							this.selectedIndex = -1;
						}
						for ( int j = this.scrollHistory.length - 1; j > 0; --j )
						{
							this.scrollHistory[j] = this.scrollHistory[j - 1];
						}
						this.scrollHistory[0] = GameScreen.pointerX;
						// The target is kept in range, while displayScroll follows the finger at
						// half speed once past an end, which gives a stretch effect.
						if ( ( ScrollMenu.scrollOffset -= delta ) < 0 )
						{
							ScrollMenu.scrollOffset = 0;
						}
						if ( ScrollMenu.scrollOffset > ScrollMenu.maxScroll )
						{
							ScrollMenu.scrollOffset = ScrollMenu.maxScroll;
						}
						if ( ScrollMenu.displayScroll < 0 || ScrollMenu.displayScroll > ScrollMenu.maxScroll )
						{
							delta /= 2;
						}
						ScrollMenu.displayScroll -= delta;
					}
				}
				// Ends the drag when pointerHeld is set. A short tap, under 20 px since the last
				// frame and since the start and not stopping a fling, selects the item under the
				// pointer and activates it after 10 frames. A hold that already selected something
				// activates it after 1 frame. Otherwise an overscroll snaps back or a fling
				// starts.
				if ( GameScreen.pointerHeld && this.dragging )
				{
					final int releaseDelta = GameScreen.pointerX - this.scrollHistory[0];
					GameScreen.pointerHeld = false;
					if ( MathUtil.abs( releaseDelta ) < 20 && MathUtil.abs( GameScreen.pointerX - this.dragStartPos ) < 20 && !this.wasFlung )
					{
						this.flingVelocity = 0;
						ScrollMenu.scrollOffset = ScrollMenu.displayScroll;
						this.dragStartPos = -1000;
						// The index is capped at the last item, so a tap to the right of the
						// strip's end still selects that item.
						this.selectedIndex = Math.min( ( ScrollMenu.scrollOffset + GameScreen.pointerX - this.panelX ) / this.itemHeight, this.items.size() - 1 );
						ScrollMenu.scrollOffset = Math.max( 0, Math.min( ScrollMenu.scrollOffset, ScrollMenu.maxScroll ) );
						this.dragFrames = 0;
						this.hintTimer = 10;
					}
					else if ( this.selectedIndex != -1 && this.dragFrames > 5 )
					{
						this.dragFrames = 0;
						this.hintTimer = 1;
					}
					else if ( this.selectedIndex == -1 && !this.wasFlung )
					{
						// If released past an end, the target returns to the nearest bound and
						// updateScroll eases the display back.
						if ( ScrollMenu.displayScroll < 0 )
						{
							ScrollMenu.scrollOffset = 0;
						}
						else if ( ScrollMenu.displayScroll > ScrollMenu.maxScroll )
						{
							ScrollMenu.scrollOffset = ScrollMenu.maxScroll;
						}
						else
						{
							int flingStep = 0;
							// The sum reduces to pointerX - scrollHistory[2]. More than 10 px
							// either way starts a fling of speed 1000 with the opposite sign: a 15
							// px move to the right gives flingVelocity -1000.
							final int recentMotion = GameScreen.pointerX - this.scrollHistory[0] + ( this.scrollHistory[0] - this.scrollHistory[1] ) + ( this.scrollHistory[1] - this.scrollHistory[2] );
							if ( recentMotion > 10 )
							{
								flingStep = 10;
							}
							else if ( recentMotion < -10 )
							{
								flingStep = -10;
							}
							this.flingVelocity = -flingStep * 100;
						}
					}
					this.dragging = false;
					this.dragFrames = 0;
					GameScreen.pointerHeld = false;
				}
			}
			// Consumes this frame's key state so the same press is not read again.
			GameScreen.clearKeys();
			GameScreen.clearPressed();
		}
	}

	/** Whether choosing an item closes the list, and how many items it shows. */
	public boolean closeOnSelect = true;
	/**
	 * Set by setItems before its empty check, so after an empty list it reads 0 even though the
	 * old items stay.
	 */
	public int count;
}
