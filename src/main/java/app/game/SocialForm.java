package app.game;

/** Bot id 128 (the bot's forms and lists): the settings form AboutScreen, as the twin client opens it there. */
public final class SocialForm extends AboutScreen {
}
