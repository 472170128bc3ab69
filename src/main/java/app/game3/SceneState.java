package app.game3;

// Which image folder set the scenes load from (0: the default one).
public final class SceneState {
    public static int mode;
}
