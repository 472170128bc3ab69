package app.game2;

// Created once in static initialisers; holds nothing.
public final class InitHook {
    public InitHook() {
    }
}
