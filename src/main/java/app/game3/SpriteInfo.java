package app.game3;

/**
 * Shared description of a map sprite. indexA, indexB and indexC pick the Session.slotBanks used
 * for the three drawn layers.
 */
public final class SpriteInfo {
	public int kind;
	public int indexA, indexB, indexC;
	public String caption;
	public String[][] frames;
	public String scriptKey;
	public int slotId;
}
