package app.game;

/**
 * Per background layout (0 to 16): the sky colour and the image id of each of its 4 layers (-1: no
 * layer). The layouts' art is not in the suite: every layout has a black sky and layers of image
 * id 0, which load as blank placeholders.
 */
public final class SceneData {
    public static int[] backgroundColors = new int[17];
    public static int[][] layerImageIds = new int[17][4];
}
