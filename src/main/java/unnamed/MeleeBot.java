package unnamed;

/** A kind of bot task: AutoWalker walks it straight to its spot (instanceof); nothing else names it. */
public abstract class MeleeBot extends AutoWalker {
}
