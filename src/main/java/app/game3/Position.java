/*
 * Mutable grid point with a tag, a state and a target that starts at -1.
 */
package app.game3;

public final class Position {

    public byte tag;
    public int x;
    public int y;
    public byte state = 0;
    public short target = -1;

    static {
        new SyncVector();
    }

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Position(int x, int y, int state) {
        this.x = x;
        this.y = y;
        // The third argument is cast to a byte and stored in tag; state stays 0.
        this.tag = (byte) state;
    }

    public Position() {
    }
}
