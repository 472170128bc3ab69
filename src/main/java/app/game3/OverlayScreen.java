package app.game3;

// The overlay scene made with the other screens; it draws the scene background only.
public final class OverlayScreen extends GameHud {
    @Override
    public final void render(CanvasGraphics g) {
        GameScreen.drawBackground(g);
        super.render(g);
    }
}
