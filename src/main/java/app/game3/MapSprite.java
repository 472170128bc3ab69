package app.game3;

/**
 * Map object drawn from a SpriteInfo entry. Info kinds 13, 31 and 27 draw one fixed tile; every
 * other kind stacks three slot layers.
 */
public final class MapSprite extends Actor2 {
	public SpriteInfo info;

	public static SpriteInfo[] infos;
	
	/**
	 * gridX is accepted but never stored. infos must be filled before any sprite is built, and
	 * infoIndex must lie inside it.
	 */
	public MapSprite(int gridX, int kind, int pixelX, int pixelY, int infoIndex) {
		this.screenX = pixelX;
		this.screenY = pixelY;
		this.kind = kind;
		this.info = infos[infoIndex];
	}

	/**
	 * Clears the overlay on every entry of Session.players, so update picks a new one. Each entry
	 * must be a MapSprite or the cast throws.
	 */
	public static void resetAnimations() {
		for (int i = 0; i < Session.players.size(); i++) {
			MapSprite obj = (MapSprite)Session.players.elementAt(i);
			obj.overlay = null;
			obj.itemFrame = -1;
		}
	}

	@Override
	public final void paint(CanvasGraphics g) {
		// Kind 15 is never drawn. Off-screen sprites skip everything, including advancing the
		// overlay frame.
		if (!isOnScreen() || kind == 15)
			return;

		// Any nonzero state uses the base drawing, with no caption or overlay.
		if (state != 0) {
			super.paint(g);
			return;
		}
		
		if (info == null)
			return;
		
		// If this sprite is the current menuScene, a marker tile goes above it before the body
		// tile.
		if (info.kind == 13) {
			if (Actor2.getLocalPlayer().menuScene != null && Actor2.getLocalPlayer().menuScene.equals(this))
				TileCache.drawTile(g, 988, screenX, screenY - spriteHeight - 1, 0, 33);

			TileCache.drawTile(g, 1060, screenX, screenY, 0, 33);
			// score drawn above the sprite
			BitmapFont.fontHint.drawString(g, String.valueOf(Config.score), screenX, screenY - 10 - 2 - BitmapFont.fontMenu.getLineHeight(), 2);

			return;
		}
		if (info.kind == 31) {
			if (Actor2.getLocalPlayer().menuScene != null && Actor2.getLocalPlayer().menuScene.equals(this))
				TileCache.drawTile(g, 988, screenX, screenY - spriteHeight - 1, 0, 33);

			TileCache.drawTile(g, 1291, screenX, screenY, 0, 33);

			return;
		}
		if (info.kind == 27) {
			if (Actor2.getLocalPlayer().menuScene != null && Actor2.getLocalPlayer().menuScene.equals(this))
				TileCache.drawTile(g, 988, screenX, screenY - spriteHeight - 1, 0, 33);

			TileCache.drawTile(g, 1224, screenX, screenY, 0, 33);

			return;
		}

		// Each layouts[frameIndex] row is {slot index, x offset, y offset} for one bank. The banks
		// are drawn in order, so later layers cover earlier ones.
		Slot2 slot;
		SlotBank bank1 = Session.slotBanks[info.indexA];
		SlotBank bank2 = Session.slotBanks[info.indexB];
		SlotBank bank3 = Session.slotBanks[info.indexC];
		if (flipped == 1) {
			slot = bank1.slots[layouts[frameIndex][0][0]];
			TileCache.drawTile(g, slot.id, screenX + layouts[frameIndex][0][1] + slot.level, screenY - layouts[frameIndex][0][2] + slot.state, 0, 0);
			slot = bank2.slots[layouts[frameIndex][1][0]];
			TileCache.drawTile(g, slot.id, screenX + layouts[frameIndex][1][1] + slot.level, screenY - layouts[frameIndex][1][2] + slot.state, 0, 0);
			slot = bank3.slots[layouts[frameIndex][2][0]];
			TileCache.drawTile(g, slot.id, screenX + layouts[frameIndex][2][1] + slot.level, screenY - layouts[frameIndex][2][2] + slot.state, 0, 0);
		} else {
			// Mirrored: the x offset and slot.level are subtracted instead of added, so one layout
			// serves both facings.
			slot = bank1.slots[layouts[frameIndex][0][0]];
			TileCache.drawTile(g, slot.id, screenX - layouts[frameIndex][0][1] - slot.level, screenY - layouts[frameIndex][0][2] + slot.state, 2, 24);
			slot = bank2.slots[layouts[frameIndex][1][0]];
			TileCache.drawTile(g, slot.id, screenX - layouts[frameIndex][1][1] - slot.level, screenY - layouts[frameIndex][1][2] + slot.state, 2, 24);
			slot = bank3.slots[layouts[frameIndex][2][0]];
			TileCache.drawTile(g, slot.id, screenX - layouts[frameIndex][2][1] - slot.level, screenY - layouts[frameIndex][2][2] + slot.state, 2, 24);
		}
		
		// The overlay steps one frame every second value of frameCounter and wraps to 0. It only
		// advances while it is being painted.
		if (itemFrame >= 0 && overlay != null && state == 0) {
			TileCache.drawTile(g, overlay.frames[itemFrame].tile, screenX + overlay.frames[itemFrame].offsetX, screenY + overlay.frames[itemFrame].offsetY, 0, 3);
			if (GameScreen.frameCounter % 2 == 0) {
				itemFrame++;
				if (itemFrame >= overlay.frames.length)
					itemFrame = 0;
			}
		}
		
		// When selected, the caption sits 4 pixels higher (7 instead of 3) to clear the marker
		// tile.
		if (Actor2.getLocalPlayer().menuScene != null && Actor2.getLocalPlayer().menuScene.equals(this)) {
			BitmapFont.fontNote.drawStringWithShadow(g, info.caption, screenX, screenY - spriteHeight - BitmapFont.fontMenu.getLineHeight() - 7, 2, BitmapFont.fontError);
			TileCache.drawTile(g, 988, screenX, screenY - spriteHeight - 2, 0, 33);
		} else
			BitmapFont.fontNote.drawStringWithShadow(g, info.caption, screenX, screenY - spriteHeight - 3 - BitmapFont.fontMenu.getLineHeight(), 2, BitmapFont.fontError);
	}

