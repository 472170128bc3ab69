/*
 * Holds a skill's cooldown timing and draws it on the skill bar. draw paints the tile chosen by
 * levelData.height, then, while the cooldown from startTime lasts, covers it with a dark square
 * that shrinks. isCharging uses the same elapsed-versus-duration test. getWidth and getHeight
 * return AutoPlayer's global overrides when those are set.
 */
package game2;

public final class Skill {
    public short id;
    public int height;
    public int width;
    public int x;
    public int columns;
    public int rows;
    public int spawnCount;
    public LevelData levelData;
    public ValueLabel[] labels;

    public boolean flashing = false;

    public long startTime;
    public int duration;

    static {
        new InitHook();
    }

    public final void draw(
            int x, int y, ScaledGraphics gc) {
        Draw.drawTile(gc,
                levelData.height, x, y, 0, Palette.tileStyle);

        long curTime = System.currentTimeMillis();

        if (curTime - startTime < duration) {
            gc.setColor(0x333333);

            // frameCount % 6 > 2 holds for three frames out of every six, so a flashing overlay
            // alternates shade every three frames.
            if (flashing &&
                    GameScreen.frameCount % 6 > 2) {
                gc.setColor(0x444444);
            }

            // dr grows from 0 to 18 over the cooldown; with duration 1000 and 500 ms elapsed, dr
            // is 9 and the square covers only the lower half.
            int dr = (int) ((curTime - startTime)
                    * 18L / duration);

            gc.fillRect(
                    x - 9, y - 9 + dr, 18, 18 - dr);
        }
        else {
            flashing = false;
        }
    }

    public final int getWidth() {
        return AutoPlayer.widthOverridden ? AutoPlayer.widthOverride : width;
    }

    public final int getHeight() {
        return AutoPlayer.heightOverridden ? AutoPlayer.heightOverride : height;
    }

    public final boolean isCharging() {
        return (System.currentTimeMillis() -
                startTime < duration);
    }
}
