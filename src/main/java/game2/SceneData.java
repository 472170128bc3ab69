/*
 * Holds per-scene height, tile and actor arrays. Construction stamps the current time and starts
 * elapsed at zero.
 */
package game2;

public final class SceneData 
{
	public long timestamp;
	public long elapsed;
	public short[] heights;
	public FrameSequence[] tiles;
	public ShortRect[] actors;
	
	static {
		new SyncVector();
	}
	
	public SceneData() {
		this.elapsed = 0L;
		this.timestamp = System.currentTimeMillis();
	}
}
