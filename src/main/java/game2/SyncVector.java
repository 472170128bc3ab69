package game2;

import java.util.Vector;

public final class SyncVector extends Vector {
	static {
		new SyncVector();
	}
	
	public final synchronized void removeElementAt(int i) {
		super.removeElementAt(i);
	}

	public final synchronized boolean removeElement(Object o) {
		return super.removeElement(o);
	}
	
	public final synchronized Object elementAt(int i) {
		return super.elementAt(i);
	}
	
	public final synchronized void insertElementAt(Object o, int i) {
		super.insertElementAt(o, i);
	}
	
	public final synchronized void removeAllElements() {
		super.removeAllElements();
	}
	
	public final synchronized void addElement(Object o) {
		super.addElement(o);
	}
}
