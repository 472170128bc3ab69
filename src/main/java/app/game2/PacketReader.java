/*
 * Reads framed packets from a ServerConnection's input until the connection ends, passing each one
 * to the packet handler. A frame is a type byte followed by a 2-byte length, or the marker -32,
 * the real type byte and a 4-byte length. Once encryption is on, header bytes and payload both go
 * through decryptByte. Type -27 packets carry the cipher key and switch encryption on, and all
 * others go to handler.onPacket. When the loop stops and the client still counts as connected, it
 * reports the disconnect and closes the socket.
 */
package app.game2;

import java.io.IOException;

final class PacketReader implements Runnable {
   private ServerConnection client;

   PacketReader(ServerConnection client) {
      this.client = client;
   }

   @Override
   public final void run() {
      try {
         while(this.client.isConnected()) {
            byte type = this.client.input.readByte();
            if (this.client.encrypted) {
               type = ServerConnection.decryptByte(this.client, type);
            }

            int length;
            if (type == -32) {
               // After the -32 marker the real type follows and is decrypted the same way.
               type = this.client.input.readByte();
               if (this.client.encrypted) {
                  type = ServerConnection.decryptByte(this.client, type);
               }

               // The four length bytes pass through decryptByte whether or not encrypted is set
               // and are combined big-endian.
               length = (ServerConnection.decryptByte(this.client, this.client.input.readByte()) & 255) << 24 | (ServerConnection.decryptByte(this.client, this.client.input.readByte()) & 255) << 16 | (ServerConnection.decryptByte(this.client, this.client.input.readByte()) & 255) << 8 | ServerConnection.decryptByte(this.client, this.client.input.readByte()) & 255;
            } else if (this.client.encrypted) {
               byte high = this.client.input.readByte();
               byte low = this.client.input.readByte();
               length = (ServerConnection.decryptByte(this.client, high) & 255) << 8 | ServerConnection.decryptByte(this.client, low) & 255;
            } else {
               length = this.client.input.readUnsignedShort();
            }

            // Only the 4-byte form can yield a negative length, and the exception ends the read
            // loop.
            if (length < 0) {
               throw new IOException();
            }

            // The first buffer holds at most 4096 bytes and grows as reads fill it, so a large
            // claimed length is not allocated up front; e.g. length 10000 gives 4096, then 8192,
            // then 10000.
            byte[] buffer = new byte[Math.min(length, 4096)];
            int result = 0;
            int readTotal = 0;

            while(result != -1 && readTotal < length) {
               if (readTotal == buffer.length) {
                  buffer = growBuffer(buffer, length);
               }

               if ((result = this.client.input.read(buffer, readTotal, buffer.length - readTotal)) > 0) {
                  readTotal += result;
                  this.client.bytesReceived += readTotal + 5;
                  int totalBytes = ServerConnection.getInstance().bytesReceived + ServerConnection.getInstance().bytesSent;
                  int kilobytes = totalBytes / 1024;
                  int tenths = totalBytes % 1024 / 102;
                  // Shows the shared instance's sent plus received bytes as kilobytes with one
                  // tenths digit; e.g. 2560 bytes gives 2 and 512/102 = 5, so "2.5".
                  this.client.trafficKb = kilobytes + "." + tenths + "";
               }
            }

            if (this.client.encrypted) {
               // Payload bytes are decrypted in the order they were read, after the header bytes.
               for(int i = 0; i < buffer.length; ++i) {
                  buffer[i] = ServerConnection.decryptByte(this.client, buffer[i]);
               }
            }

            PacketStream packet = new PacketStream(type, buffer);

            try {
               // The key packet is consumed here and never reaches the handler.
               if (packet.type == -27) {
                  this.readHandshake(packet);
               } else {
                  this.client.handler.onPacket(packet);
               }
            } catch (Exception e) {
               // A handler exception is printed and does not stop the read loop.
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
      }

      if (this.client.connected) {
         if (this.client.handler != null) {
            if (System.currentTimeMillis() - this.client.lastActivityTime > 500L) {
               BotMain.printStatusAndRun();
            } else {
               this.client.handler.onDisconnected();
            }
         }

         if (this.client.socket != null) {
            ServerConnection.close(this.client);
         }
      }

   }

   private static byte[] growBuffer(byte[] buffer, int length) {
      // Doubles the size, capped at the frame length; a size that overflows to negative is also
      // replaced by the length.
      int size = buffer.length * 2;
      if (size > length || size < 0) {
         size = length;
      }

      byte[] grown = new byte[size];
      System.arraycopy(buffer, 0, grown, 0, buffer.length);
      return grown;
   }

   private void readHandshake(PacketStream stream) {
      try {
         // The body is a key length byte followed by that many key bytes.
         byte keySize = stream.getDataInput().readByte();
         this.client.cipherKey = new byte[keySize];

         for(int i = 0; i < keySize; ++i) {
            this.client.cipherKey[i] = stream.getDataInput().readByte();
         }

         // each key byte is chained with the previous one
         for(int j = 0; j < this.client.cipherKey.length - 1; ++j) {
            // Runs left to right using the already updated previous byte, so key bytes 1, 2, 4
            // become 1, 3, 7.
            this.client.cipherKey[j + 1] = (byte)(this.client.cipherKey[j + 1] ^ this.client.cipherKey[j]);
         }

         // encrypted turns on only after the whole key has been read; an IOException leaves it
         // off.
         this.client.encrypted = true;
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   static {
      new ObjectList();
   }
}
