package unnamed;

/** Receives the action of a fired MenuButton: its action id and data. */
public interface Listener {
	void onEvent(int id, Object data);
}
