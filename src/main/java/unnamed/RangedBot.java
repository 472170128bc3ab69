package unnamed;

/** A kind of bot task: AutoWalker changes zone by brackets of five for it (instanceof); nothing else names it. */
public abstract class RangedBot extends AutoWalker {
}
