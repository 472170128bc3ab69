/*
 * Describes one animation to play: the constructor turns a kind code from 0 to 6 into a fixed
 * frame id and stores the position, label, weight and enabled flag as given.
 */
package unnamed;

public final class AnimationSpec {
	public int weight;
	public boolean enabled;
	public String label;
	public int posX;
	public int posY;
	public int timer;
	public int frameId;

	static {
		new SyncList();
	}

	public AnimationSpec(int kind, int x, int y, String label, int weight,
			boolean flag)
    {
            // A kind outside 0 to 6 matches no case, so frameId keeps Java's default of 0.
            switch (kind)
            {
            case 0:
                    frameId = 647;
                    break;

            case 1:
                    frameId = 1182;
                    break;

            case 2:
                    frameId = 1181;
                    break;

            case 3:
                    frameId = 643;
                    break;

            case 4:
                    frameId = 645;
                    break;

            case 5:
                    frameId = 676;
                    break;

            case 6:
                    frameId = 1119;
                    break;
            }
            this.posX = x;
            this.posY = y;
            this.label = label;
            this.weight = weight;
            enabled = flag;
    }
}
