package game2;

/** GameScreen under the name some screens read its statics by; never created. */
public final class Game extends GameScreen {
    private Game() {
    }
}
