/*
 * Holds three int values in an array allocated at construction.
 */
package app.game2;

public final class IntTriple {

        public int[] values;

	static {
		new ObjectList();
	}

	public IntTriple() { super(); this.values = new int[3]; }

}
