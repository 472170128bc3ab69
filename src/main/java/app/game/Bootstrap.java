package app.game;

/** Created only as a side effect of static initialisers; it holds no state. */
public final class Bootstrap {
}
