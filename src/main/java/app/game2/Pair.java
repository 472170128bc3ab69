/*
 * Holds two ObjectList references; the constructor's new lists are at once replaced by the
 * arguments.
 */
package app.game2;

public final class Pair {
    public ObjectList first;
    public ObjectList second;

    public Pair(ObjectList objectList, ObjectList objectList2) {
        this.first = new ObjectList();
        this.second = new ObjectList();
        this.first = objectList;
        this.second = objectList2;
    }

    static {
        new ObjectList();
    }
}
