package unnamed;

/** A placed part of an animation frame: position, depth, part type and state (0 left group, else right). */
public final class Position {
	public short posX;
	public short posY;
	public int posZ;
	public int type;
	public int state;

	public Position(short posX, short posY, byte posZ) {
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
	}
}
