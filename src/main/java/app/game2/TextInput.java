package app.game2;

// Answers to the server's text prompts.
public final class TextInput {
    // A prompt without a code: the typed text goes back as the answer.
    public static void submit(String text) {
        PacketSender.getInstance().sendInputText(text);
    }

    // A prompt with a code: the text goes back with the prompt's code.
    public static void submitWithCode(String text, short code) {
        PacketSender.getInstance().sendShortText(code, text);
    }
}
