/*
 * Builds the client's outgoing requests and hands them to the shared NetworkClient queue. Most
 * senders create a DataPacket for one command byte, write that request's fields in a fixed
 * positional order, enqueue the packet and close its streams, usually in a finally block. Commands
 * -29, -28 and -30 also carry a sub-command byte, written first by newPacketA, newPacketB and
 * newPacketC, and the same sub-command value can mean different requests under different commands.
 * Many senders clear GameScreen.dialog's state before they build the packet. The later methods are
 * mostly wrappers that reuse earlier senders under other names, or that build packets through
 * sendFields and sendSlots. The static strings are filled once by the static initializer before
 * any sender can read them.
 */
package game2;

import java.io.IOException;

public final class ServerActions {
   /**
    * Queue that the senders hand their finished packets to. It is taken from
    * NetworkClient.getInstance() when this object is constructed, so every request from one
    * ServerActions goes through the same client.
    */
   private NetworkClient networkClient = NetworkClient.getInstance();
   /**
    * Filled by initStrings. sendClientInfo uses it as the name of a system property, and sends an
    * empty string in that field when keyEnc is empty.
    */
   private static String keyEnc;
   /**
    * posX and posY hold the last coordinates given to sendPosition. They are stored only after
    * both shorts were written, and before the packet is queued.
    */
   private int posX;
   private int posY;
   /**
    * Record key handed to RecordStorage.readString by sendLoginDetails. The value read under it
    * becomes the sixth string of the login packet.
    */
   private static String tagEnc2;
   private static String fromval2;
   /**
    * Created lazily by getInstance and then kept for the rest of the run.
    */
   private static ServerActions instance;
   private static String fromval;
   private static String fromval3;
   /**
    * Text that sendAction shows in place of sending when neither Config check passes for the
    * current profile.
    */
   private static String deniedMessage;

   static {
      // Runs once when the class loads, so the static strings are set before getInstance or any
      // static helper can read them.
      initStrings();
      new SyncVector();
   }

   /**
    * Creates the object on the first call and returns that same object on every later call.
    * sendLoginDetails also goes through it to queue the client info packet.
    */
   public static ServerActions getInstance() {
      if(instance == null) {
         instance = new ServerActions();
      }

      return instance;
   }

