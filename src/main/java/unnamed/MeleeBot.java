package unnamed;

/** The grind task's kind (PromptState, through MenuScene): AutoWalker.handleInput walks it straight to its spot. */
public abstract class MeleeBot extends AutoWalker {
}
