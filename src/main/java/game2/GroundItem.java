package game2;

/** An item lying on the map: its template and position. */
public final class GroundItem {
    public Template template;
    public int posX;
    public int posY;
}
