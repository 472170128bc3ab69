package unnamed;

/** The kill-count task's kind (FarmState): AutoWalker.switchTarget changes its zone by brackets of five. */
public abstract class RangedBot extends AutoWalker {
}
