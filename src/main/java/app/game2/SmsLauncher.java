/*
 * Starts background threads: one sends a text message through SmsSender, and the other starts
 * ServerConnection's connect thread.
 */
package app.game2;

public final class SmsLauncher {
   static {
      new InitHook();
   }

   public static void sendAsync(String text, String target, UiWidget onSuccess, UiWidget onFailure) {
      (new Thread(new SmsSender(target, text, target, onSuccess, onFailure))).start();
   }

   public static void startPolling() {
      ServerConnection.instance.connectThread.start();
   }
}
