package game2;

/**
 * A kind of bot task: BotController walks it straight to its spot (instanceof), as the hunt where the player
 * stands (ResetAction) returns to the tile it was started on; nothing else names it.
 */
public abstract class MeleeBot extends BotController {
}
