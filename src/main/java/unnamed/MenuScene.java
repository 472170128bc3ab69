package unnamed;

/** The grind task's kind (PromptState): NewGameForm's start stops it when it runs; a MeleeBot, it walks straight to its spot. */
public abstract class MenuScene extends MeleeBot {
}
