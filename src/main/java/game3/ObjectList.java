/*
 * A Vector whose add, insert, read and remove methods are overridden as synchronized calls
 * straight to Vector; all other behaviour is Vector's own.
 */
package game3;

import java.util.Vector;

public final class ObjectList extends Vector {
	static {
		new ObjectList();
	}

	/**
	 * An index outside 0..size-1 throws ArrayIndexOutOfBoundsException, as in Vector.
	 */
	@Override
	public final synchronized void removeElementAt(int index) {
		super.removeElementAt(index);
	}

	@Override
	public final synchronized boolean removeElement(Object obj) {
		return super.removeElement(obj);
	}

	@Override
	public final synchronized Object elementAt(int index) {
		return super.elementAt(index);
	}

	@Override
	public final synchronized void insertElementAt(Object obj, int index) {
		super.insertElementAt(obj, index);
	}

	@Override
	public final synchronized void removeAllElements() {
		super.removeAllElements();
	}

	@Override
	public final synchronized void addElement(Object obj) {
		super.addElement(obj);
	}

}
