/*
 * A Runnable that opens a wireless messaging connection on the target address, sends one text
 * message and then fires the success widget, or fires the failure widget if any step throws. The
 * message type and log strings come from decodeString in the static initializer.
 */
package app.game2;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import lib.Connector;

final class SmsSender implements Runnable {
   private final String target;
   private final String text;
   private final String origin;
   private final UiWidget onSuccess;
   private final UiWidget onFailure;
   private static String messageType;
   private static String logPrefix;
   private static String logSeparator;

   SmsSender(String target, String text, String origin, UiWidget onSuccess, UiWidget onFailure) {
      this.target = target;
      this.text = text;
      this.origin = origin;
      this.onSuccess = onSuccess;
      this.onFailure = onFailure;
   }

   // Decodes an obfuscated string; returns an empty string if the checksum does not match
   private static String decodeString(byte[] input) {
      byte[] key = new byte[]{};
      if (key.length == 0) return "";
      // Uses the same transform and trailing 16-bit checksum as ConfigLoader.decodeString.
      int length = input.length - 2;
      byte[] output = new byte[length];

      int i;
      for(i = 0; i < length; ++i) {
         output[i] = (byte)((input[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      i = 0;

      for(int index = 0; index < length; ++index) {
         i = i * 31 + (output[index] & 255) & '\uffff';
      }

      if(i != ((input[length] & 255) << 8 | input[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(output, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public final void run() {
      try {
         // The target string is used both as the connection name and as the message address; a
         // ClassCastException here also leads to the failure path.
         MessageConnection connection = (MessageConnection)Connector.open(this.target);
         TextMessage message = (TextMessage)connection.newMessage(messageType);
         message.setAddress(this.target);
         message.setPayloadText(this.text);
         connection.send(message);
         System.out.println((new StringBuilder(logPrefix)).append(this.text).append(logSeparator).append(this.origin).toString());
         // If onSuccess is null or its dispatch throws, the catch also fires onFailure; a null
         // onFailure would let the exception end the thread.
         this.onSuccess.dispatch();
      } catch (Exception e) {
         this.onFailure.dispatch();
      }

   }

   private static void initStrings() {
      messageType = decodeString(new byte[]{});
      logPrefix = decodeString(new byte[]{});
      logSeparator = decodeString(new byte[]{});
   }

   static {
      initStrings();
   }
}
