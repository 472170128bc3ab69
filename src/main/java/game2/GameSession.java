package game2;

/** The game the player is in: its stage, the stage's info and the game speed the server set. */
public final class GameSession {
    private static GameSession instance;
    public GameSession stage = this;
    public GameSession info = this;
    public int gameSpeed;

    public static GameSession getInstance() {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }
}
