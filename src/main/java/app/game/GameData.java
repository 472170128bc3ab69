package app.game;

/** The game data object the game screen creates at start (GameScreen.gameData); no code reads a member of it. */
public final class GameData {
}
