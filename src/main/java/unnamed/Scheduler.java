package unnamed;

/** One deferred in-game action: the loop hands it to the World once its time has come. */
public final class Scheduler {
	public static boolean pending;
	public static long dueTime;
	public static int action;

}