   /**
    * Starts a command -29 packet and writes subCommand as its first byte, so callers append their
    * own fields after it. An IOException on that write is printed, and the packet is still
    * returned. Used for sub-commands -125 (sendClientInfo), -127 (sendLoginDetails) and -122
    * (sendSessionText).
    */
   private static DataPacket newPacketA(byte subCommand) {
      DataPacket packet = new DataPacket((byte)-29);
      fromval2.concat(String.valueOf(subCommand));

      try {
         packet.getDataOutput().writeByte(subCommand);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return packet;
   }

   /**
    * Starts a command -28 packet with subCommand as its first byte; sendTextPair and sendMarker
    * write this same header by hand. The sub-command values overlap with the -30 family. For
    * example, -70 here is sendTextF with a string, but under newPacketC it is sendChoiceByte with
    * a byte. Only the command and sub-command together identify a request.
    */
   private static DataPacket newPacketB(byte subCommand) {
      DataPacket packet = new DataPacket((byte)-28);
      fromval.concat(String.valueOf(subCommand));

      try {
         packet.getDataOutput().writeByte(subCommand);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return packet;
   }

   /**
    * Starts a command -30 packet with subCommand first. Like the other two builders, it prints a
    * failed write and returns the packet anyway, leaving the caller to append its fields and queue
    * the packet.
    */
   private static DataPacket newPacketC(byte subCommand) {
      DataPacket packet = new DataPacket((byte)-30);
      fromval3.concat(String.valueOf(subCommand));

      try {
         packet.getDataOutput().writeByte(subCommand);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return packet;
   }

   /**
    * Layout: value as an int, one byte with the number of non-null jobs, then the progress byte of
    * each of those jobs in array order. For jobs {a, null, b} the packet holds value, 2,
    * a.progress, b.progress. offerTrade reuses this for gold and bag items.
    */
   public final void sendUnitSelection(int value, Job[] jobs) {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)45);
         packet.getDataOutput().writeInt(value);
         int count = 0;

         int index;
         // This first pass only counts. Both passes skip null slots, so the count byte always
         // matches the number of progress bytes that follow it.
         for(index = 0; index < jobs.length; ++index) {
            if(jobs[index] != null) {
               ++count;
            }
         }

         packet.getDataOutput().writeByte(count);

         for(index = 0; index < jobs.length; ++index) {
            if(jobs[index] != null) {
               packet.getDataOutput().writeByte(jobs[index].progress);
            }
         }

         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Mode 0 sends nothing. When both lists have entries, the packet is command 4 for mode 1 or 73
    * for mode 2. It holds an entity count byte, each entity's code byte, then one int per player
    * slot. With only entities, the packet is command 60 with just the code bytes. With only
    * players, it is command 61 with just the ids. With both lists empty, no packet is built. Any
    * exception is dropped without printing.
    */
   public final void sendListsByMode(SyncVector entities, SyncVector players, int mode) {
      DataPacket packet = null;
      if(mode != 0) {
         try {
            if(entities.size() > 0 && players.size() > 0) {
               if(mode == 1) {
                  packet = new DataPacket((byte)4);
               } else if(mode == 2) {
                  packet = new DataPacket((byte)73);
               }

               // Only the entity list gets a count. The player ids after it are the last fields
               // written, and no count precedes them.
               packet.getDataOutput().writeByte(entities.size());

               int index;
               Action entity;
               for(index = 0; index < entities.size(); ++index) {
                  entity = (Action)entities.elementAt(index);
                  packet.getDataOutput().writeByte(entity.code);
               }

               for(index = 0; index < players.size(); ++index) {
                  Player player;
                  if((player = (Player)players.elementAt(index)) != null) {
                     packet.getDataOutput().writeInt(player.id);
                  } else {
                     packet.getDataOutput().writeInt(-1);
                  }
               }
            } else {
               int index;
               Action entity;
               if(entities.size() > 0) {
                  packet = new DataPacket((byte)60);

                  for(index = 0; index < entities.size(); ++index) {
                     entity = (Action)entities.elementAt(index);
                     packet.getDataOutput().writeByte(entity.code);
                  }
               } else if(players.size() > 0) {
                  packet = new DataPacket((byte)61);

                  for(index = 0; index < players.size(); ++index) {
                     Player player = (Player)players.elementAt(index);
                     packet.getDataOutput().writeInt(player.id);
                  }
               }
            }

            // The packet is still null when both lists are empty, and then nothing is queued.
            if(packet != null) {
               this.networkClient.enqueue(packet);
            }
         } catch (Exception e) {
            ;
         }

      }
   }

   /**
    * Command 25: a count byte, then each player's int id. createParty passes an empty vector,
    * which gives a packet with count 0 and no ids. invitePlayer passes a single member.
    */
   public final void sendObjectList(SyncVector players) {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)25);
         packet.getDataOutput().writeByte(players.size());

         for(int index = 0; index < players.size(); ++index) {
            Player player = (Player)players.elementAt(index);
            packet.getDataOutput().writeInt(player.id);
         }

         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -30, sub-command -62, then the int value. The same sub-command under -28 is
    * sendConfirm, which has no body.
    */
   public final void sendSkipTurn(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-62)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Only the -28 header with sub-command -79. Under -30, sub-command -79 is sendIntT with an int.
    */
   public final void sendRetreat() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-79);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Only the -30 header with sub-command -85. Under -28, -85 is sendByteIntSub85, which carries a
    * byte and an int.
    */
   public final void sendDismiss() {
      DataPacket packet = null;

      try {
         packet = newPacketC((byte)-85);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command -9 with no body; sendStop sends this same packet.
    */
   public final void sendPing() {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)-9);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 111: the source job's progress byte, then the progress of each non-null job whose
    * template category is 455, 456 or 457, with no count. It clears the dialog state first and
    * prints World.unitList's size before and after the send. upgradeItem reuses it.
    */
   public final void sendTargets(Job source, Job[] jobs) {
      System.out.println("1");
      GameScreen.dialog.clearState();
      DataPacket packet = null;
      System.out.println(String.valueOf(World.unitList.size()));

      try {
         packet = new DataPacket((byte)111);
         packet.getDataOutput().writeByte(source.progress);

         for(int index = 0; index < jobs.length; ++index) {
            if(jobs[index] != null && (jobs[index].template.category == 455 || jobs[index].template.category == 456 || jobs[index].template.category == 457)) {
               packet.getDataOutput().writeByte(jobs[index].progress);
            }
         }

         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

      System.out.println(String.valueOf(World.unitList.size()));
   }

   /**
    * Command 112 with the source's progress and then every category-454 job's progress. The packet
    * is queued only when at least 20 such jobs were written. With 19, the bytes are built but the
    * packet is dropped, StringTable.needMoreUnits is shown instead, and the finally block still
    * closes the packet.
    */
   public final void sendTargetsB(Job source, Job[] jobs) {
      GameScreen.dialog.clearState();
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)112);
         packet.getDataOutput().writeByte(source.progress);
         int count = 0;

         for(int index = 0; index < jobs.length; ++index) {
            if(jobs[index] != null && jobs[index].template.category == 454) {
               packet.getDataOutput().writeByte(jobs[index].progress);
               ++count;
            }
         }

         if(count >= 20) {
            this.networkClient.enqueue(packet);
         } else {
            GameScreen.showMessage(StringTable.needMoreUnits);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendBuy() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-82);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 19 holding only the progress byte of each non-null job. sendUnitOrder (command 20)
    * and sendUnitList (command 126) write the same body under their own commands.
    */
   public final void sendSelection(Job[] jobs) {
      GameScreen.dialog.clearState();
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)19);

