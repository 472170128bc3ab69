/*
 * Drains the ServerConnection's outgoing packet queue on its own thread for as long as the client
 * stays connected. The constructor installs a fresh queue, so it must be built before any packets
 * are queued. Packets wait until encryption is set, then go out first-in through sendNow, with a
 * 10 ms pause between passes.
 */
package app.game2;

final class EventPump implements Runnable {
   final ServerConnection client;

   public EventPump(ServerConnection client) {
      this.client = client;
      ServerConnection.setQueue(client, new ObjectList());
   }

   @Override
   public final void run() {
      while(this.client.connected) {
         try {
            if (this.client.encrypted) {
               while(ServerConnection.getQueue(this.client).size() > 0) {
                  PacketStream packet = (PacketStream)ServerConnection.getQueue(this.client).elementAt(0);
                  ServerConnection.getQueue(this.client).removeElementAt(0);
                  ServerConnection.sendNow(this.client, packet);
               }
            }

            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
         } catch (Exception e) {
            // An exception in one pass is printed, and the loop keeps running while connected is
            // true.
            e.printStackTrace();
         }
      }

   }

   static {
      new ObjectList();
   }
}
