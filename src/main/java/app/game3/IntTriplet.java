package app.game3;

/**
 * Holds three ints, allocated per instance and starting at zero.
 */
public final class IntTriplet {
	public int[] values = new int[3];
}
