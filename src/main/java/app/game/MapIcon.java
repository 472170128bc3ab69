/*
 * Draws one icon, chosen by iconId from Config.iconCache, at a pixel position derived from a map
 * cell; nothing is drawn in demo mode or when the cache has no entry.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class MapIcon
{
	private int pixelY;
	public int iconId;
	private int pixelX;

	static
	{
		new SyncVector();
	}

	public MapIcon(int column, int row)
	{
		// Example: column 2, row 2 give pixel (60, 75).
		this.pixelX = column * 24 + 12;
		this.pixelY = row * 24 + 24 + 3;
	}

	private Object getIcon()
	{
		Object image;
		if ((image = Config.iconCache.get(String.valueOf(iconId))) != null) return image;
		return null;
	}

	public final void render(ScaledGraphics graphics)
	{
		if ((!GameScreen.isDemo) && getIcon() != null)
		{
			graphics.drawImage((Image) getIcon(), pixelX, pixelY, 33);
		}
	}
}
