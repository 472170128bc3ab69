package game2;

/** The bot's tool list: the bot menu of the play screen (GameMenuController, id 100). */
public final class Toolbox {
    public final void open() {
        World.getInstance().onAction(100, null);
    }
}
