/*
 * A point tested against Session's camera rectangle. Constructing one stores the last item of kind
 * 202 found in Session.items into the shared static activeObject, leaving any earlier value when
 * none is found.
 */
package app.game2;

public final class Position {
    public int x;
    public int y;
    public byte state;
    public int offsetCounter = 0;
    public int bottom;
    public static Item activeObject;

    static {
        new ObjectList();
    }

    public Position(int x, int y) {
        this.state = 0;
        this.x = x;
        this.y = y;
        for (int i = 0; i < Session.items.size(); ++i) {
            Item item = (Item) Session.items.elementAt(i);
            if (item.kind != 202) continue;
            activeObject = item;
        }
    }

    public final boolean isInView() {
        if (this.x < Session.cameraX) {
            return false;
        }
        if (this.x > Session.cameraX + Session.viewWidth) {
            return false;
        }
        if (this.y < Session.cameraY) {
            return false;
        }
        // The bottom edge allows 30 px beyond viewHeight.
        if (this.y > Session.cameraY + Session.viewHeight + 30) {
            return false;
        }
        // Every position counts as out of view while activeObject has status 8.
        return activeObject == null || activeObject.status != 8;
    }
}
