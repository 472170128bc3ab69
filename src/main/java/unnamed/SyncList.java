package unnamed;

import java.util.Vector;

public final class SyncList extends Vector
{
    static {
        new SyncList();
    }
    
    @Override
    public final synchronized void removeElementAt(final int index) {
        super.removeElementAt(index);
    }
    
    @Override
    public final synchronized boolean removeElement(final Object o) {
        return super.removeElement(o);
    }
    
    @Override
    public final synchronized Object elementAt(final int index) {
        return super.elementAt(index);
    }
    
    @Override
    public final synchronized void insertElementAt(final Object o, final int index) {
        super.insertElementAt(o, index);
    }
    
    @Override
    public final synchronized void removeAllElements() {
        super.removeAllElements();
    }
    
    @Override
    public final synchronized void addElement(final Object o) {
        super.addElement(o);
    }
}
