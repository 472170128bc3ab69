package app.game2;

// Created once in static initialisers; holds nothing.
public final class Bootstrap {
    public Bootstrap() {
    }
}
