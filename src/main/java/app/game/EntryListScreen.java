/*
 * Keeps a shared list of text items, loaded when the class loads from record 1 of an RMS record
 * store, where they are stored as one string with each item followed by "-". showList puts either
 * an empty-state form or a list of the items on screen, and commandAction handles the back, add,
 * save, cancel and delete commands those screens carry. Items change only in memory until the back
 * command deletes the store, writes the joined string back to record 1, returns to the game canvas
 * and sends eventName through GameLoop. The static initializer must create the entries vector
 * before the instance, because the constructor loads into it.
 */
package app.game;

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

/**
文字列項目のリストをレコードストアに保存し、追加・削除を行う画面
 */
final public class EntryListScreen implements CommandListener {

	private javax.microedition.lcdui.Image icon;
	private List listView;
	/**
	 * Shared by all instances and by the static containsEntry; created in the static initializer.
	 */
	private static Vector entries;
	private TextField inputField;

	private Form emptyForm;
	private Form addForm;

	private Command backCommand;
	private Command addCommand;
	private static EntryListScreen instance;
	private Command deleteCommand;
	private Command saveCommand;
	private Command cancelCommand;
	

	/**
	 * loadEntries appends to the shared static vector, so each construction adds the stored items
	 * again. Back and cancel are both EXIT commands but are told apart by object identity in
	 * commandAction.
	 */
	public EntryListScreen() {
		loadEntries();
		backCommand = new Command(backLabel, Command.EXIT, 1);
		addCommand = new Command(addLabel,Command.SCREEN,1);
		deleteCommand = new Command(deleteLabel, Command.SCREEN, 2);
		saveCommand = new Command("",Command.OK,1);
		cancelCommand = new Command(cancelLabel, Command.EXIT, 1);
	}

	/**
	 * Vector.contains compares with equals, and items are kept exactly as typed, so a match needs
	 * a stored item equal to the normalized form of aStr.
	 */
	static public final boolean containsEntry(String aStr) {
		return entries.contains(TextUtil.normalize(aStr));
	}

	/**
	 * The static initializer sets instance when the class loads, and that runs before this method,
	 * so this normally returns that object.
	 */
	public static EntryListScreen getInstance() {
		if (instance == null) {
			instance = new EntryListScreen();
		}
		return instance;
	}

	/**
	 * Builds a new screen on every call and makes it current. listView is replaced each time, and
	 * the delete branch of commandAction reads its selection, so delete acts on the latest list.
	 */
	public final void showList() {

		if (entries.size() <= 0) {//データソースが空の場合
			emptyForm = new Form(listTitle); //空と表示
			emptyForm.append(emptyMessage);
			emptyForm.addCommand(backCommand);//戻り
			emptyForm.addCommand(addCommand);//リストに保存追加
			emptyForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(emptyForm);
			return;
		}

		// データソースが存在する場合
		try {
			// If the image can't be loaded, icon keeps its earlier value (null on the first call)
			// and the items are appended with that.
			icon = Image.createImage(iconPath);
		} catch (Exception ex) {
			// we'll be fine without an icon...
		}
		//汎用文字列表示用リスト
		listView = new List(listTitle, List.IMPLICIT);
		for (int i = 0; i < entries.size(); i++) {
			String strEntry = (String) entries.elementAt(i);
			listView.append(strEntry, icon);
		}
		//リストにコマンドを追加 
		listView.addCommand(backCommand);
		listView.addCommand(addCommand);
		listView.addCommand(deleteCommand);
		listView.setCommandListener(this);
		Display display = Display.getDisplay(GameMidlet.instance);
		display.setCurrent(listView);

	}

