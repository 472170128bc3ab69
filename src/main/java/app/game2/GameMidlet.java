/*
 * MIDlet entry point that wires up the client and holds shared settings. The constructor runs in a
 * fixed order: bot initialisation, the second canvas, the connection's packet handler, the static
 * instance, the game canvas thread and then the loading screen. startApp then makes the second
 * canvas current. The static arrays names, values, sizes, flags and counts run in parallel, one
 * entry per index, and saveRecords writes them to the NJlink record.
 */
package app.game2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import lib.Display;
import lib.MIDlet;

public class GameMidlet extends MIDlet {
   public static byte saveVersion = 1;
   public static int sessionId = 14444;
   public static String statusText = "";
   public static GameMidlet instance;
   public static byte mode = 0;
   // the device family, sent first in the client information (0: a plain MIDP phone)
   public static byte platform = 0;
   public static String[] names;
   public static String[] values;
   public static short[] sizes;
   public static byte[] flags;
   public static int[] counts;

   public GameMidlet() {
      BotMain.initialize();
      GameCanvas2.instance = new GameCanvas2();
      ServerConnection.getInstance().setHandler(Codec.create());
      // instance is set before the game thread starts; openUrl relies on it.
      instance = this;
      (new GameCanvas()).startThread();
      TickTask.tickCount = 0;
      GameCanvas.currentScreen = new LoadingScreen();
   }

   @Override
   protected void startApp() {
      Display.getDisplay(this).setCurrent(GameCanvas2.instance);
   }

   @Override
   protected void pauseApp() {
   }

   @Override
   protected void destroyApp(boolean unconditional) {
   }

   public final void quit() {
      GameCanvas.running = false;
      System.gc();
      this.notifyDestroyed();
   }

   public static void openUrl(String url) {
      // An empty url does nothing; after a successful platformRequest the MIDlet also exits.
      if (!url.equals("")) {
         try {
            instance.platformRequest(url);
            instance.notifyDestroyed();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public static String readResource(String name) {
      // The name is looked up from the jar root by adding a leading slash; a missing resource
      // gives a null stream, and the catch then leaves content empty.
      InputStream stream = "".getClass().getResourceAsStream("/".concat(String.valueOf(name)));
      String content = "";

      try {
         // The buffer is sized by available() and filled by a single read call.
         byte[] buffer = new byte[stream.available()];
         stream.read(buffer);
         content = new String(buffer, "UTF-8");
      } catch (Exception e) {
      }

      return content;
   }

   public static void saveRecords() {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(buffer);

      try {
         // The count goes out as a single byte, so the format holds at most 255 entries.
         data.writeByte(names.length);

         for(int i = 0; i < names.length; ++i) {
            data.writeUTF(names[i]);
            data.writeUTF(values[i]);
            data.writeShort(sizes[i]);
            data.writeByte(flags[i]);
            data.writeInt(counts[i]);
         }

         // The record is written before the stream is closed and before the saved server is
         // selected; an exception skips the remaining steps and is printed.
         SaveStore.writeRecord("NJlink", buffer.toByteArray());
         data.close();
         ServerSelectScreen.selectSavedServer();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   static {
      new ObjectList();
   }
}
