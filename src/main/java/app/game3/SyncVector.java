/*
 * Vector subclass that overrides six element operations, each delegating to `Vector` while holding
 * the vector's lock.
 */
package app.game3;

import java.util.Vector;

/**
 * Vector whose operations are synchronized for concurrent use.
 */
public final class SyncVector extends Vector {
	static {
		new SyncVector();
	}

	@Override
	public final synchronized void removeElementAt(final int n) {
		super.removeElementAt(n);
	}

	@Override
	public final synchronized boolean removeElement(final Object o) {
		return super.removeElement(o);
	}

	@Override
	public final synchronized Object elementAt(final int n) {
		return super.elementAt(n);
	}

	@Override
	public final synchronized void insertElementAt(final Object o, final int n) {
		super.insertElementAt(o, n);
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
