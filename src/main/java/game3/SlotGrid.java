package game3;

/** The paper-doll frames of a worn item (or of a bare skin): one tile per body part and pose. */
public final class SlotGrid {
    /** One frame of the grid and where it sits. */
    public static final class Tile {
        public int frame;
        public int offsetX;
        public int offsetY;

        public Tile(int frame, int offsetX, int offsetY) {
            this.frame = frame;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    public Tile[] tiles;

    static {
        new ObjectList();
    }

    /** A grid of a skin: its tiles are the skin's run of frames. */
    public SlotGrid(int size, byte skin) {
        tiles = new Tile[size];
        for (int i = 0; i < size; i++) {
            tiles[i] = new Tile(skin * size + i, 0, 0);
        }
    }
}
