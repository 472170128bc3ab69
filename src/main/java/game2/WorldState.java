package game2;

/** Progress of the play screen's event flow: the stage reached, the stage the server reports ready. */
public final class WorldState {
    public int progressA;
    public int stage;
    public int readyStage;
}
