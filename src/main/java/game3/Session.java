package game3;

/** A play session from the start menu on: reset forgets the last one, start shows the start menu. */
public final class Session {
    private static Session instance;

    static {
        new ObjectList();
    }

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public final void reset() {
        if (NetworkClient2.getInstance().isReady()) {
            NetworkClient2.getInstance().reset();
        }
        Actor.resetAll();
        Game.resetState(true);
        GameScreen.clearDialogs();
    }

    public final void start() {
        MainMenu3.restoreSelection();
        GameScreen.mainMenu3.show();
    }
}
