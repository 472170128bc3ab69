package game2;

/**
 * A kind of bot task: BotController changes zone by brackets of five for it (instanceof), the rule of the Clerk's
 * timed task (ItemRefillState), whose zone is a multiple of five; nothing else names it.
 */
public abstract class RangedBot extends BotController {
}
