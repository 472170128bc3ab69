package app.game3;

/**
 * slotCount 0, 1, 2 or 3 gives 8, 18, 10 or 2 slots. Any other value leaves slots null.
 */
public final class SlotBank {
	public Slot2[] slots;
	
	public SlotBank(int slotCount) {
		if (slotCount == 0)
			slots = new Slot2[8];
		if (slotCount == 1)
			slots = new Slot2[18];
		if (slotCount == 2)
			slots = new Slot2[10];
		if (slotCount == 3)
			slots = new Slot2[2];
	}
}
