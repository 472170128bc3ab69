package app.game2;

public interface Listener {
    void onEvent(int n, Object object);
}
