package unnamed;

/** A kind of bot task: NewGameForm stops the running task when it is one (instanceof); nothing else names it. */
public abstract class MenuScene extends AutoWalker {
}
