/*
 * Keeps a list of Animation effects that is stepped, pruned and drawn each frame. Each prune
 * method advances every effect one frame, drops those that report finished, and can then wipe the
 * whole list for certain mode and pending-id pairs. The two draw methods paint the same list in a
 * back pass and a front pass, lowering looping effects by an offset.
 */
package unnamed;

public class EffectList {
    public SyncList items = new SyncList();

    static {
        new SyncList();
    }

    public final void pruneEffects(byte gameMode, int pendingId) {
        // Removing inside this forward index loop shifts the following effect into slot i, so that
        // effect is not advanced until the next call.
        for (int i = 0; i < this.items.size(); i++) {
            Animation effect = (Animation) this.items.elementAt(i);
            if (effect != null) {
                effect.advanceFrame();
                if (effect.finished) {
                    this.items.removeElement(effect);
                }
            }
        }
        // The list is cleared after stepping when gameMode 0 meets pendingId 14, or gameMode 1
        // meets pendingId 0.
        if (gameMode == 0 && pendingId == 14) {
            this.items.removeAllElements();
        }
        if (gameMode == 1 && pendingId == 0) {
            this.items.removeAllElements();
        }
    }

    public final void drawBackEffects(Graphics2 g, int x, int y, int offset) {
        for (int i = 0; i < this.items.size(); i++) {
            Animation effect = (Animation) this.items.elementAt(i);
            if (effect != null) {
                int effectY = y;
                // Looping effects sit lower than the anchor: y 100 with offset 20 draws at 124.
                if (effect.looping) {
                    effectY = y + offset + 4;
                }
                effect.drawCurrentSecondary(g, x, effectY);
            }
        }
    }

    /**
     * Same steps and clearing rules as pruneEffects.
     */
    public final void pruneFinished(byte gameMode, int pendingId) {
        for (int i = 0; i < this.items.size(); i++) {
            Animation effect = (Animation) this.items.elementAt(i);
            if (effect != null) {
                effect.advanceFrame();
                if (effect.finished) {
                    this.items.removeElement(effect);
                }
            }
        }
        if (gameMode == 0 && pendingId == 14) {
            this.items.removeAllElements();
        }
        if (gameMode == 1 && pendingId == 0) {
            this.items.removeAllElements();
        }
    }

    public final void drawFrontEffects(Graphics2 g, int x, int y, int offset) {
        for (int i = 0; i < this.items.size(); i++) {
            Animation effect = (Animation) this.items.elementAt(i);
            if (effect != null) {
                int effectY = y;
                if (effect.looping) {
                    effectY = y + offset + 4;
                }
                effect.drawCurrentPrimary(g, x, effectY);
            }
        }
    }
}
