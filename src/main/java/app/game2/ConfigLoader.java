/*
 * Builds the game's server list and stores it in parallel arrays on GameMidlet, then saves those
 * records, clears SaveStore and opens the network screen. All string fields are filled once by
 * decodeString from the static initializer, which runs after the instance field is created because
 * static initializers execute in textual order. sendRegistration hands the stored registration URL
 * to GameCanvas together with a widget carrying action 2042002. loadConfig reads text from a URL
 * with a fixed fallback, logs it, and reports any parse failure through a GameCanvas warning.
 */
package app.game2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;

public class ConfigLoader implements Runnable {
   private static String registerUrl;
   private static String errorPrefix;
   private static String defaultConfig;
   private static String suffix;
   private static String bannerText;
   private static String charset;
   private static String configUrl;
   private static String logPrefix;
   public static ConfigLoader instance = new ConfigLoader();
   private static String probePrefix;

   /**
    * Wraps the URL in a widget with an empty caption, GameCanvas.instance as its listener and
    * action 2042002, so a later dispatch returns to GameCanvas; any exception is swallowed and the
    * caller never sees a failure.
    */
   public void sendRegistration() {
      try {
         String url = registerUrl;
         UiWidget widget = new UiWidget("", GameCanvas.instance, 2042002, null);
         GameCanvas.showAction(url, widget);
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Runs once from the static initializer, so every string field is set before code outside this
    * class can read it.
    */
   private static void initStrings() {
      bannerText = decodeString(new byte[]{});
      probePrefix = decodeString(new byte[]{});
      suffix = decodeString(new byte[]{});
      charset = decodeString(new byte[]{});
      configUrl = decodeString(new byte[]{});
      byte[] data;
      (data = new byte[17])[0] = (byte)-34;
      data[1] = (byte)30;
      data[2] = (byte)76;
      data[3] = (byte)-4;
      data[4] = (byte)87;
      data[5] = (byte)-96;
      data[6] = (byte)54;
      data[7] = (byte)-98;
      data[8] = (byte)-102;
      data[9] = (byte)24;
      data[10] = (byte)126;
      data[11] = (byte)-60;
      data[12] = (byte)25;
      data[14] = (byte)-65;
      data[15] = (byte)10;
      data[16] = (byte)36;
      defaultConfig = decodeString(data);
      logPrefix = decodeString(new byte[]{});
      errorPrefix = decodeString(new byte[]{});
      (data = new byte[32])[0] = (byte)61;
      data[1] = (byte)76;
      data[2] = (byte)-71;
      data[3] = (byte)-31;
      data[4] = (byte)87;
      data[5] = (byte)-79;
      data[6] = (byte)55;
      data[7] = (byte)-98;
      data[8] = (byte)-103;
      data[10] = (byte)-128;
      data[11] = (byte)57;
      data[12] = (byte)-5;
      data[13] = (byte)101;
      data[14] = (byte)-16;
      data[15] = (byte)-56;
      data[16] = (byte)-72;
      data[17] = (byte)-97;
      data[18] = (byte)89;
      data[19] = (byte)-58;
      data[20] = (byte)23;
      data[21] = (byte)127;
      data[22] = (byte)-76;
      data[23] = (byte)40;
      data[24] = (byte)113;
      data[25] = (byte)75;
      data[26] = (byte)-83;
      data[27] = (byte)107;
      data[28] = (byte)-28;
      data[29] = (byte)-46;
      data[30] = (byte)42;
      data[31] = (byte)79;
      registerUrl = decodeString(data);
   }

   // Decodes an obfuscated string; returns an empty string if the checksum does not match
   private static String decodeString(byte[] input) {
      byte[] key;
      // An input needs at least two bytes because the final two hold a big-endian 16-bit checksum;
      // shorter arrays return an empty string before the key is built.
      if (input.length < 2) return "";
      (key = new byte[16])[0] = (byte)20;
      key[1] = (byte)-74;
      key[2] = (byte)116;
      key[3] = (byte)92;
      key[4] = (byte)95;
      key[5] = (byte)-115;
      key[7] = (byte)-71;
      key[8] = (byte)19;
      key[9] = (byte)90;
      key[10] = (byte)56;
      key[11] = (byte)63;
      key[12] = (byte)118;
      key[13] = (byte)17;
      key[14] = (byte)27;
      key[15] = (byte)28;
      // The payload excludes the checksum pair, so an input of exactly two bytes gives an empty
      // payload whose computed checksum is 0.
      int length = input.length - 2;
      byte[] output = new byte[length];

      int i;
      for(i = 0; i < length; ++i) {
         // Each byte is XORed with the low byte of i*13 and with key[(i*7+3)&15], then key[i&15]
         // is subtracted modulo 256; for i = 2 that is XOR with 26 and key[1], then minus key[2].
         output[i] = (byte)((input[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      i = 0;

      int index;
      for(index = 0; index < length; ++index) {
         // Rolling hash h = h*31 + byte, kept to 16 bits; payload bytes 1 and 2 give 1 and then 31
         // + 2 = 33.
         i = i * 31 + (output[index] & 255) & '\uffff';
      }

      // The stored checksum is (high << 8) | low from the two trailing bytes; any mismatch returns
      // an empty string instead of the decoded text.
      if(i != ((input[length] & 255) << 8 | input[length + 1] & 255)) {
         return "";
      } else {
         try {
            // If the UTF-8 charset is unsupported, the exception yields an empty string rather
            // than propagating.
            return new String(output, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public void run() {
   }

   public static void addBanner() {
      // Appends to the shared splash cache, so each call adds another copy of the banner.
      SplashScreen.cache.addElement(bannerText);
   }

   /**
    * Runs in a fixed order: fetch the text, reset the splash and dialog state, parse the entries,
    * then persist them and show the network handler; a parse failure stops before any persistence
    * happens.
    */
   public static void loadConfig() {
      String response;
      try {
         URL url = new URL(configUrl);
         // Lines are appended with no separator, so line breaks in the response are dropped.
         BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
         StringBuilder builder = new StringBuilder();

         String line;
         while((line = reader.readLine()) != null) {
            builder.append(line);
         }

         reader.close();
         response = builder.toString();
      } catch (Exception e) {
         response = defaultConfig;
      }
      // the server is the one the suite names in its Server-Host and Server-Port properties (name:host:port:flag)
      response = GameMidlet.instance.getAppProperty("Server-Host") + ":" + GameMidlet.instance.getAppProperty("Server-Host") + ":" + GameMidlet.instance.getAppProperty("Server-Port") + ":0";

      addBanner();
      SplashScreen.title = "";
      GameCanvas.activeDialog = null;
      System.out.println(logPrefix + response);

      try {
         // Entries are comma separated, each entry holds four colon separated fields
         String[] entries = Util.split(response, ",");
         // The five arrays are replaced before parsing and share one index per entry; if parsing
         // throws partway, they stay allocated with only the earlier entries filled.
         GameMidlet.names = new String[entries.length];
         GameMidlet.values = new String[entries.length];
         GameMidlet.sizes = new short[entries.length];
         GameMidlet.flags = new byte[entries.length];
         GameMidlet.counts = new int[entries.length];

         for(int i = 0; i < entries.length; ++i) {
            // An entry with fewer than four fields throws ArrayIndexOutOfBoundsException, and a
            // bad number throws NumberFormatException; both are caught below. For example,
            // "a:b:8080:0" gives name a, value b, size 8080 and flag 0.
            String[] parts = Util.split(entries[i].trim(), ":");
            GameMidlet.names[i] = parts[0];
            GameMidlet.values[i] = parts[1];
            GameMidlet.sizes[i] = Short.parseShort(parts[2]);
            GameMidlet.flags[i] = Byte.parseByte(parts[3]);
            // Counts hold each entry's position, so they start as 0, 1, 2 and so on.
            GameMidlet.counts[i] = i;
         }

         // Records are saved before SaveStore is cleared, and screens are built before the network
         // handler is shown.
         GameMidlet.saveRecords();
         SaveStore.deleteAllRecords();
         GameCanvas.initScreens();
         GameCanvas.networkHandler.show();
      } catch (Exception e) {
         System.out.println(logPrefix + response);
         // The message may be null, and string concatenation then shows it as the text "null".
         GameCanvas.showWarning(errorPrefix + e.getMessage());
      }

   }

   public void probeEncoding() {
      try {
         ByteBuffer.wrap((new StringBuilder(probePrefix)).append(SignUpScreen.appUrl).append("-").append((String)null).append(suffix).toString().getBytes(charset));
         throw new NullPointerException();
      } catch (Exception e) {
         return;
      }
   }

   static {
      initStrings();
   }
}
