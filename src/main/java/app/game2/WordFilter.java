package app.game2;

public class WordFilter {
    public static boolean containsBlockedWord(String string) {
        if (Codec.blockedWords.size() > 0) {
            for (int i = 0; i < Codec.blockedWords.size(); ++i) {
                String string2 = (String) Codec.blockedWords.elementAt(i);
                if (string.toLowerCase().indexOf(string2) == -1) continue;
                return true;
            }
        }
        return false;
    }
}
