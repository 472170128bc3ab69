/*
 * Plain holder pairing a numeric id with a name and an image name.
 */
package game2;

public final class SaveRecord
{
	public int id;
	public String name;
	public String imageName;
	
	static {
		new SyncVector();
	}
	
	public SaveRecord()
	{
	}
}
