package app.game;

/** An effect's frames: each part is a frame id drawn at an offset. */
public final class SpriteSet {
    public static final class Part {
        public int frameId;
        public int offsetX;
        public int offsetY;

        public Part(int frameId, int offsetX, int offsetY) {
            this.frameId = frameId;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    public Part[] parts;
    public int count;

    public SpriteSet(Part[] parts) {
        this.parts = parts;
        this.count = parts.length;
    }
}
