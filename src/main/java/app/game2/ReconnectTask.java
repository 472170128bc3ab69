/*
 * A watchdog run on its own thread: it waits twenty seconds, and if ServerConnection is still
 * connecting, closes the socket, clears the connection flags and notifies the handler that the
 * connection was lost.
 */
package app.game2;

final class ReconnectTask implements Runnable {
   static {
      new InitHook();
   }

   public final void run() {
      try {
         // An interrupt only ends the wait early, after which the check runs at once.
         Thread.sleep(20000L);
      } catch (InterruptedException e) {
      }

      // Drop the connection if it is still pending after the timeout
      if(ServerConnection.instance.connecting) {
         try {
            ServerConnection.instance.socket.close();
         } catch (Exception e) {
         }

         ServerConnection.online = true;
         ServerConnection.instance.connecting = false;
         ServerConnection.instance.connected = false;
         ServerConnection.instance.handler.onConnectionLost();
      }

   }
}
