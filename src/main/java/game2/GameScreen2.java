package game2;

/** BaseScreen under the name some screens extend and read its statics by. */
public class GameScreen2 extends BaseScreen {
}
