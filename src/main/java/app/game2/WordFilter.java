/*
 * Reports whether the lowercased text contains any entry of Codec.blockedWords as a substring. The
 * entries are matched as stored, and an empty list gives false.
 */
package app.game2;

public class WordFilter {
    public static boolean containsBlockedWord(String text) {
        if (Codec.blockedWords.size() > 0) {
            for (int i = 0; i < Codec.blockedWords.size(); ++i) {
                String word = (String) Codec.blockedWords.elementAt(i);
                if (text.toLowerCase().indexOf(word) == -1) continue;
                return true;
            }
        }
        return false;
    }
}
