/*
 * Opens the socket for a ServerConnection on a thread of its own and starts the connection's
 * worker threads. It first starts a ReconnectTask thread and sets connected and connecting, then
 * opens the address and wires up the output and input streams. Next it starts the runnable from
 * ServerConnection.getSender and a PacketReader, each on its own thread, and sends a type -27
 * packet at once. If any of these steps throws, it waits half a second, resets the session and
 * tells the handler that it was disconnected.
 */
package app.game2;

import javax.microedition.io.SocketConnection;

import lib.Connector;

final class ConnectTask implements Runnable {
   private ServerConnection client;
   private final String address;
   private static String connectedMessage;

   ConnectTask(ServerConnection client, String host) {
      this.client = client;
      this.address = host;
   }

   @Override
   public final void run() {
      this.client.keepAliveThread = new Thread(new ReconnectTask());
      this.client.keepAliveThread.start();
      this.client.connecting = true;
      // connected is already true while the socket is being opened; connecting stays true until
      // the -27 packet has gone out.
      this.client.connected = true;

      try {
         this.client.socket = (SocketConnection)Connector.open(this.address);
         // Output is installed through ServerConnection.setOutput, while input is assigned
         // straight to the field.
         ServerConnection.setOutput(this.client, this.client.socket.openDataOutputStream());
         this.client.input = this.client.socket.openDataInputStream();
         this.client.receiveThread = new Thread(ServerConnection.getSender(this.client));
         this.client.receiveThread.start();
         this.client.sendThread = new Thread(new PacketReader(this.client));
         this.client.sendThread.start();
         // PacketReader compares this stamp with the time its read loop ends to choose between
         // BotMain.printStatusAndRun and the handler's onDisconnected.
         this.client.lastActivityTime = System.currentTimeMillis();
         // Type -27 is the type PacketReader treats as the key handshake reply; this packet goes
         // out with sendNow instead of waiting in the queue.
         ServerConnection.sendNow(this.client, new PacketStream((byte)-27));
         this.client.connecting = false;
         System.out.println(connectedMessage);
      } catch (Exception e) {
         try {
            // The half-second pause happens before resetSession and the handler callback, whatever
            // step failed.
            Thread.sleep(500L);
         } catch (InterruptedException e1) {
         }

         this.client.resetSession();
         if (this.client.handler != null) {
            this.client.handler.onDisconnected();
         }
      }

   }

   private static void initMessages() {
      byte[] encoded = new byte[]{};
      connectedMessage = decodeString(encoded);
   }

   private static String decodeString(byte[] data) {
      int len = data.length - 2;
      byte[] key = new byte[0];
      if (key.length == 0) return "";
      byte[] result = new byte[len];

      for(int i = 0; i < len; ++i) {
         int v = (data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255;
         result[i] = (byte)v;
      }

      int checksum = 0;

      for(int i = 0; i < len; ++i) {
         checksum = (checksum * 31 + (result[i] & 255)) & '\uffff';
      }

      // Same checksum check as the other string decoders: a big-endian 16-bit value in the last
      // two bytes must equal the running checksum*31 plus each decoded byte, masked to 16 bits.
      int expected = ((data[len] & 255) << 8) | (data[len + 1] & 255);
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(result, 0, len, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   static {
      initMessages();
      new ObjectList();
   }
}
