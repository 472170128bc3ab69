package unnamed;

/** The pop-up shown over the in-game screen, if any; opening a menu closes it. */
public final class Stage {
	public static BaseScreen current;
}
