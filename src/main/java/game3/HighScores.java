/*
 * Keeps a list of "name:score" strings in memory and mirrors it to a record store under storeKey.
 * The static initializer resolves the key and loads the list, stored as an int count followed by
 * that many UTF strings. setScore, removeScore and clearScores each rewrite the whole list through
 * save(). getScore and getScoreList split entries at the first colon.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class HighScores
{

    private static String storeKey;
    /**
     * Entries are kept in insertion order; setting a name's score again moves that name to the
     * end.
     */
    private static ObjectList scores;

    /**
     * Writes the count and then each entry with writeUTF; a failure is only printed, and the
     * in-memory list keeps the change.
     */
    private static void save()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(baos);
        try
        {
            d.writeInt(scores.size());
            for(int i = 0; i < scores.size(); i++)
            {
                d.writeUTF((String)scores.elementAt(i));
            }

            d.flush();
            baos.flush();
            byte data[] = baos.toByteArray();
            RecordStorage.writeRecord(storeKey, data);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void clearScores()
    {
        scores.removeAllElements();
        save();
    }

    public static ObjectList getScoreList()
    {
        ObjectList tmp = new ObjectList();
        for(int i = 0; i < scores.size(); i++)
        {
            String entry = (String)scores.elementAt(i);
            // The name is the text before the first colon, or the whole entry if there is none;
            // "Ann:300" at index 0 becomes "1. Ann".
            int sep = entry.indexOf(":");
            String name;
            if(sep >= 0)
            {
                name = entry.substring(0, sep);
            } else
            {
                name = entry;
            }
            tmp.addElement((i + 1) + ". " + name);
        }

        return tmp;
    }

    private static void initStoreKey()
    {
        storeKey = decodeStoreKey(new byte[] {
    
        });
        // If decoding yields an empty string, a fixed name is used, so the store still gets a
        // usable key.
        if (storeKey.length() == 0) storeKey = "HighScores.storeKey"; // hidden store name: named after the field
    }

    /**
     * Each byte is XORed with an index-derived value and a key byte, then a second key byte is
     * subtracted. The last two input bytes hold a 16-bit checksum (running value times 31 plus
     * each decoded byte, modulo 65536). A checksum mismatch or invalid UTF-8 returns an empty
     * string.
     */
    private static String decodeStoreKey(byte enc[])
    {
        byte key[] = new byte[] {
    
        };
        if (key.length == 0) return "";
        int len = enc.length - 2;
        byte dec[] = new byte[len];
        for(int i = 0; i < len; i++)
        {
            dec[i] = (byte)(((enc[i] & 0xff) ^ (i * 13 & 0xff) ^ key[(i * 7 + 3) & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }

        int cs = 0;
        for(int i = 0; i < len; i++)
        {
            cs = cs * 31 + (dec[i] & 0xff) & 0xffff;
        }

        int expected = (enc[len] & 0xff) << 8 | enc[len + 1] & 0xff;
        if(cs != expected)
        {
            return "";
        }
        try
        {
            return new String(dec, 0, len, "UTF-8");
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public static int getScore(String name)
    {
        for(int i = 0; i < scores.size(); i++)
        {
            String entry = (String)scores.elementAt(i);
            // Requires the name followed by a colon, so "Al" does not match "Alice:5". A missing
            // entry, an entry with nothing after the colon, or a non-numeric score all return 120.
            if(entry.startsWith(name + ":"))
            {
                int sep = entry.indexOf(":");
                if(sep >= 0 && sep < entry.length() - 1)
                {
                    try
                    {
                        return Integer.parseInt(entry.substring(sep + 1));
                    }
                    catch(Exception e)
                    {
                        return 120;
                    }
                }
            }
        }

        return 120;
    }

    public static void setScore(String name, int score)
    {
        // Removing first keeps at most one entry per name; when an old entry existed, the store is
        // written twice.
        removeScore(name);
        scores.addElement(name + ":" + score);
        save();
    }

    public static void removeScore(String name)
    {
        for(int i = 0; i < scores.size(); i++)
        {
            String entry = (String)scores.elementAt(i);
            // Also matches a bare name without a colon; only the first match is removed.
            if(entry.startsWith(name + ":") || entry.equals(name))
            {
                scores.removeElementAt(i);
                save();
                return;
            }
        }

    }
    
    static {
        initStoreKey();
        scores = new ObjectList();
        scores.removeAllElements();
        try
        {
            byte data[];
            // A null result means nothing is stored yet and the list stays empty; a read failure
            // partway through keeps the entries read so far.
            if((data = RecordStorage.readRecord(storeKey)) != null)
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream d = new DataInputStream(bais);
                int count = d.readInt();
                for(int i = 0; i < count; i++)
                {
                    scores.addElement(d.readUTF());
                }

                d.close();
                bais.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
