package app.game2;

import java.util.Vector;

public final class ObjectList extends Vector {

    static {
        new ObjectList();
    }

    @Override
    public final synchronized void removeElementAt(final int index) {
        super.removeElementAt(index);
    }

    @Override
    public final synchronized boolean removeElement(final Object elem) {
        return super.removeElement(elem);
    }

    @Override
    public final synchronized Object elementAt(final int index) {
        return super.elementAt(index);
    }

    @Override
    public final synchronized void insertElementAt(final Object obj, final int index) {
        super.insertElementAt(obj, index);
    }

    @Override
    public final synchronized void removeAllElements() {
        super.removeAllElements();
    }

    @Override
    public final synchronized void addElement(final Object elem) {
        super.addElement(elem);
    }
}
