/*
 * Reports whether a message contains any entry of EntryKeys.blockedWords; an empty list means
 * false.
 */
package unnamed;

public class ChatFilter {
   public static boolean containsBlockedWord(String message) {
      if (EntryKeys.blockedWords.size() > 0) {
         for(int i = 0; i < EntryKeys.blockedWords.size(); ++i) {
            String word = (String)EntryKeys.blockedWords.elementAt(i);
            // Only the message is lowercased, so a word containing capitals never matches.
            if (message.toLowerCase().indexOf(word) != -1) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }
}
