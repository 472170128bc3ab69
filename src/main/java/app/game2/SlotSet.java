/*
 * Allocates slots with a length chosen by a size code: codes 0, 1, 2 and 3 give 8, 18, 10 and 2
 * entries, and any other code leaves slots null.
 */
package app.game2;

public final class SlotSet {

        public Cell2[] slots;

	static {
		new ObjectList();
	}

	public SlotSet(int size) {
		if (size == 0) {
                    slots = new Cell2[8];
		}

		if (size == 1) {
                    slots = new Cell2[18];
                }

		if (size == 2) {
                    slots = new Cell2[10];
		}

		if (size == 3) {
                    slots = new Cell2[2];
		}
            }
}
