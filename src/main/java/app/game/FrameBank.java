/*
 * Allocates an ItemSlot array whose length follows the type code: 8, 18, 10 or 2 for codes 0 to 3,
 * while any other code leaves frames null.
 */
package app.game;

public final class FrameBank {

    public ItemSlot[] frames;

    static {
        new Bootstrap();
    }

    public FrameBank(int type) {
        if (type == 0) {
            this.frames = new ItemSlot[8];
        }

        if (type == 1) {
            this.frames = new ItemSlot[18];
        }

        if (type == 2) {
            this.frames = new ItemSlot[10];
        }

        if (type == 3) {
            this.frames = new ItemSlot[2];
        }

    }
}
