package app.game2;

// The owner a ground item was dropped by.
public final class Component {
}
