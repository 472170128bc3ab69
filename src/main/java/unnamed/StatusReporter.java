package unnamed;

/** Keeps the last connection status line (server and session) and writes it to the console. */
public final class StatusReporter {
	private static StatusReporter instance;
	public String lastStatus;

	static {
		new SyncList();
	}

	public static StatusReporter getInstance() {
		if (instance == null) {
			instance = new StatusReporter();
		}
		return instance;
	}

	public final void report(String status) {
		this.lastStatus = status;
		System.out.println(status);
	}
}