	/**
	 * Exceptions from the delete, such as the store not existing yet, are swallowed so saving
	 * still goes ahead.
	 */
	private final static void deleteRecordStore(String aStoreName) {
		try {
			RecordStore.celeteRecordStore(aStoreName);
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Opens or creates the store. If it holds no records, adds empty ones up to aRecordId, because
	 * RMS record IDs start at 1 and setRecord needs an existing ID. Example: aRecordId 1 on a
	 * freshly deleted store gives numRecords 0, so one empty record with ID 1 is added and then
	 * overwritten. Any failure is swallowed and nothing is written.
	 */
	private final static void saveRecord(int aRecordId, String str) {
		try {
			javax.microedition.rms.RecordStore rs = RecordStore.cpenRecordStore(storeName, true);
			int numRecords = rs.getNumRecords();
			if (numRecords <= 0) {
				byte[] emptyData = new byte[0];
				for (int i = 0; i < (aRecordId - numRecords); i++) {
					rs.addRecord(emptyData, 0, 0);
				}
			}
			// When charsetName has no characters the platform default encoding is used. loadRecord
			// decodes the same way, so the two stay in agreement.
			byte[] data = (charsetName.length() == 0 ? str.getBytes() : str.getBytes(charsetName));
			rs.setRecord(aRecordId, data, 0, data.length);

		} catch (Exception ex) {
		}
	}
			
	/**
	 * Reads record 1 of storeName. If opening, reading or decoding throws (for example when a
	 * newly created store has no record), aDefaultVal is returned.
	 */
	private final static String loadRecord(int aRecordId, String aDefaultVal) {
		try {
			javax.microedition.rms.RecordStore rs = lib.RecordStore.cpenRecordStore(storeName, true);
			byte[] data = rs.getRecord(1);
			return (charsetName.length() == 0 ? new String(data) : new String(data, charsetName));
		} catch (Exception ex) {
		}
		return aDefaultVal;
	}//loadRecord()


	/**
	 * Splits the stored string on "-" and appends the parts to entries. Example: "ab-cd" gets a
	 * trailing "-" to become "ab-cd-", then indexOf finds positions 2 and 5, giving "ab" and "cd".
	 * A "-" typed inside an item splits it into separate items here. When loadRecord returns
	 * defaultValue, nothing is added.
	 */
	private static void loadEntries() {
		String str = loadRecord(1, defaultValue);
		if (str.equals(defaultValue)) {
			return;
		}
		String splitter = new String("-");
		Vector results = new Vector();
		// Each item is taken only up to a found separator, so the trailing one lets the loop emit
		// the last item too.
		if (!str.endsWith(splitter)) {
			str += splitter;
		}
		int offset = 0;
		int index = str.indexOf(splitter);
		while (index != -1) {
			results.addElement(str.substring(offset, index));
			offset = index + splitter.length();
			index = str.indexOf(splitter, offset);
		}
		String[] result = new String[results.size()];
		results.copyInto(result);
	
		for (int i = 0; i < result.length; i++) { //項目を追加
			entries.addElement(result[i]);
		}
	}//loadEntries()



/**
 * Compares c by identity against this screen's commands in a chain of separate ifs. Back and add
 * also reach the non-delete branch, where they match nothing.
 */
public final void commandAction(Command c, Displayable d) {
	if (c == backCommand) { //完了。前画面に戻る
		// Deleting first makes saveRecord start from zero records and recreate record 1 holding
		// the full joined string.
		deleteRecordStore(storeName); //旧データを削除
		if (entries.size() <= 0) {
			saveRecord(1,""); //単一レコードとして保存
		} else {
			//空のStringBufferを作成
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < entries.size(); i++) {
				String item = (String) entries.elementAt(i);
				// Each item is followed by "-", so "ab" and "cd" become "ab-cd-", the form
				// loadEntries splits.
				buff.append(item + "-");
			}
			saveRecord(1, buff.toString());
		}
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
		GameLoop.sendChat(eventName);
	}

	if (c == addCommand) {//追加モードに移行
		addForm = new Form(addFormTitle);
		// Starts empty with a 5000-character limit and any input allowed. Its content is read when
		// save is chosen.
		inputField = new TextField(inputHint, null, 5000, TextField.ANY);
		addForm.append(inputField);
		addForm.addCommand(saveCommand);
		addForm.addCommand(cancelCommand);
		addForm.setCommandListener(this);
		Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
	}
		
	if (c != deleteCommand) {
		if (c == cancelCommand) {
			showList();
		}	
		if (c == saveCommand) {
			String str = inputField.getString();
			// Empty input is ignored. Other text is added as typed, without normalizing and
			// without a duplicate check.
			if (!str.equals("")) {
				entries.addElement(str);
			}
			showList();
			return;
		}
	} else {//チェックした項目をリストから削除
		// Only the list screen carries deleteCommand, so listView is set here. A negative index
		// means nothing is selected.
		int selectedIndex = listView.getSelectedIndex();
		if (selectedIndex < 0) return;
		String strEntry = listView.getString(selectedIndex);
		listView.delete(selectedIndex);
		// Removes only the first equal item, so with duplicates one copy goes, matching the single
		// row removed from the list.
		for (int i = 0; i < entries.size(); i++) {
			if (strEntry.equals(entries.elementAt(i))) {
				entries.removeElementAt(i);
				break;
			}
		}
	}

}//commandAction()

private static String iconPath;
private static String eventName;
private static String storeName;
private static String backLabel;
private static String addLabel;
private static String deleteLabel;
private static String cancelLabel;
private static String listTitle;
private static String emptyMessage;
private static String addFormTitle;
private static String inputHint;
private static String defaultValue;
private static String charsetName;
static{initStrings(); entries = new Vector(); instance = new EntryListScreen(); new Bootstrap();}//クラスが読み込まれたときに初期化
/**
 * Fills every text field through decodeString. storeName falls back to a fixed name when its
 * decoded value has no characters, so the store can still be opened.
 */
private static void initStrings() {
backLabel = decodeString(new byte[] {});
addLabel = decodeString(new byte[] {});
deleteLabel = decodeString(new byte[] {});
cancelLabel = decodeString(new byte[] {});
listTitle = decodeString(new byte[] {});
emptyMessage = decodeString(new byte[] {	9,	98,	-42,	117,	15,	126,	124,	-109,	-124,	-115,	17,	-66,	78,	51,	98,	68,	112,	92,	20,	10,	107,	35,	44,	-23,	-96,	17,	-4,	110,	-66,	5,	25,	-96,	-113,	123,	126,	-81,	-96,	23,	57,	-124,	-91,	-26,	-7,	-104,	88,	-15,	-13,	80,	85,	18,	70,	-57,	-38,	-125,	105,	16,	-91,	-53,	-103,	-50,	-34,	99,	-65,	0,	119,	34,	-106,	39,	4,	123,	31,	109,	-82,	126,	111,	-67,	-75,	});
iconPath = decodeString(new byte[] {});
storeName = decodeString(new byte[] {});
eventName = decodeString(new byte[] {});
addFormTitle = decodeString(new byte[] {});
inputHint = decodeString(new byte[] {});
defaultValue = decodeString(new byte[] {});
charsetName = decodeString(new byte[] {});
storeName = storeName.length() == 0 ? "EntryListScreen.storeName" : storeName; // a hidden store name: the store is named after its field
}
/**
 * Returns an empty string when the key k has no bytes. Otherwise each byte except the last two is
 * transformed with XOR and subtraction against key bytes and its position. A 16-bit hash (c*31
 * plus each byte) of the result must equal the big-endian value in the last two bytes, else an
 * empty string is returned. An empty string is also returned if UTF-8 decoding fails.
 */
private static String decodeString(byte[] w){	byte[] k={};	if (k.length == 0) return "";	int n=w.length-2;	byte[]b=new byte[n];		for(int i=0;i<n;i++){		int x=(w[i]&0xFF)^((i*13)&0xFF)^((k[(i*7+3)&0x0F])&0xFF);;		b[i]=(byte)((x-(k[i&0x0F]&0xFF))&0xFF);	}	int c=0;	for(int i=0;i<n;i++){ c=(c*31+(b[i]&0xFF))&0xFFFF;;}	if(c!=(((w[n]&0xFF)<<8)|(w[n+1]&0xFF))){ return "";}	try{ return new String(b,0,n,"UTF-8");	}catch(Exception e){ return "";  }}
}
