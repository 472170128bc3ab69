/*
 * Holds a positioned icon whose kind, 0 to 5, picks one of six vertical sprite strips. advance
 * moves the frame counter on every call for kind 0 and on every second call for kinds 1 to 5, and
 * paint draws the strip cell for the current frame.
 */
package app.game3;

public final class AnimatedIcon {

   private int posX;

   private int posY;

   private int kind;

   private int tickCount;

     static  {
        new SyncVector();
    }

   public AnimatedIcon(int x, int y, int k) {
        this.frame = 0;
        this.tickCount = 0;
        this.posX = x;
        this.posY = y;
        this.kind = k;
    }

   public int frame;

   /**
    * Other kinds leave frame unchanged. For kind 1, three calls starting from zero give tickCount
    * 3 and frame 1.
    */
   public final void advance() {
        if (this.kind == 1) {
            this.tickCount++;
            if (this.tickCount % 2 == 0) {
                this.frame++;
            }
        } else if (this.kind == 0) {
            this.frame++;
        } else if (this.kind == 2 || this.kind == 3 || this.kind == 4 || this.kind == 5) {
            this.tickCount++;
            if (this.tickCount % 2 == 0) {
                this.frame++;
            }
        }
    }

    /**
     * Frames are stacked vertically, so the source y is frame times cell height; kind 3 at frame 2
     * reads from y 16. Kinds 2 to 5 are drawn 20 right and 4 down from the stored position.
     */
    public final void paint(CanvasGraphics graphics) {
        if (kind == 0) {
            graphics.drawImageRegion(Session.DOT_ICON, 0, frame * 3, 3, 3, 0, posX, posY, 0);
            return;
        }

        if (kind == 1) {
            graphics.drawImageRegion(Session.BIG_ICON, 0, frame * 20, 20, 20, 0, posX, posY, 1 | 32);
            return;
        }

        if (kind == 2) {
            graphics.drawImageRegion(Session.ICON_14, 0, frame * 15, 14, 15, 0, posX + 20, posY + 4, 4 | 16);
            return;
        }

        if (kind == 3) {
            graphics.drawImageRegion(Session.ICON_8A, 0, frame << 3, 8, 8, 0, posX + 20, posY + 4, 4 | 16);
            return;
        }

        if (kind == 4) {
            graphics.drawImageRegion(Session.ICON_8B, 0, frame << 3, 8, 8, 0, posX + 20, posY + 4, 4 | 16);
            return;
        }

        if (kind == 5) {
            graphics.drawImageRegion(Session.ICON_14B, 0, frame * 14, 14, 14, 0, posX + 20, posY + 4, 4 | 16);
        }
    }
}
