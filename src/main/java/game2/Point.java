package game2;

public final class Point {
	public int posZ;
	public int posX;
	public int posY;

	static {
		new SyncVector();
	}
	
	public Point() {
	}

	public Point(int x, int y, int z, int r) {
		posX = x;
		posY = y;
		posZ = z;
	}
	

	public Point(int x, int y) {
		posX = x;
		posY = y;
	}
}
