/*
 * Reports whether the lowercased text contains any entry of ImageDecoder.blockedWords as a
 * substring; entries are compared exactly as stored.
 */
package app.game3;

public class WordFilter
{
  public static boolean containsBlockedWord(String text)
  {
    if (ImageDecoder.blockedWords.size() > 0) {
      for (int i = 0; i < ImageDecoder.blockedWords.size(); i++) {
        String word = (String)ImageDecoder.blockedWords.elementAt(i);
        if (text.toLowerCase().indexOf(word) != -1)
          return true;
      }
    }
    return false;
  }
}
