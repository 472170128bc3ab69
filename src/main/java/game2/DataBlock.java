package game2;

public final class DataBlock {
	public int count;
	public String label;
	public LevelData[] items;
	
	static {
		new SyncVector();
	}
}