         for(int index = 0; index < jobs.length; ++index) {
            if(jobs[index] != null) {
               packet.getDataOutput().writeByte(jobs[index].progress);
            }
         }

         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * The mode byte comes first and decides the rest. Mode 0 sends first's and second's progress,
    * then every non-null job's progress. Mode 1 leaves out first. Modes 2 and 3 send only second's
    * progress. Any other mode sends the mode byte alone. first is read only in mode 0; second is
    * read in modes 0 to 3.
    */
   public final void sendFormation(byte mode, Job first, Job second, Job[] jobs) {
      GameScreen.dialog.clearState();
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)124);
         byte index = 0;
         packet.getDataOutput().writeByte(mode);
         if(mode == 0) {
            packet.getDataOutput().writeByte(first.progress);
            packet.getDataOutput().writeByte(second.progress);

            for(index = 0; index < jobs.length; ++index) {
               if(jobs[index] != null) {
                  packet.getDataOutput().writeByte(jobs[index].progress);
               }
            }
         } else if(mode == 1) {
            packet.getDataOutput().writeByte(second.progress);

            for(index = 0; index < jobs.length; ++index) {
               if(jobs[index] != null) {
                  packet.getDataOutput().writeByte(jobs[index].progress);
               }
            }
         } else if(mode == 2 || mode == 3) {
            packet.getDataOutput().writeByte(second.progress);
         }

         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -30/-109, then first as a byte and second as a short. Under -28, sub-command -109 is
    * sendByteU with a single byte.
    */
   public final void sendCombine(int first, int second) {
      DataPacket packet = null;

      try {
         packet = newPacketC((byte)-109);
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeShort(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 80 with one int; sendConfirmId sends this same request.
    */
   public final void sendPurchase(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)80)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendUnitOrder(Job[] jobs) {
      GameScreen.dialog.clearState();
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)20);

         for(int index = 0; index < jobs.length; ++index) {
            if(jobs[index] != null) {
               packet.getDataOutput().writeByte(jobs[index].progress);
            }
         }

         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendUnitList(Job[] jobs) {
      GameScreen.dialog.clearState();
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)126);

         for(int index = 0; index < jobs.length; ++index) {
            if(jobs[index] != null) {
               packet.getDataOutput().writeByte(jobs[index].progress);
            }
         }

         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 22 with one job's progress byte. The packet is assigned before job.progress is read,
    * so a null job leads to a printed exception and a closed, unqueued packet.
    */
   public final void sendUnit(Job job) {
      GameScreen.dialog.clearState();
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)22)).getDataOutput().writeByte(job.progress);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 121: the tag byte first, then the text.
    */
   public final void sendTaggedText(byte tag, String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)121)).getDataOutput().writeByte(tag);
         packet.getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Sends nothing and shows deniedMessage unless Config.isEnabled or Config.hasFeature is true
    * for Config.currentProfile. Otherwise it sends command 14 with the action byte and an int
    * amount that is never below 1. An amount of 3 is sent as 3, while amounts of 1, 0 or -5 are
    * sent as 1.
    */
   public final void sendAction(int action, int amount) {
      if(!Config.isEnabled(Config.currentProfile) && !Config.hasFeature(Config.currentProfile)) {
         GameScreen.showMessage(deniedMessage);
      } else {
         GameScreen.dialog.clearState();
         DataPacket packet = null;

         try {
            (packet = new DataPacket((byte)14)).getDataOutput().writeByte(action);
            if(amount > 1) {
               packet.getDataOutput().writeInt(amount);
            } else {
               packet.getDataOutput().writeInt(1);
            }

            this.networkClient.enqueue(packet);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            packet.closeStreams();
         }

      }
   }

   /**
    * Command 13 with two bytes. The short amount is appended only when amount is above 1, so
    * amount 1 ends the packet after the second byte, and amount 5 adds a short 5 after it.
    */
   public final void sendTripleC(int first, int second, int amount) {
      GameScreen.dialog.clearState();
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)13)).getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         if(amount > 1) {
            packet.getDataOutput().writeShort(amount);
         }

         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command -19 holding only the text. The single-string senders below differ only in their
    * command or sub-command; for example, sendTextW uses 23 and sendTextX uses 24.
    */
   public final void sendTextA(String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)-19)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -28/-94, then the text, then value as one byte after it. Under -30, sub-command -94 is
    * addPoints.
    */
   public final void sendTextE(String text, int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-94)).getDataOutput().writeUTF(text);
         packet.getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteN(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)-12)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteK(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)107)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextF(String text) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-70)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextW(String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)23)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Builds the header that newPacketB(-125) would build, writing the -125 itself, then adds the
    * text and two bytes in argument order.
    */
   public final void sendTextPair(String text, int first, int second) {
      DataPacket packet = new DataPacket((byte)-28);

      try {
         packet.getDataOutput().writeByte(-125);
         packet.getDataOutput().writeUTF(text);
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.networkClient.enqueue(packet);
   }

   public final void sendTextCaps(String text) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-87)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextX(String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)24)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextC(String text) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-95)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextD(String text) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-93)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextT(String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)59)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextZ(String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)-21)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Uses the same hand-built -28 header as sendTextPair, but with sub-command -126 and only the
    * text after it.
    */
   public final void sendMarker(String text) {
      DataPacket packet = new DataPacket((byte)-28);

      try {
         packet.getDataOutput().writeByte(-126);
         packet.getDataOutput().writeUTF(text);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.networkClient.enqueue(packet);
   }

   public final void sendQuantity(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-63)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -30/-76 followed by one boolean.
    */
   public final void sendFlag(boolean flag) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-76)).getDataOutput().writeBoolean(flag);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -30/-70 with a byte. This is a different request from sendTextF, which is -28/-70 with
    * a string.
    */
   public final void sendChoiceByte(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-70)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command -22 with the two strings in argument order. sendPairH sends two strings under -28/-99
    * instead.
    */
   public final void sendPairG(String first, String second) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)-22)).getDataOutput().writeUTF(first);
         packet.getDataOutput().writeUTF(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendPairH(String first, String second) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-99)).getDataOutput().writeUTF(first);
         packet.getDataOutput().writeUTF(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 66 with one int; sendPlayerId reuses it.
    */
   public final void sendIntL(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)66)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -30/-60 with an int; sendIntValue reuses it. Under -28, -60 is sendModeSub60, which
    * carries World.mode.
    */
   public final void sendIntAe(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-60)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntAf(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-90)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntAg(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-89)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntAh(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-105)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntAa(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-115)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntAc(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-61)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 68 with one int; requestFight reuses it.
    */
   public final void sendIntS(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)68)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntG(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-104)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -30/-79 with an int; revive reuses it.
    */
   public final void sendIntT(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-79)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntF(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-105)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntAl(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)105)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 92: a short, the text, then the flag byte. sendShortText uses the same command but
    * ends after the text.
    */
   public final void sendShortTextByte(short value, String text, byte flag) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)92)).getDataOutput().writeShort(value);
         packet.getDataOutput().writeUTF(text);
         packet.getDataOutput().writeByte(flag);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 29 with a type byte followed by three more bytes. buyItem calls it with type 0, then
    * the NPC id, the menu line and the amount.
    */
   public final void sendThreeBytes(byte type, int first, int second, int third) {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)29);
         packet.getDataOutput().writeByte(type);
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         packet.getDataOutput().writeByte(third);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 119. The short is passed to writeByte, so a single byte follows the command.
    * selectAction reuses it for a slot.
    */
   public final void sendShortB(short value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)119)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 57 with no body; sendOpen2 below is command 56 with no body.
    */
   public final void sendOpen() {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)57);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendOpen2() {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)56);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 125 with a leading byte 1 before the short. sendTwoShort sends the same command with
    * a leading byte 2, so that first byte picks the variant.
    */
   public final void sendOneShort(short value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)125)).getDataOutput().writeByte(1);
         packet.getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 41 with the value as a short; sendShortD is the same with command 40.
    */
   public final void sendShortC(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)41)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortD(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)40)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 118 with the text first and the short after it, the reverse of the argument order.
    * sendTripleText also uses 118, but with three strings.
    */
   public final void sendShortTextB(short value, String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)118)).getDataOutput().writeUTF(text);
         packet.getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -30/-108, then a short and a byte. Under -28, -108 is sendShortW with a single short.
    */
   public final void sendShortByte(int first, int second) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-108)).getDataOutput().writeShort(first);
         packet.getDataOutput().writeByte(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortM(int value) {
      DataPacket packet = null;

      for(int index = 0; index < World.tileList.size(); ++index) {
         World.tileList.elementAt(index);
      }

      try {
         (packet = new DataPacket((byte)-14)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -28/-104 with two ints in argument order; sendCodePair reuses it.
    */
   public final void sendIntPairS(int first, int second) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-104)).getDataOutput().writeInt(first);
         packet.getDataOutput().writeInt(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntH(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)44)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntR(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)65)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 12; both int arguments go out through writeByte.
    */
   public final void sendIntPair(int first, int second) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)12)).getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 36 with no body; openZoneList reuses it.
    */
   public final void sendEmpty() {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)36);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 1 with x and y as shorts. If a write fails, the position is not stored and the packet
    * is neither queued nor closed; the exception is only printed.
    */
   public final void sendPosition(int x, int y) {
      try {
         DataPacket packet;
         (packet = new DataPacket((byte)1)).getDataOutput().writeShort(x);
         packet.getDataOutput().writeShort(y);
         this.posX = x;
         this.posY = y;
         this.networkClient.enqueue(packet);
         packet.closeStreams();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Command 118 with three strings. The packet is closed only when every write and the enqueue
    * succeed.
    */
   public final void sendTripleText(String first, String second, String third) {
      try {
         DataPacket packet;
         (packet = new DataPacket((byte)118)).getDataOutput().writeUTF(first);
         packet.getDataOutput().writeUTF(second);
         packet.getDataOutput().writeUTF(third);
         this.networkClient.enqueue(packet);
         packet.closeStreams();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Command 123 with the seven strings in argument order.
    */
   public final void sendSevenFields(String field1, String field2, String field3, String field4, String field5, String field6, String field7) {
      try {
         DataPacket packet;
         (packet = new DataPacket((byte)123)).getDataOutput().writeUTF(field1);
         packet.getDataOutput().writeUTF(field2);
         packet.getDataOutput().writeUTF(field3);
         packet.getDataOutput().writeUTF(field4);
         packet.getDataOutput().writeUTF(field5);
         packet.getDataOutput().writeUTF(field6);
         packet.getDataOutput().writeUTF(field7);
         this.networkClient.enqueue(packet);
         packet.closeStreams();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Writes -29/-125, then the platform byte, the scale byte, the animations flag, the screen
    * width and height as ints, the typed-letters and touch flags, a string, byte 0, int 0, the
    * language code byte, int 0 and the text "0". The fields carry no tags, so inserting or
    * reordering one shifts every later field.
    */
   public final void sendClientInfo() {
      try {
         DataPacket packet;
         (packet = newPacketA((byte)-125)).getDataOutput().writeByte(GameMidlet.platform);
         packet.getDataOutput().writeByte(ScaledGraphics.scale);
         packet.getDataOutput().writeBoolean(GameScreen.animationsOn);
         packet.getDataOutput().writeInt(GameScreen.screenWidth);
         packet.getDataOutput().writeInt(GameScreen.screenHeight);
         packet.getDataOutput().writeBoolean(EditField.typedLetters);
         packet.getDataOutput().writeBoolean(GameScreen.touchEnabled);
         // When keyEnc is non-empty, the named system property is sent. String.valueOf turns a
         // missing property into the text "null".
         packet.getDataOutput().writeUTF(keyEnc.length() > 0 ? String.valueOf(System.getProperty(keyEnc)) : "");
         packet.getDataOutput().writeByte(0);
         packet.getDataOutput().writeInt(0);
         packet.getDataOutput().writeByte(StringTable.languageCode);
         packet.getDataOutput().writeInt(0);
         packet.getDataOutput().writeUTF("0");
         this.networkClient.enqueue(packet);
         packet.closeStreams();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Writes -30/-83 with one string. sendUpload2 sends a single string under command 79 instead.
    */
   public final void sendUpload(String text) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-83)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendUpload2(String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)79)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Only the -28 header with sub-command -111.
    */
   public final void sendCollect() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-111);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 117 with a leading 0 byte, then the slot byte.
    */
   public final void sendSlotChoice(int slot) {
      try {
         DataPacket packet;
         (packet = new DataPacket((byte)117)).getDataOutput().writeByte(0);
         packet.getDataOutput().writeByte(slot);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Writes -28/-61 with World.mode as a byte before the text. sendAttackTrigger and sendModeSub60
    * also put World.mode first.
    */
   public final void sendNameAndTag(String text) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-61)).getDataOutput().writeByte(World.mode);
         packet.getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -30/-65 with one string.
    */
   public final void sendNameRequest(String text) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-65)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Joins the two strings with a single space, so "a" and "b" become "a b", then sends command
    * -21 and the flag byte. sendTextZ uses -21 with the text alone. Exceptions here are dropped
    * without printing.
    */
   public final void sendPair(String first, String second, byte flag) {
      DataPacket packet = null;
      String joined = first + " " + second;

      try {
         (packet = new DataPacket((byte)-21)).getDataOutput().writeUTF(joined);
         packet.getDataOutput().writeByte(flag);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         ;
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Queues the -29/-125 client info packet first, then -29/-127 with the three strings, two empty
    * strings, the value stored under tagEnc2, and GameMidlet.variant as a byte.
    */
   public final void sendLoginDetails(String first, String second, String third) {
      getInstance().sendClientInfo();

      try {
         DataPacket packet;
         (packet = newPacketA((byte)-127)).getDataOutput().writeUTF(first);
         packet.getDataOutput().writeUTF(second);
         packet.getDataOutput().writeUTF(third);
         packet.getDataOutput().writeUTF("");
         packet.getDataOutput().writeUTF("");
         packet.getDataOutput().writeUTF(RecordStorage.readString(tagEnc2));
         packet.getDataOutput().writeByte(GameMidlet.variant);
         this.networkClient.enqueue(packet);
         packet.closeStreams();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * An -28 request with sub-command -91 and no body. sendMatchmake (-121), sendReady (-114),
    * sendCollect and the other bodiless senders nearby work the same way: the sub-command alone
    * names the request.
    */
   public final void sendFinish() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-91);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendMatchmake() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-121);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command -10 with no body.
    */
   public final void sendStart() {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)-10);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 46 with no body; confirmTrade reuses it.
    */
   public final void sendJoinQueue() {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)46);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendReady() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-114);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 16 with one byte. sendByteX and sendByteY below use commands 15 and 108.
    */
   public final void sendByteZ(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)16)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteX(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)15)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteY(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)108)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -30/-93 with one byte; setPkMode reuses it. Under -28, -93 is sendTextD with a string.
    */
   public final void sendByteV(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-93)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteW(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-87)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -28/-88 with three bytes in argument order. Under -30, -88 is sendEndTurn with no
    * body.
    */
   public final void sendByteTriple(int first, int second, int third) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-88)).getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         packet.getDataOutput().writeByte(third);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortValue(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)113)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteCode(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-86)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 11 with the slot byte. After the send, it checks the local player's unit in that
    * slot. If that unit's template category is 24, the world view is refreshed and
    * Overlay.showTitle gets an empty string. slot must be a valid index into units, because the
    * check runs after the packet was queued.
    */
   public final void sendByteB(int slot) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)11)).getDataOutput().writeByte(slot);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

      if(Player.getLocalPlayer().units[slot] != null && Player.getLocalPlayer().units[slot].template.category == 24) {
         World.getInstance().refreshView();
         Overlay.showTitle("");
      }

   }

   /**
    * Command 28 with two bytes. A failure is dropped without printing, and the packet is closed
    * only on success.
    */
   public final void sendByteJ(int first, int second) {
      DataPacket packet = new DataPacket((byte)28);

      try {
         packet.getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.networkClient.enqueue(packet);
         packet.closeStreams();
      } catch (Exception e) {
         ;
      }

   }

   public final void sendAbandon() {
      DataPacket packet = null;

      try {
         packet = newPacketC((byte)-107);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendPlayAgain() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-120);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command -17 with no body, built and queued without a try block.
    */
   public final void sendClose() {
      DataPacket packet = new DataPacket((byte)-17);
      this.networkClient.enqueue(packet);
      packet.closeStreams();
   }

   public final void sendHeartbeat() {
      DataPacket packet = null;

      try {
         // Only the -30 header with sub-command -84.
         packet = newPacketC((byte)-84);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendEndTurn() {
      DataPacket packet = null;

      try {
         packet = newPacketC((byte)-88);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendAttackTrigger() {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-72)).getDataOutput().writeByte(World.mode);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 74 with the local player's currentIndex as a byte.
    */
   public final void sendCurrentPlayer() {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)74)).getDataOutput().writeByte(Player.getLocalPlayer().currentIndex);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 83 with no body.
    */
   public final void sendSwap() {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)83);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendConfirm() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-62);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendReset() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-112);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendRefresh() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-69);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 81 with one int.
    */
   public final void sendLevelInt(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)81)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendSurrender() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-122);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendAccept() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-113);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendCancel() {
      DataPacket packet = null;

      try {
         packet = newPacketC((byte)-77);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command -23 with one string.
    */
   public final void sendLookup(String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)-23)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -28/122, then a fixed type byte 4, then the value. sendByteShortSub sends the same
    * header with a type chosen by the caller, so sendByteF(v) writes what sendByteShortSub(4, v)
    * writes.
    */
   public final void sendByteF(byte value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)122)).getDataOutput().writeByte(4);
         packet.getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntCodeA(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-102)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command -20 with one string; sendChat reuses it.
    */
   public final void sendStringY(String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)-20)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -30/-103 with a byte. Under -28, -103 is sendIntSub103 with an int.
    */
   public final void sendByteE(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-103)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -28/-108 with one short. sendByteU below is -28/-109 with one byte, and -30/-109 is
    * sendCombine.
    */
   public final void sendShortW(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-108)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteU(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-109)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Fills the six static strings from byte arrays through decodeString. It runs once from the
    * static initializer.
    */
   private static void initStrings() {
      fromval2 = decodeString(new byte[]{});
      fromval = decodeString(new byte[]{});
      fromval3 = decodeString(new byte[]{});
      keyEnc = decodeString(new byte[]{});
      tagEnc2 = decodeString(new byte[]{});
      if (tagEnc2.length() == 0) tagEnc2 = "deviceId"; // hidden store name: a name of its own, apart from the others
      deniedMessage = decodeString(new byte[]{});
   }

   // Decodes an obfuscated string; the last two bytes hold a checksum, "" is returned on mismatch.
   private static String decodeString(byte[] encoded) {
      byte[] key = new byte[0];
      if (key.length == 0) return "";
      // The last two bytes are left out of the output, so encoded must hold at least two bytes.
      byte[] decoded = new byte[encoded.length - 2];

      int index;
      // For each byte: XOR it with index*13 masked to 8 bits, then with key[(index*7+3)&15], then
      // subtract key[index&15], masking the result to 0..255. At index 2 the first mask is 26 and
      // key slots 1 and 2 are used. The &15 keeps every key index within the first 16 entries.
      for(index = 0; index < decoded.length; ++index) {
         decoded[index] = (byte)(((encoded[index] & 255 ^ index * 13 & 255) & 255 ^ (key[index * 7 + 3 & 15] & 255)) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      // A 16-bit rolling sum, (checksum*31 + byte) & 0xFFFF, over the decoded bytes. For decoded
      // bytes 1 and 2 it goes 1, then 33, so the trailer must be the bytes 0 and 33 read
      // big-endian.
      for(index = 0; index < decoded.length; ++index) {
         checksum = (checksum * 31 + (decoded[index] & 255) & '\uffff');
      }

      if(checksum != ((encoded[encoded.length - 2] & 255) << 8 | encoded[encoded.length - 1] & 255)) {
         return "";
      } else {
         try {
            // The bytes are read as UTF-8. Any exception there gives an empty string, just as a
            // checksum mismatch does.
            return new String(decoded, 0, decoded.length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Command 21: the flag first, then the source's progress, then each non-null job's progress,
    * with no count.
    */
   public final void sendMoveUnits(Job source, Job[] jobs, boolean flag) {
      GameScreen.dialog.clearState();
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)21)).getDataOutput().writeBoolean(flag);
         packet.getDataOutput().writeByte(source.progress);

         for(int index = 0; index < jobs.length; ++index) {
            if(jobs[index] != null) {
               packet.getDataOutput().writeByte(jobs[index].progress);
            }
         }

         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   // The third argument is not sent.
   public final void sendTwoBytesCmd47(int first, int second, int unused) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)47)).getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 43 with one int; requestTrade, and through it sendSelectedId, reuse it.
    */
   public final void sendIntCmd43(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)43)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextSub78(String text) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-78)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -29/-122 with one string. Only IOException is caught here, so runtime exceptions reach
    * the caller.
    */
   public final void sendSessionText(String text) {
      try {
         DataPacket packet;
         (packet = newPacketA((byte)-122)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
         packet.closeStreams();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Writes -30/-67, then the text, the data length as an int, the raw bytes, and finally flag
    * through write, which emits one byte. For three data bytes the body is the text, 3, the three
    * bytes, then the flag. The length is what marks where the data ends and the flag begins.
    */
   public final void sendTextWithData(String text, byte[] data, byte flag) {
      DataPacket packet = null;

      try {
         (packet = newPacketC((byte)-67)).getDataOutput().writeUTF(text);
         packet.getDataOutput().writeInt(data.length);
         packet.getDataOutput().write(data);
         packet.getDataOutput().write(flag);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendRequestSub119() {
      DataPacket packet = null;

      try {
         // Only the -28 header with sub-command -119.
         packet = newPacketB((byte)-119);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 100 with one byte.
    */
   public final void sendByteCmd100(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)100)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 92 like sendShortTextByte, but ending after the text.
    */
   public final void sendShortText(short value, String text) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)92)).getDataOutput().writeShort(value);
         packet.getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntSub103(int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-103)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 42 with two bytes in argument order.
    */
   public final void sendTwoBytes(int first, int second) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)42)).getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 102: the job's progress byte, then an int. sendTargetAction builds the same layout
    * through sendFields.
    */
   public final void sendUnitWithInt(Job job, int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)102)).getDataOutput().writeByte(job.progress);
         packet.getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 34 with a short; sendShortCode reuses it.
    */
   public final void sendShortCmd34(short value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)34)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -28/-97 with the int before the text, the reverse of the argument order; sendTextInt
    * reuses it.
    */
   public final void sendIntText(String text, int value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-97)).getDataOutput().writeInt(value);
         packet.getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntCmd106(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)106)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntCmd99(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)99)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntCmd104(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)104)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteShortSub(byte type, short value) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)122)).getDataOutput().writeByte(type);
         packet.getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteCmd17(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)17)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Writes -28/-85 with first as a byte and second as an int; sendByteInt reuses it.
    */
   public final void sendByteIntSub85(int first, int second) {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-85)).getDataOutput().writeByte(first);
         packet.getDataOutput().writeInt(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 94 with an int followed by a byte.
    */
   public final void sendIntByteCmd94(int first, int second) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)94)).getDataOutput().writeInt(first);
         packet.getDataOutput().writeByte(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendModeSub60() {
      DataPacket packet = null;

      try {
         (packet = newPacketB((byte)-60)).getDataOutput().writeByte(World.mode);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendRequestSub106() {
      DataPacket packet = null;

      try {
         packet = newPacketC((byte)-106);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Variant 2 of command 125; sendOneShort writes variant 1.
    */
   public final void sendTwoShort(int value) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)125)).getDataOutput().writeByte(2);
         packet.getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendRequestSub101() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-101);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /**
    * Command 110: at most one byte, for the first job of category 10 or 11, then every job of
    * category 455 or 456, with no count. If no job has category 10 or 11, the packet starts
    * directly with the later bytes. combineItems reuses it.
    */
   public final void sendTypedUnits(Job[] jobs) {
      DataPacket packet = null;

      try {
         packet = new DataPacket((byte)110);

         // Only the first job of type 10 or 11 is sent.
         for(int index = 0; index < jobs.length; ++index) {
            if(jobs[index] != null && (jobs[index].template.category == 10 || jobs[index].template.category == 11)) {
               packet.getDataOutput().writeByte(jobs[index].progress);
               break;
            }
         }

         for(int index = 0; index < jobs.length; ++index) {
            if(jobs[index] != null && (jobs[index].template.category == 455 || jobs[index].template.category == 456)) {
               packet.getDataOutput().writeByte(jobs[index].progress);
            }
         }

         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendRequestSub92() {
      DataPacket packet = null;

      try {
         packet = newPacketB((byte)-92);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   // The int argument is not sent; a zero byte is written instead.
   public final void sendTextZeroByte(String text, int unused) {
      DataPacket packet = null;

      try {
         (packet = new DataPacket((byte)93)).getDataOutput().writeUTF(text);
         packet.getDataOutput().writeByte(0);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendRequestSub68() {
      DataPacket packet = null;

      try {
         // Only the -28 header with sub-command -68; sendBackOut reuses it.
         packet = newPacketB((byte)-68);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /** A packet of one command with its fields written in order (Integer = int, Short = short, Byte = byte, String = UTF). */
   private void sendFields(DataPacket packet, Object[] fields) {
      // Each element is written according to its runtime type, and the packet is queued after the
      // loop. A Boolean or any other type falls through to the String cast and throws
      // ClassCastException. That exception is printed, so nothing is queued. The packet is closed
      // in every case, so callers must not use it again. An empty array just queues whatever the
      // packet already holds.
      try {
         for(int i = 0; i < fields.length; ++i) {
            if(fields[i] instanceof Integer) {
               packet.getDataOutput().writeInt(((Integer)fields[i]).intValue());
            } else if(fields[i] instanceof Short) {
               packet.getDataOutput().writeShort(((Short)fields[i]).shortValue());
            } else if(fields[i] instanceof Byte) {
               packet.getDataOutput().writeByte(((Byte)fields[i]).byteValue());
            } else {
               packet.getDataOutput().writeUTF((String)fields[i]);
            }
         }
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }
   }

   // The answers to the server's dialogs (GameScreen.onAction) are senders of this class under other names:
   // the same dialog of the other clients of the suite sends the same command with the same fields.
   public final void sendConfirmId(int id) { this.sendPurchase(id); }
   public final void sendChoice(int choice) { this.sendByteK(choice); }
   public final void sendPlayerId(int playerId) { this.sendIntL(playerId); }
   public final void sendPairUpdate(String first, String second) { this.sendPairH(first, second); }
   public final void sendCodePair(int first, int second) { this.sendIntPairS(first, second); }
   public final void sendRoomId(int roomId) { this.sendIntH(roomId); }
   /**
    * sendShortCode sends command 34 with the short. The other aliases in this block pass their
    * arguments unchanged to the sender they name.
    */
   public final void sendShortCode(short code) { this.sendShortCmd34(code); }
   public final void sendConfirmedCode(int code) { this.sendIntCodeA(code); }
   public final void sendCode(int code) { this.sendIntAh(code); }
   public final void sendTextInt(String text, int value) { this.sendIntText(text, value); }
   public final void sendText(String text) { this.sendTextX(text); }
   public final void sendInputText(String text) { this.sendTextC(text); }
   public final void sendAmount(int amount) { this.sendIntAf(amount); }
   public final void sendNumber(int number) { this.sendIntAg(number); }
   public final void sendNumberValue(int number) { this.sendIntSub103(number); }
   public final void sendByteInt(int slot, int amount) { this.sendByteIntSub85(slot, amount); }
   public final void sendShortTextAlt(short id, String text) { this.sendShortTextB(id, text); }
   public final void sendIntValue(int value) { this.sendIntAe(value); }
   public final void sendEquip(int playerId) { this.sendIntCmd99(playerId); }
   public final void sendCountdown(int playerId) { this.sendIntCmd106(playerId); }
   public final void sendBackOut() { this.sendRequestSub68(); }

   /** Opens the menu of the NPC the player stands by: cmd 47, NPC id, line -1 (no line chosen). */
   public final void sendInteract() {
      Player npc = Player.getLocalPlayer().nearbyObject;
      // When no object is nearby, nothing is sent.
      if(npc != null) {
         this.sendTwoBytesCmd47(npc.id, -1, 0);
      }
   }

   /** Uses a bag item on a target: cmd 102, byte bag slot, int target id (the shape of sendUnitWithInt). */
   public final void sendTargetAction(int targetId, int slot) {
      // targetId is the first parameter but is written second, after the slot byte.
      sendFields(new DataPacket((byte)102), new Object[]{new Byte((byte)slot), new Integer(targetId)});
   }

   // The bot's requests below are senders of this class under other names: the same step of the other
   // clients' bots sends the same command with the same fields.

   /** The party leader's line to its party (cmd -20), as AutoPlayer relays its commands. */
   public final void sendChat(String text) {
      this.sendStringY(text);
   }

   /** Chooses a line of an NPC's menu (cmd 47: NPC id, line; -1 opens the menu). */
   public final void sendTripleByte(int npcId, int menu, int unused) {
      this.sendTwoBytesCmd47(npcId, menu, unused);
   }

   public final void selectAction(int slot) {
      // The slot is cast to short and handed to sendShortB, which writes it as one byte under
      // command 119.
      this.sendShortB((short)slot);
   }

   public final void sendStop() {
      // Sends the same packet as sendPing: command -9 with no body.
      this.sendPing();
   }

   public final void requestFight(int playerId) {
      // Command 68 with the player id.
      this.sendIntS(playerId);
   }

   public final void revive(int playerId) {
      // Writes -30/-79 with the player id.
      this.sendIntT(playerId);
   }

   public final void setPkMode(int mode) {
      // Writes -30/-93 with the mode as one byte.
      this.sendByteV(mode);
   }

   /** Asks for the zones of this map and their load (cmd 36, the sender of that request); the reply fills World.routeNodes. */
   public final void openZoneList() {
      this.sendEmpty();
   }

   // The requests below have no id in the stand-in's table (it reads and ignores them): -30 sub-commands
   // that no other sender of this package uses.

   public final void sendTargetId(int playerId) {
      // Writes -30/-95 with the id as an int. Under -28, -95 is sendTextC with a string.
      sendFields(newPacketC((byte)-95), new Object[]{new Integer(playerId)});
   }

   // ---- Requests of the bot's command layer. Those with a counterpart in the stand-in's table use it
   // (party 25, NPC menu 29); the others are -30 sub-commands no other sender of this package uses (the
   // stand-in reads and ignores them).

   private void sendSlots(DataPacket packet, Job[] items) {
      // Writes the number of non-null items as a byte, then each one's progress, as
      // sendUnitSelection does after its value. It neither queues nor closes the packet, so the
      // caller finishes it through sendFields. A write failure is printed, and the caller carries
      // on with the partly written packet.
      try {
         int count = 0;
         for(int i = 0; i < items.length; ++i) {
            if(items[i] != null) {
               ++count;
            }
         }
         packet.getDataOutput().writeByte(count);
         for(int i = 0; i < items.length; ++i) {
            if(items[i] != null) {
               packet.getDataOutput().writeByte(items[i].progress);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Forms a party of the player alone (cmd 25 with no other member). */
   public final void createParty() {
      this.sendObjectList(new SyncVector());
   }

   /** Forms a party with a player of the map (cmd 25). */
   public final void invitePlayer(String name) {
      // If World.findByName returns null, nothing is sent. Otherwise command 25 goes out with
      // count 1 and that player's id.
      Player other = World.findByName(name);
      if(other != null) {
         SyncVector members = new SyncVector();
         members.addElement(other);
         this.sendObjectList(members);
      }
   }

   public final void joinParty(String leaderName) {
      // Sends the same command 25 request as invitePlayer, naming the leader.
      this.invitePlayer(leaderName);
   }

   /** Buys through a shop NPC's menu: cmd 29, choose, NPC, line, amount. */
   public final void buyItem(int npcId, int line, int amount) {
      this.sendThreeBytes((byte)0, npcId, line, amount);
   }

   public final void addPoints(int stat, int points) {
      // Writes -30/-94 with the stat as a byte and the points as a short.
      sendFields(newPacketC((byte)-94), new Object[]{new Byte((byte)stat), new Short((short)points)});
   }

   public final void advanceQuest(int questId, int stage) {
      // Writes -30/-92 with the quest id as an int and the stage as a byte. Under -28, -92 is
      // sendRequestSub92 with no body.
      sendFields(newPacketC((byte)-92), new Object[]{new Integer(questId), new Byte((byte)stage)});
   }

   public final void cancelTrade() {
      // Only the -30 header with sub-command -90. The empty array makes sendFields just queue and
      // close the packet.
      sendFields(newPacketC((byte)-90), new Object[0]);
   }

   /** Confirms the trade: cmd 46, the sender of that step. */
   public final void confirmTrade() {
      this.sendJoinQueue();
   }

   public final void leaveParty() {
      // Only the -30 header with sub-command -82. Under -28, -82 is sendBuy.
      sendFields(newPacketC((byte)-82), new Object[0]);
   }

   public final void finishStorage() {
      // Only the -30 header with sub-command -81.
      sendFields(newPacketC((byte)-81), new Object[0]);
   }

   public final void requestStorage(int kind) {
      // Writes -30/-80 with the kind as a byte.
      sendFields(newPacketC((byte)-80), new Object[]{new Byte((byte)kind)});
   }

   public final void storeItem(int slot) {
      // Writes -30/-78 with the slot as a byte. Under -28, -78 is sendTextSub78 with a string.
      sendFields(newPacketC((byte)-78), new Object[]{new Byte((byte)slot)});
   }

   /** Sells a bag item: cmd 17, the sender of that request. */
   public final void sellItem(int slot) {
      this.sendByteCmd17(slot);
   }

   public final void refreshQuest(int questId) {
      // Writes -30/-74 with the quest id as an int.
      sendFields(newPacketC((byte)-74), new Object[]{new Integer(questId)});
   }

   public final void requestItemInfo(int container, int slot) {
      // Writes -30/-73 with the container and the slot as bytes.
      sendFields(newPacketC((byte)-73), new Object[]{new Byte((byte)container), new Byte((byte)slot)});
   }

   public final void requestTeleport() {
      // Only the -30 header with sub-command -72. Under -28, -72 is sendAttackTrigger, which
      // carries World.mode.
      sendFields(newPacketC((byte)-72), new Object[0]);
   }

   /** Asks a player to trade: cmd 43, the sender of that request. */
   public final void requestTrade(int playerId) {
      this.sendIntCmd43(playerId);
   }

   /** Asks the player chosen for a trade (WorldRallyTask), as the sibling clients' trade task asks: cmd 43. */
   public final void sendSelectedId(int playerId) {
      this.requestTrade(playerId);
   }

   /** Offers gold and bag items in the open trade: cmd 45, the sender of that offer. */
   public final void offerTrade(int gold, Job[] items) {
      this.sendUnitSelection(gold, items);
   }

   /** Combines nine stones of one kind (455 or 456): the sender of those stones' message (cmd 110). */
   public final void combineItems(Job[] items) {
      this.sendTypedUnits(items);
   }

   public final void mergeItems(Job[] items) {
      // Three steps in a fixed order: the -30/-66 header, then sendSlots' count and progress
      // bytes, then sendFields with no fields, only to queue and close the packet.
      DataPacket packet = newPacketC((byte)-66);
      sendSlots(packet, items);
      sendFields(packet, new Object[0]);
   }

   /** Upgrades an item with stones of kind 455/456/457: the sender of that message (cmd 111). */
   public final void upgradeItem(Job item, Job[] materials) {
      this.sendTargets(item, materials);
   }
}
