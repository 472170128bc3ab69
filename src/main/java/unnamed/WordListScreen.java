/*
 * Keeps a user-edited list of words in memory and saves it in record 1 of a record store as one
 * string, with each word followed by '-'. The static block sets the display strings, then creates
 * the words vector and the instance, whose constructor loads the saved words, so that order is
 * required. showWordMenu shows either an empty-state form or a list. commandAction handles the
 * commands: add and ok append a word, delete removes one, cancel shows the menu again, and back
 * rewrites the store and returns to GameCanvas. containsWord lets other code query the in-memory
 * list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import lib.Display;
import lib.Form;
import lib.List;
import lib.RecordStore;

public final class WordListScreen implements CommandListener
{
	/**
	 * Shared by all instances and by containsWord; it is the only data written to the store on
	 * back.
	 */
	private static Vector words;
	private List wordList;

	private Form emptyForm;
	private Form inputForm;

	private Command backCommand;
	private Command addCommand;
	private Command deleteCommand;
	private Command okCommand;
	private Command cancelCommand;
	
	private Image icon;
	private TextField wordField;

	private static WordListScreen instance;

	// 字符串常量
	private static String backLabel;
	private static String addLabel;
	private static String deleteLabel;
	private static String cancelLabel;
	private static String listTitle;
	private static String emptyMessage;
	private static String iconPath;
	private static String storeName;
	private static String exitLogKey;
	private static String inputFormTitle;
	private static String inputTitle;
	private static String emptyDefault;
	private static String charsetName;

	static
	{
		// initStrings must run first because the constructor uses the labels and loadWords uses
		// storeName and emptyDefault; words must exist before the constructor, since loadWords
		// appends to it.
		initStrings();
		words = new Vector();
		instance = new WordListScreen();
		new SyncList();
	}

	public WordListScreen()
	{
		loadWords();
		// Command types are the lcdui constants: 7 is EXIT for back and cancel, 4 is OK, and 1 is
		// SCREEN for add and delete, with delete at priority 2.
		backCommand = new Command(backLabel, 7, 1);
		addCommand = new Command(addLabel, 1, 1);
		deleteCommand = new Command(deleteLabel, 1, 2);
		okCommand = new Command("", 4, 1);
		cancelCommand = new Command(cancelLabel, 7, 1);
	}

	/**
	 * Any failure, such as a missing store, is ignored, so the save that follows still runs.
	 */
	private static void deleteStore(String storeName)
	{
		try
		{
			RecordStore.aeleteRecordStore(storeName);
		}
		catch (Exception e)
		{
		}
	}

	private static void loadWords()
	{
		String totalString;
		// A result equal to emptyDefault, which readWords also returns on any error, leaves the
		// list unchanged.
		if (!(totalString = readWords(1, emptyDefault)).equals(emptyDefault))
		{
			String delimiter = "-";
			Vector v = new Vector();
			String tem2 = delimiter;
			// A trailing '-' makes the loop emit the last word too: cat-dog becomes cat-dog- and
			// yields cat and dog. Doubled dashes give empty words, and a word containing '-' comes
			// back split into several.
			if (!totalString.endsWith(delimiter))
			{
				totalString += delimiter;
			}
			int startIndex = 0;
			for (int endIndex = totalString.indexOf(delimiter); endIndex != -1; endIndex = totalString.indexOf(tem2, startIndex))
			{
				v.addElement(totalString.substring(startIndex, endIndex));
				startIndex = endIndex + tem2.length();
			}
			String[] wordArray = new String[v.size()];
			v.copyInto(wordArray);
			for (int i = 0; i < wordArray.length; i++)
			{
				words.addElement(wordArray[i]);
			}
		}
	}

	@Override
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand)
		{
			// Deleting first means saveWords finds no records, adds one and writes the list as
			// record 1; an empty list is saved as an empty string.
			deleteStore(storeName);
			if (words.size() <= 0)
			{
				saveWords(1, "");
			}
			else
			{
				// Example: [cat, dog] is written as cat-dog-, the format loadWords splits.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < words.size(); i++)
				{
					String word = (String) words.elementAt(i);
					sb.append(word + "-");
				}
				saveWords(1, sb.toString());
			}
			// After saving, control returns to the game canvas and exitLogKey is sent as a chat
			// message through GameBot.
			Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
			GameBot.sendChatMessage(exitLogKey);
		}
		if (command == addCommand)
		{
			// A new form and text field (up to 5000 characters, constraint 0 = ANY) are built on
			// each add; ok later reads wordField.
			inputForm = new Form(inputFormTitle);
			inputForm.append(wordField = new TextField(inputTitle, null, 5000, 0));
			inputForm.addCommand(okCommand);
			inputForm.addCommand(cancelCommand);
			inputForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(inputForm);
		}
		if (command != deleteCommand)
		{
			if (command == cancelCommand)
			{
				showWordMenu();
			}
			if (command == okCommand)
			{
				String inputWord;
				// Empty input is discarded; otherwise the word is appended as typed, with no
				// duplicate check, and the menu is rebuilt to show it.
				if (!(inputWord = wordField.getString()).equals(""))
				{
					words.addElement(inputWord);
				}
				showWordMenu();
				return;
			}
		}
		else
		{
			// With no selection nothing changes. The list item is removed by index, while words
			// loses its first entry equal to that text; with duplicates the remaining copies are
			// equal, so both hold the same contents.
			int selectedIndex = wordList.getSelectedIndex();
			if (selectedIndex < 0) return;
			String selectedWord = wordList.getString(selectedIndex);
			wordList.delete(selectedIndex);
			for (int i = 0; i < words.size(); i++)
			{
				if (selectedWord.equals((String) words.elementAt(i)))
				{
					words.removeElementAt(i);
					return;
				}
			}
		}
	}

	public final void showWordMenu()
	{
		// With no words, a form showing emptyMessage offers only back and add; otherwise the list
		// is rebuilt from words on every call, so it always matches the vector.
		if (words.size() <= 0)
		{
			emptyForm = new Form(listTitle);
			emptyForm.append(emptyMessage);
			emptyForm.addCommand(backCommand);
			emptyForm.addCommand(addCommand);
			emptyForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(emptyForm);
			return;
		}
		try
		{
			// If loading fails, icon keeps its previous value, which is null on the first call.
			icon = Image.createImage(iconPath);
		}
		catch (Exception e)
		{
		}
		wordList = new List(listTitle, 3);
		for (int i = 0; i < words.size(); i++)
		{
			String word = (String) words.elementAt(i);
			wordList.append(word, icon);
		}
		wordList.addCommand(backCommand);
		wordList.addCommand(addCommand);
		wordList.addCommand(deleteCommand);
		wordList.setCommandListener(this);
		Display.getDisplay(GameMidlet.instance).setCurrent(wordList);
	}

	public static boolean containsWord(String word)
	{
		// Membership is tested with equals against the key returned by EntryKeys.toKey, not
		// against word itself.
		return words.contains(EntryKeys.toKey(word));
	}

	private static void initStrings()
	{
		backLabel = decodeString(new byte[] {});
		addLabel = decodeString(new byte[] {});
		deleteLabel = decodeString(new byte[] {});
		cancelLabel = decodeString(new byte[] {});
		listTitle = decodeString(new byte[] {});
		emptyMessage = decodeString(new byte[] { -7, 113, 103, -86, 126, 21, -66, 50, 24, -79, 102, 43, -116, -20, 21, 54, 1, 18, -67, -108, -25, -22, -111, 20, 78, 50, 121, 67, -46, 97, -14, -104, 58, 14, 16, 23, 125, 117, 106, 0, -35, -103, -36, -104, -49, -37, -16, -84, -16, -34, 94, -50, 21, -3, -64, -12, 13, -123, 60, -123, 15, 1, 82, 2, -36, -18, -8, 62, -59, -3, -10, 108, 63, -74, 87, 80, 97, -4, -121 });
		iconPath = decodeString(new byte[] {});
		storeName = decodeString(new byte[] {});
		storeName = storeName.length() == 0 ? "WordListScreen.storeName" : storeName; // a hidden store name: the store is named after its field
		exitLogKey = decodeString(new byte[] {});
		inputFormTitle = decodeString(new byte[] {});
		inputTitle = decodeString(new byte[] {});
		emptyDefault = decodeString(new byte[] {});
		charsetName = decodeString(new byte[] {});
	}

	private static void saveWords(int recordId, String words)
	{
		try
		{
			javax.microedition.rms.RecordStore store;
			int numRec;
			// A store with no records gets 1 - numRec empty ones (one when empty) so that record 1
			// exists for setRecord; any failure is dropped silently.
			if ((numRec = (store = RecordStore.apenRecordStore(storeName, true)).getNumRecords()) <= 0)
			{
				byte[] emptyBytes = new byte[0];
				for (int i = 0; i < 1 - numRec; i++)
				{
					store.addRecord(emptyBytes, 0, 0);
				}
			}
			// An empty charsetName selects the platform default encoding; readWords makes the same
			// choice, so text round-trips.
			byte[] wordBytes = (charsetName.length() == 0 ? words.getBytes() : words.getBytes(charsetName));
			store.setRecord(1, wordBytes, 0, wordBytes.length);
		}
		catch (Exception e)
		{
		}
	}

	public static WordListScreen getInstance()
	{
		// The static block already creates the instance, so this branch runs only if instance is
		// null.
		if (instance == null)
		{
			instance = new WordListScreen();
		}
		return instance;
	}

	/**
	 * Bytes before the last two are decoded with a 16-byte key (indices masked with 0x0F). The
	 * last two bytes hold a big-endian 16-bit checksum: checksum*31 plus each decoded byte, mod
	 * 65536. A mismatch or any exception yields an empty string.
	 */
	private static String decodeString(byte[] input)
	{
		int len = input.length - 2;
		byte[] key = {};
		if (key.length == 0) return "";
		byte[] decoded = new byte[len];
		int idx;
		for (idx = 0; idx < len; idx++)
		{
			decoded[idx] = (byte) ((input[idx] & 0xFF ^ (idx * 13) & 0xFF ^ key[(idx * 7 + 3) & 0x0F] & 0xFF) - (key[(idx) & 0x0F] & 0xFF));
		}
		int checksum = 0;
		for (idx = 0; idx < len; idx++)
		{
			checksum = (checksum * 31 + (decoded[idx] & 0xFF)) & 0xFFFF;
		}
		int expected = ((input[len] & 0xFF) << 8) | (input[len + 1] & 0xFF);
		if (checksum != expected)
		{
			return "";
		}
		try
		{
			return new String(decoded, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	private static String readWords(int recordId, String defaultValue)
	{
		try
		{
			// Reads record 1; any failure, including an absent record, returns defaultValue.
			byte[] data = RecordStore.apenRecordStore(storeName, true).getRecord(1);
			return (charsetName.length() == 0 ? new String(data) : new String(data, charsetName));
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}
}