	@Override
	public final void update() {
		// An overlay is chosen only while none is set. resetAnimations clears it.
		if (overlay == null) {
			byte[] spriteKinds = { -1, 9, 9, 10, 10, 11, 11 };
			// At difficulty 9 or 10, painter.index 1..6 maps to info kinds 9, 9, 10, 10, 11, 11.
			// Index 0 holds -1 and is excluded by index > 0.
			if (Actor2.getLocalPlayer().difficulty >= 9 && Actor2.getLocalPlayer().difficulty <= 10 &&
			    Actor2.getLocalPlayer().painter.index > 0 && spriteKinds[Actor2.getLocalPlayer().painter.index] == info.kind) {
				if (Actor2.getLocalPlayer().soundPlayer != null) {
					// With a soundPlayer, overlay 62 is set only on its last step. Before that
					// nothing is set and the check repeats on the next update.
					if (Actor2.getLocalPlayer().soundPlayer != null && Actor2.getLocalPlayer().soundPlayer.position + 1 == Actor2.getLocalPlayer().soundPlayer.steps.length) {
						overlay = Session.overlays[62];
						itemFrame = 0;
					}
				} else {
					overlay = Session.overlays[57];
					itemFrame = 0;
				}
			} else {
				// Otherwise the session state byte is compared with this sprite's kind.
				Session.updateSession();
			    byte b = Session.readState();
			    if (Actor2.getLocalPlayer().soundPlayer == null && b == info.kind) {
			        overlay = Session.overlays[57];
			        itemFrame = 0;
			    } else if (Actor2.getLocalPlayer().soundPlayer != null && b == info.kind) {
			        if (Actor2.getLocalPlayer().soundPlayer.position + 1 == Actor2.getLocalPlayer().soundPlayer.steps.length)
			            overlay = Session.overlays[62];
			        else
			            overlay = Session.overlays[57];
			        itemFrame = 0;
			    }
			}
		}
		// The base update runs on every call.
		super.update();
	}

}
