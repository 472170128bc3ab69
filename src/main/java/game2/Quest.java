package game2;

/** A quest the play screen follows: the step reached among its steps. */
public final class Quest {
    public int step;
    public int[] steps = new int[0];
}
