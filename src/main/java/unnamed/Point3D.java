package unnamed;

public final class Point3D
{
    public int posZ;
    public int posX;
    public int posY;
    
    static {
        new SyncList();
    }
    
    public Point3D(final int ix, final int iy, final int iz, final int extra) {
        this.posX = ix;
        this.posY = iy;
        this.posZ = iz;
    }
    
    public Point3D(final int ix, final int iy) {
        this.posX = ix;
        this.posY = iy;
    }
}
