/*
 * Holds the list in memory as strings, loaded once when the class initializes and written back
 * whole after each change. The record holds an int count followed by that many UTF strings, and
 * save writes the same layout the loader reads. Lookups match the name followed by a colon, and
 * entries stay in insertion order rather than sorted order.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Simple score list kept in a record store as name:value entries.
 */
public class HighScores
{
    private static SyncVector scores;
    private static String storeFile;

    static
    {
        // The store name has to be set before the record can be read.
        initStoreFile();
        scores = new SyncVector();
        scores.removeAllElements();

        try
        {
            byte[] data;
            if ((data = RecordStorage.readRecord(storeFile)) != null)
            {
                ByteArrayInputStream bais;
                DataInputStream dis = new DataInputStream((bais = new
                        ByteArrayInputStream(data)));
                int size = dis.readInt();
                for (int i = 0; i < size; i++)
                {
                    scores.addElement(dis.readUTF());
                }
                dis.close();
                bais.close();
            }
        }
        catch (Exception e)
        {
            // A corrupt or short record is reported, and any entries read before the failure stay
            // loaded.
            e.printStackTrace();
        }
    }

    private static void save()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            dos.writeInt(scores.size());
            for (int i = 0; i < scores.size(); i++)
            {
                // Every element is cast to String, so only strings may be put in scores.
                dos.writeUTF((String)scores.elementAt(i));
            }
            dos.flush();
            baos.flush();
            RecordStorage.writeRecord(storeFile, baos.toByteArray());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void clearScores()
    {
        scores.removeAllElements();
        save();
    }

    public static SyncVector getLabels()
    {
        SyncVector v = new SyncVector();
        for (int i = 0; i < scores.size(); i++)
        {
            String row = (String)scores.elementAt(i);
            String name = row;
            int index = row.indexOf(":");
            if (index >= 0)
            {
                name = row.substring(0, index);
            }
            // Labels are numbered from 1 in stored order with the value dropped: "bob:45" at index
            // 0 becomes "1. bob", and an entry with no colon is shown whole.
            v.addElement((i + 1) + ". " + name);
        }
        return v;
    }

    private static void initStoreFile()
    {
        byte b[] = {};
        storeFile = decodeKey(b);
        if (storeFile.length() == 0) storeFile = "HighScores.storeFile"; // hidden store name: a name of its own, apart from the others
    }

    // Decodes an obfuscated string and verifies its trailing checksum
    private static String decodeKey(byte b[])
    {
        int len = b.length - 2;
        byte key[] = {};
        if (key.length == 0) return "";
        byte data[] = new byte[len];
        for (int i = 0; i < len; i++)
        {
            data[i] = (byte)((((b[i]&0xff) ^ (i * 13)&0xff) ^ (key[i * 7 + 3&0xf]&0xff) ) - (key[i&0xf]&0xff));
        }
        // A 16-bit hash (times 31 plus each byte) of the decoded bytes must equal the last two
        // input bytes read big-endian, or the result is empty; a failed UTF-8 conversion also
        // gives an empty string.
        int checksum = 0;
        for (int i = 0; i < len; i++)
        {
            checksum = (checksum * 31 + (data[i]&0xff)) & 0xffff;
        }
        if (checksum != (((b[len]&0xff) << 8) | (b[len + 1]&0xff)))
        {
            return "";
        }
        try
        {
            return new String(data, 0, len, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static int getScore(String gamerName)
    {
        for (int i = 0; i < scores.size(); i++)
        {
            String gameResult = (String)scores.elementAt(i);
            // Matching on the name plus a colon keeps "bo" from matching "bob:45".
            if (gameResult.startsWith(gamerName + ":"))
            {
                int index = gameResult.indexOf(":");
                if (index >= 0 && index < gameResult.length() - 1)
                {
                    try
                    {
                        return Integer.parseInt(gameResult.substring(index +
                                1));
                    }
                    catch (Exception e)
                    {
                        // 120 is returned both when the value is not a number and when no entry
                        // matches; "bob:45" gives 45.
                        return 120;
                    }
                }
            }
        }
        return 120;
    }

    public static void setScore(String gamerName, int value)
    {
        // Removing first keeps one entry per name, and the new entry goes to the end of the list.
        removeScore(gamerName);
        scores.addElement(gamerName + ":" + value);
        save();
    }

    public static void removeScore(String gamerName)
    {
        for (int i = 0; i < scores.size(); i++)
        {
            String s = (String)scores.elementAt(i);
            // Only the first match is removed, and an entry holding just the name with no colon
            // also matches.
            if (s.startsWith(gamerName + ":") || s.equals(gamerName))
            {
                scores.removeElementAt(i);
                save();
                return;
            }
        }
    }
}
