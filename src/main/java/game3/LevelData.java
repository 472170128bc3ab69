package game3;

public final class LevelData {
    public int width;
    public int height;
    public String title;
    public String[] names;
    public int index;
    public int slotIndex;
    /** Background colour and the four parallax layers' image numbers of the 17 level backgrounds (-1: no layer). */
    public static int[] backgroundColors = new int[17];
    public static int[][] layerIndexes = noLayers(17, 4);

    private static int[][] noLayers(int levels, int layers) {
        int[][] t = new int[levels][layers];
        for (int i = 0; i < levels; i++) {
            for (int j = 0; j < layers; j++) {
                t[i][j] = -1;
            }
        }
        return t;
    }
    public byte kind;
    public Tower[] buildings;

    static {
        new ObjectList();
    }
}
