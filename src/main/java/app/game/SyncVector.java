package app.game;

import java.util.Vector;

/** The package's list type: a java.util.Vector (whose methods are synchronized). */
public class SyncVector extends Vector {
}
