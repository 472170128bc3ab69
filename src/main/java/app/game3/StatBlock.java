/*
 * Plain container of thirteen public int stats; apart from the static initializer it has no
 * behaviour.
 */
package app.game3;

// 属性块
public final class StatBlock {
    public int statUpperF;
    public int statB;
    public int statUpperE;
    public int statE;
    public int statG;
    public int statA;
    public int statF;
    public int statJ;
    public int statI;
    public int statUpperG;
    public int statH;
    public int statC;
    public int statD;

    static {
        new SyncVector();
    }
}
