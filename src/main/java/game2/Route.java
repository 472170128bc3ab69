package game2;

/** The stops of a route the bot follows and the step reached. */
public final class Route {
    public int step;
    public int[] stops = new int[0];
}
