package game2;

/** The skills of the game by number, with their names (filled from the server's data tables). */
public final class Data {
    public static NamedEntry[] skills = new NamedEntry[0];
}
