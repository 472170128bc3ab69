/*
 * Keeps a list of AnimatedSprite effects, steps them each frame and draws them at one x position.
 * removeExpired and clearDone do the same thing: each advances every sprite, drops the finished
 * ones, and empties the whole list at two set points. drawAll and drawAllOffset differ only in
 * calling drawCurrentBack or drawCurrent.
 */
package game2;

public class EffectList 
{
	public SyncVector elements;
	
	static {
		new SyncVector();
	}
	
	public EffectList()
	{
		this.elements = new SyncVector();
	}
	
	public final void removeExpired( byte mode, int stage )
	{
		for ( int i = 0; i < this.elements.size(); ++i )
		{
			// Removing a sprite inside this forward loop moves the next sprite into slot i, which
			// the loop then passes over, so that sprite is advanced on the next call.
			final AnimatedSprite elementAt = (AnimatedSprite)this.elements.elementAt( i );
			if ( elementAt != null )
			{
				elementAt.advance();
				if ( elementAt.finished )
				{
					this.elements.removeElement( elementAt );
				}
			}
		}
		// The list is emptied outright for mode 0 at stage 14 and for mode 1 at stage 0, whether
		// or not the sprites have finished.
		if ( mode == 0 && stage == 14 )
		{
			this.elements.removeAllElements();
		}
		if ( mode == 1 && stage == 0 )
		{
			this.elements.removeAllElements();
		}
	}
	
	public final void drawAll( final ScaledGraphics scaledGfx, int x, int offset, final int height )
	{
		for ( int i = 0; i < this.elements.size(); ++i )
		{
			final AnimatedSprite elementAt;
			if ( ( elementAt = (AnimatedSprite)this.elements.elementAt( i ) ) != null )
			{
				int drawY = offset;
				// Looping sprites are drawn below the given height: offset 10 and height 30 put
				// them at y 44.
				if ( elementAt.loopEnabled )
				{
					drawY = offset + height + 4;
				}
				elementAt.drawCurrentBack( scaledGfx, x, drawY );
			}
		}
	}
	
	public final void clearDone( byte mode, int stage )
	{
		for ( int i = 0; i < this.elements.size(); ++i )
		{
			final AnimatedSprite elementAt;
			if ( ( elementAt = (AnimatedSprite)this.elements.elementAt( i ) ) != null )
			{
				elementAt.advance();
				if ( elementAt.finished )
				{
					this.elements.removeElement( elementAt );
				}
			}
		}
		if ( mode == 0 && stage == 14 )
		{
			this.elements.removeAllElements();
		}
		if ( mode == 1 && stage == 0 )
		{
			this.elements.removeAllElements();
		}
	}
	
	public final void drawAllOffset( final ScaledGraphics scaledGfx, int x, int offset, final int height )
	{
		for ( int i = 0; i < this.elements.size(); ++i )
		{
			final AnimatedSprite elementAt;
			if ( ( elementAt = (AnimatedSprite)this.elements.elementAt( i ) ) != null )
			{
				int drawY = offset;
				if ( elementAt.loopEnabled )
				{
					drawY = offset + height + 4;
				}
				elementAt.drawCurrent( scaledGfx, x, drawY );
			}
		}
	}
}
