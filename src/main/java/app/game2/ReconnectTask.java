package app.game2;

final class ReconnectTask implements Runnable {
   static {
      new InitHook();
   }

   public final void run() {
      try {
         Thread.sleep(20000L);
      } catch (InterruptedException e) {
      }

      // Drop the connection if it is still pending after the timeout
      if(ServerConnection.instance.ready) {
         try {
            ServerConnection.instance.socket.close();
         } catch (Exception e) {
         }

         ServerConnection.networkEnabled = true;
         ServerConnection.instance.ready = false;
         ServerConnection.instance.closed = false;
         ServerConnection.instance.listener.onConnectionLost();
      }

   }
}
