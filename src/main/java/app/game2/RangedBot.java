package app.game2;

// Tasks that fight from a distance; they move between zones in groups of five (AutoBot.navigateToMap).
public abstract class RangedBot extends AutoBot {
}
