package unnamed;

/** The NPC menu choices sent and not yet answered: what was chosen, how often, and of whom. */
public final class ActionQueue {
	public static SyncList pending = new SyncList();

	public static void push(String label, int count, Player2 target) {
		pending.addElement(new Object[] {label, new Integer(count), target});
	}

	// the oldest choice, taken off the queue when the server answers it; null when none waits
	public static Object[] pop() {
		if (pending.size() == 0) {
			return null;
		}
		Object[] first = (Object[]) pending.elementAt(0);
		pending.removeElementAt(0);
		return first;
	}
}
