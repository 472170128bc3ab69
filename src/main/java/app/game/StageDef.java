package app.game;

/**
 * Stage definition (name template, category and level count).
 */
public final class StageDef
{
	public int code;
	public int category;
	public String name;
	public int levelCount;

	static
	{
		new SyncVector();
	}
}
