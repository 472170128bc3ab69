/*
 * Keeps a list of SpriteAnimation objects that is advanced and drawn each frame. The two update
 * methods have identical bodies: each advances every non-null animation by one frame, removes
 * those that report finished, then empties the whole list when mode and i match one of two
 * combinations. Drawing takes two passes: drawAll paints each animation's back part and drawAllAlt
 * its front part, so the caller can layer other drawing between them.
 */
package game3;

public class SpriteList {
    public ObjectList items = new ObjectList();

    static {
        new ObjectList();
    }

    public final void updateAndPrune(byte mode, int i) {
        for (int j = 0; j < items.size(); j++) {
            SpriteAnimation spriteanimation;
            if ((spriteanimation = (SpriteAnimation) items.elementAt(j)) != null) {
                spriteanimation.nextFrame();
                if (spriteanimation.finished)
                    items.removeElement(spriteanimation);
            }
        }
        // Mode 0 with i 14, or mode 1 with i 0, clears every animation, finished or not.
        if (mode == 0 && i == 14)
            items.removeAllElements();
        if (mode == 1 && i == 0)
            items.removeAllElements();
    }

    public final void drawAll(ScaledGraphics scaledgraphics, int offsetX, int offsetY, int k) {
        for (int l = 0; l < items.size(); l++) {
            SpriteAnimation spriteanimation;
            if ((spriteanimation = (SpriteAnimation) items.elementAt(l)) != null) {
                int drawY = offsetY;
                // Looping animations are drawn k + 4 pixels below offsetY; the others are drawn at
                // offsetY itself.
                if (spriteanimation.loop)
                    drawY = offsetY + k + 4;
                spriteanimation.paintCurrentBack(scaledgraphics, offsetX, drawY);
            }
        }
    }

    public final void updateAndPruneAlt(byte mode, int i) {
        for (int j = 0; j < items.size(); j++) {
            SpriteAnimation spriteanimation;
            if ((spriteanimation = (SpriteAnimation) items.elementAt(j)) != null) {
                spriteanimation.nextFrame();
                if (spriteanimation.finished)
                    items.removeElement(spriteanimation);
            }
        }
        if (mode == 0 && i == 14)
            items.removeAllElements();
        if (mode == 1 && i == 0)
            items.removeAllElements();
    }

    public final void drawAllAlt(ScaledGraphics scaledgraphics, int offsetX, int offsetY, int k) {
        for (int l = 0; l < items.size(); l++) {
            SpriteAnimation spriteanimation;
            if ((spriteanimation = (SpriteAnimation) items.elementAt(l)) != null) {
                int drawY = offsetY;
                // Uses the same vertical offset for looping animations as drawAll, so the front
                // and back parts line up.
                if (spriteanimation.loop)
                    drawY = offsetY + k + 4;
                spriteanimation.paintCurrentFront(scaledgraphics, offsetX, drawY);
            }
        }
    }
}
