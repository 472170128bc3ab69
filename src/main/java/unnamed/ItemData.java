package unnamed;

public final class ItemData
{
    public int count;
    public TowerClass[] items;
    public String label;
    
    static {
        new SyncList();
    }
}
