/*
 * Keeps a list of sprite animations: it advances each one per tick, drops finished ones, clears
 * the whole list on two event pairs, and draws them all at one spot. update and tick do the same
 * work, and the two paint methods differ only in which frame call they make.
 */
package app.game3;

public class SpriteManager {

    public SyncVector sprites;

    static {
        new SyncVector();
    }

    public final void update(byte pid, int eid) {
        for (int i = 0; i < sprites.size(); i++) {
            SpriteAnimation anim;
            if ((anim = (SpriteAnimation) sprites.elementAt(i)) != null) {

                anim.advanceFrame();

                if (anim.finished) {
                    sprites.removeElement(anim);
                }
            }
        }

        // After advancing, pid 0 with eid 14 or pid 1 with eid 0 empties the list.
        if (pid == 0 && eid == 14) {
            sprites.removeAllElements();
        }

        if (pid == 1 && eid == 0) {
            sprites.removeAllElements();
        }
    }

    public SpriteManager() {
        sprites = new SyncVector();
    }

    public final void paintSprites(CanvasGraphics g, int x, int y, int tileHeight) {

        for (int i = 0; i < sprites.size(); i++) {
            SpriteAnimation anim;

            if ((anim = (SpriteAnimation) sprites.elementAt(i)) != null) {

                int drawY = y;
                // Looping sprites draw tileHeight+4 below y: y 100 with tileHeight 16 gives 120.
                if (anim.looping) {
                    drawY = y + tileHeight + 4;
                }

                anim.drawActiveFrame(g, x, drawY);
            }
        }
    }

    /**
     * Same steps as update.
     */
    public final void tick(byte pid, int eid) {
        for (int i = 0; i < sprites.size(); i++) {
            SpriteAnimation anim;
            if ((anim = (SpriteAnimation) sprites.elementAt(i)) != null) {

                anim.advanceFrame();

                if (anim.finished) {
                    sprites.removeElement(anim);
                }
            }
        }

        if (pid == 0 && eid == 14) {
            sprites.removeAllElements();
        }

        if (pid == 1 && eid == 0) {
            sprites.removeAllElements();
        }
    }

    public final void paintSpritesOffset(CanvasGraphics g, int x, int y, int tileHeight) {

        for (int i = 0; i < sprites.size(); i++) {
            SpriteAnimation anim;

            if ((anim = (SpriteAnimation) sprites.elementAt(i)) != null) {

                int drawY = y;
                if (anim.looping) {
                    drawY = y + tileHeight + 4;
                }

                // Unlike paintSprites, this draws through drawCurrentFrame.
                anim.drawCurrentFrame(g, x, drawY);
            }
        }
    }
}
