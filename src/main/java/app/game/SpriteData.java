package app.game;

/** The element type of the frame/layer tables of SaveData and LevelData; no code reads a member of it. */
public final class SpriteData {
}
