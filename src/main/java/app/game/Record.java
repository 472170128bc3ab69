/*
 * Plain holder for a positioned entry: left and top offsets, a kind widened from byte to int, a
 * key name with its value text, and grid coordinates, all public and mutable.
 */
package app.game;

public final class Record {

    public int left;
    public int top;
    public int kind;
    public String keyName;
    public String valueText;
    public int gridX;
    public int gridY;

    static {
        new Bootstrap();
    }

    public Record(byte kind, int left, int top, String keyName, String valueText, int gridX, int gridY) {
        this.left = left;
        this.top = top;
        this.kind = kind;
        this.keyName = keyName;
        this.valueText = valueText;
        this.gridX = gridX;
        this.gridY = gridY;
    }
}
