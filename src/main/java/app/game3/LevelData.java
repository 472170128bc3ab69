/*
 * A plain holder for one level's data: raw bytes, header, palettes and frame tables, next to the
 * images, source rectangles and animations built from them. All fields are public and are filled
 * and read by other code.
 */
package app.game3;

import javax.microedition.lcdui.Image;

/** 关卡数据描述类 */
/** 存储关卡相关信息 */

public final class LevelData {
	public byte mode = 0;
	public byte kind;
	public byte[] index;
	public int size;
	
	public short flags;
	public byte layer;
	public byte[] data;
	public byte count;
	public byte[] header = new byte[4];
	public byte[][] frames;
	public byte[][] palettes = new byte[4][];
	public String name;
	
    public Image images[];
	public SourceRect[] sprites;
    public Frame[] animations;

	static {
		new SyncVector();
	}
}
