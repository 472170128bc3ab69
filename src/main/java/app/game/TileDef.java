/*
 * Plain data for a unit template: a kind code, three frame-bank indexes, texture names, a caption
 * and a short id.
 */
package app.game;

public final class TileDef {

    public int kind;

    public int partIndex1;

    public int partIndex2;

    public int partIndex3;

    public String[][] textures;

    public String caption;

    public int shortId;

    static {
        new Bootstrap();
    }
}
