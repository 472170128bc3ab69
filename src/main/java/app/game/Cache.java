package app.game;

/** The package's list type under another name: like `new SyncVector()`, created in static initialisers. */
public final class Cache extends SyncVector {
}
