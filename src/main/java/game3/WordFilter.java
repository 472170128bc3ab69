/*
 * Reports whether the lower-cased string contains any entry of ImageDecoder.filteredWords. Entries
 * are compared as stored, so only lower-case entries can match.
 */
package game3;

public class WordFilter
{
	public static boolean containsFilteredWord(final String str)
	{
		if (ImageDecoder.filteredWords.size() > 0)
		{
			for (int i = 0; i < ImageDecoder.filteredWords.size(); i++)
			{
				String blockedWord =
					(String) ImageDecoder.filteredWords.elementAt(i);
				if (str.toLowerCase().indexOf(blockedWord) !=
					-1)
				{
					return true;
				}
			}
		}
		return false;
	}
}
