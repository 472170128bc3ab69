package game2;

import java.io.IOException;

public final class ServerActions {
   private NetworkClient networkClient = NetworkClient.getInstance();
   private static String keyEnc;
   private int posX;
   private int posY;
   private static String tagEnc2;
   private static String fromval2;
   private static ServerActions instance;
   private static String fromval;
   private static String fromval3;
   private static String deniedMessage;

   static {
      initStrings();
      new SyncVector();
   }

   public static ServerActions getInstance() {
      if(instance == null) {
         instance = new ServerActions();
      }

      return instance;
   }

   private static Packet newPacketA(byte subCommand) {
      Packet packet = new Packet((byte)-29);
      fromval2.concat(String.valueOf(subCommand));

      try {
         packet.getDataOutput().writeByte(subCommand);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return packet;
   }

   private static Packet newPacketB(byte subCommand) {
      Packet packet = new Packet((byte)-28);
      fromval.concat(String.valueOf(subCommand));

      try {
         packet.getDataOutput().writeByte(subCommand);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return packet;
   }

   private static Packet newPacketC(byte subCommand) {
      Packet packet = new Packet((byte)-30);
      fromval3.concat(String.valueOf(subCommand));

      try {
         packet.getDataOutput().writeByte(subCommand);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return packet;
   }

   public final void sendUnitSelection(int value, Job[] jobs) {
      Packet packet = null;

      try {
         packet = new Packet((byte)45);
         packet.getDataOutput().writeInt(value);
         int count = 0;

         int index;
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

   public final void sendListsByMode(SyncVector entities, SyncVector players, int mode) {
      Packet packet = null;
      if(mode != 0) {
         try {
            if(entities.size() > 0 && players.size() > 0) {
               if(mode == 1) {
                  packet = new Packet((byte)4);
               } else if(mode == 2) {
                  packet = new Packet((byte)73);
               }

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
                  packet = new Packet((byte)60);

                  for(index = 0; index < entities.size(); ++index) {
                     entity = (Action)entities.elementAt(index);
                     packet.getDataOutput().writeByte(entity.code);
                  }
               } else if(players.size() > 0) {
                  packet = new Packet((byte)61);

                  for(index = 0; index < players.size(); ++index) {
                     Player player = (Player)players.elementAt(index);
                     packet.getDataOutput().writeInt(player.id);
                  }
               }
            }

            if(packet != null) {
               this.networkClient.enqueue(packet);
            }
         } catch (Exception e) {
            ;
         }

      }
   }

   public final void sendObjectList(SyncVector players) {
      Packet packet = null;

      try {
         packet = new Packet((byte)25);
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

   public final void sendSkipTurn(int value) {
      Packet packet = null;

      try {
         (packet = newPacketC((byte)-62)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendRetreat() {
      Packet packet = null;

      try {
         packet = newPacketB((byte)-79);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendDismiss() {
      Packet packet = null;

      try {
         packet = newPacketC((byte)-85);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendPing() {
      Packet packet = null;

      try {
         packet = new Packet((byte)-9);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTargets(Job source, Job[] jobs) {
      System.out.println("1");
      GameScreen.dialog.clearState();
      Packet packet = null;
      System.out.println(String.valueOf(World.unitList.size()));

      try {
         packet = new Packet((byte)111);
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

   public final void sendTargetsB(Job source, Job[] jobs) {
      GameScreen.dialog.clearState();
      Packet packet = null;

      try {
         packet = new Packet((byte)112);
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
      Packet packet = null;

      try {
         packet = newPacketB((byte)-82);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendSelection(Job[] jobs) {
      GameScreen.dialog.clearState();
      Packet packet = null;

      try {
         packet = new Packet((byte)19);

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

   public final void sendFormation(byte mode, Job first, Job second, Job[] jobs) {
      GameScreen.dialog.clearState();
      Packet packet = null;

      try {
         packet = new Packet((byte)124);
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

   public final void sendCombine(int first, int second) {
      Packet packet = null;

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

   public final void sendPurchase(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)80)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendUnitOrder(Job[] jobs) {
      GameScreen.dialog.clearState();
      Packet packet = null;

      try {
         packet = new Packet((byte)20);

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
      Packet packet = null;

      try {
         packet = new Packet((byte)126);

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

   public final void sendUnit(Job job) {
      GameScreen.dialog.clearState();
      Packet packet = null;

      try {
         (packet = new Packet((byte)22)).getDataOutput().writeByte(job.progress);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTaggedText(byte tag, String text) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)121)).getDataOutput().writeByte(tag);
         packet.getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendAction(int action, int amount) {
      if(!Config.isEnabled(Config.currentProfile) && !Config.hasFeature(Config.currentProfile)) {
         GameScreen.showMessage(deniedMessage);
      } else {
         GameScreen.dialog.clearState();
         Packet packet = null;

         try {
            (packet = new Packet((byte)14)).getDataOutput().writeByte(action);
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

   public final void sendTripleC(int first, int second, int amount) {
      GameScreen.dialog.clearState();
      Packet packet = null;

      try {
         (packet = new Packet((byte)13)).getDataOutput().writeByte(first);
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

   public final void sendTextA(String text) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)-19)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextE(String text, int value) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)-12)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteK(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)107)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextF(String text) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)23)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextPair(String text, int first, int second) {
      Packet packet = new Packet((byte)-28);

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
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)24)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextC(String text) {
      Packet packet = null;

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
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)59)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextZ(String text) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)-21)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendMarker(String text) {
      Packet packet = new Packet((byte)-28);

      try {
         packet.getDataOutput().writeByte(-126);
         packet.getDataOutput().writeUTF(text);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.networkClient.enqueue(packet);
   }

   public final void sendQuantity(int value) {
      Packet packet = null;

      try {
         (packet = newPacketC((byte)-63)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendFlag(boolean flag) {
      Packet packet = null;

      try {
         (packet = newPacketC((byte)-76)).getDataOutput().writeBoolean(flag);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendChoiceByte(int value) {
      Packet packet = null;

      try {
         (packet = newPacketC((byte)-70)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendPairG(String first, String second) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)-22)).getDataOutput().writeUTF(first);
         packet.getDataOutput().writeUTF(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendPairH(String first, String second) {
      Packet packet = null;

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

   public final void sendIntL(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)66)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntAe(int value) {
      Packet packet = null;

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
      Packet packet = null;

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
      Packet packet = null;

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
      Packet packet = null;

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
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = newPacketC((byte)-61)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntS(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)68)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntG(int value) {
      Packet packet = null;

      try {
         (packet = newPacketC((byte)-104)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntT(int value) {
      Packet packet = null;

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
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)105)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortTextByte(short value, String text, byte flag) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)92)).getDataOutput().writeShort(value);
         packet.getDataOutput().writeUTF(text);
         packet.getDataOutput().writeByte(flag);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendThreeBytes(byte type, int first, int second, int third) {
      Packet packet = null;

      try {
         packet = new Packet((byte)29);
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

   public final void sendShortB(short value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)119)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendOpen() {
      Packet packet = null;

      try {
         packet = new Packet((byte)57);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendOpen2() {
      Packet packet = null;

      try {
         packet = new Packet((byte)56);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendOneShort(short value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)125)).getDataOutput().writeByte(1);
         packet.getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortC(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)41)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortD(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)40)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortTextB(short value, String text) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)118)).getDataOutput().writeUTF(text);
         packet.getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortByte(int first, int second) {
      Packet packet = null;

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
      Packet packet = null;

      for(int index = 0; index < World.tileList.size(); ++index) {
         World.tileList.elementAt(index);
      }

      try {
         (packet = new Packet((byte)-14)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntPairS(int first, int second) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)44)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntR(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)65)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntPair(int first, int second) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)12)).getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendEmpty() {
      Packet packet = null;

      try {
         packet = new Packet((byte)36);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendPosition(int x, int y) {
      try {
         Packet packet;
         (packet = new Packet((byte)1)).getDataOutput().writeShort(x);
         packet.getDataOutput().writeShort(y);
         this.posX = x;
         this.posY = y;
         this.networkClient.enqueue(packet);
         packet.closeStreams();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void sendTripleText(String first, String second, String third) {
      try {
         Packet packet;
         (packet = new Packet((byte)118)).getDataOutput().writeUTF(first);
         packet.getDataOutput().writeUTF(second);
         packet.getDataOutput().writeUTF(third);
         this.networkClient.enqueue(packet);
         packet.closeStreams();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void sendSevenFields(String field1, String field2, String field3, String field4, String field5, String field6, String field7) {
      try {
         Packet packet;
         (packet = new Packet((byte)123)).getDataOutput().writeUTF(field1);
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

   public final void sendClientInfo() {
      try {
         Packet packet;
         (packet = newPacketA((byte)-125)).getDataOutput().writeByte(GameMidlet.platform);
         packet.getDataOutput().writeByte(ScaledGraphics.scale);
         packet.getDataOutput().writeBoolean(GameScreen.animationsOn);
         packet.getDataOutput().writeInt(GameScreen.screenWidth);
         packet.getDataOutput().writeInt(GameScreen.screenHeight);
         packet.getDataOutput().writeBoolean(BackButton.typedLetters);
         packet.getDataOutput().writeBoolean(GameScreen.touchEnabled);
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

   public final void sendUpload(String text) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)79)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendCollect() {
      Packet packet = null;

      try {
         packet = newPacketB((byte)-111);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendSlotChoice(int slot) {
      try {
         Packet packet;
         (packet = new Packet((byte)117)).getDataOutput().writeByte(0);
         packet.getDataOutput().writeByte(slot);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void sendNameAndTag(String text) {
      Packet packet = null;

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

   public final void sendNameRequest(String text) {
      Packet packet = null;

      try {
         (packet = newPacketC((byte)-65)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendPair(String first, String second, byte flag) {
      Packet packet = null;
      String joined = first + " " + second;

      try {
         (packet = new Packet((byte)-21)).getDataOutput().writeUTF(joined);
         packet.getDataOutput().writeByte(flag);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         ;
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendLoginDetails(String first, String second, String third) {
      getInstance().sendClientInfo();

      try {
         Packet packet;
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

   public final void sendFinish() {
      Packet packet = null;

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
      Packet packet = null;

      try {
         packet = newPacketB((byte)-121);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendStart() {
      Packet packet = null;

      try {
         packet = new Packet((byte)-10);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendJoinQueue() {
      Packet packet = null;

      try {
         packet = new Packet((byte)46);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendReady() {
      Packet packet = null;

      try {
         packet = newPacketB((byte)-114);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteZ(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)16)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteX(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)15)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteY(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)108)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteV(int value) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = newPacketC((byte)-87)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteTriple(int first, int second, int third) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)113)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteCode(int value) {
      Packet packet = null;

      try {
         (packet = newPacketC((byte)-86)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteB(int slot) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)11)).getDataOutput().writeByte(slot);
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

   public final void sendByteJ(int first, int second) {
      Packet packet = new Packet((byte)28);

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
      Packet packet = null;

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
      Packet packet = null;

      try {
         packet = newPacketB((byte)-120);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendClose() {
      Packet packet = new Packet((byte)-17);
      this.networkClient.enqueue(packet);
      packet.closeStreams();
   }

   public final void sendHeartbeat() {
      Packet packet = null;

      try {
         packet = newPacketC((byte)-84);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendEndTurn() {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = newPacketB((byte)-72)).getDataOutput().writeByte(World.mode);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendCurrentPlayer() {
      Packet packet = null;

      try {
         (packet = new Packet((byte)74)).getDataOutput().writeByte(Player.getLocalPlayer().currentIndex);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendSwap() {
      Packet packet = null;

      try {
         packet = new Packet((byte)83);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendConfirm() {
      Packet packet = null;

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
      Packet packet = null;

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
      Packet packet = null;

      try {
         packet = newPacketB((byte)-69);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendLevelInt(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)81)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendSurrender() {
      Packet packet = null;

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
      Packet packet = null;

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
      Packet packet = null;

      try {
         packet = newPacketC((byte)-77);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendLookup(String text) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)-23)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteF(byte value) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = newPacketB((byte)-102)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendStringY(String text) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)-20)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteE(int value) {
      Packet packet = null;

      try {
         (packet = newPacketC((byte)-103)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortW(int value) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = newPacketB((byte)-109)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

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
      byte[] decoded = new byte[encoded.length - 2];

      int index;
      for(index = 0; index < decoded.length; ++index) {
         decoded[index] = (byte)(((encoded[index] & 255 ^ index * 13 & 255) & 255 ^ (key[index * 7 + 3 & 15] & 255)) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(index = 0; index < decoded.length; ++index) {
         checksum = (checksum * 31 + (decoded[index] & 255) & '\uffff');
      }

      if(checksum != ((encoded[encoded.length - 2] & 255) << 8 | encoded[encoded.length - 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, decoded.length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public final void sendMoveUnits(Job source, Job[] jobs, boolean flag) {
      GameScreen.dialog.clearState();
      Packet packet = null;

      try {
         (packet = new Packet((byte)21)).getDataOutput().writeBoolean(flag);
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
      Packet packet = null;

      try {
         (packet = new Packet((byte)47)).getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntCmd43(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)43)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTextSub78(String text) {
      Packet packet = null;

      try {
         (packet = newPacketB((byte)-78)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendSessionText(String text) {
      try {
         Packet packet;
         (packet = newPacketA((byte)-122)).getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
         packet.closeStreams();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void sendTextWithData(String text, byte[] data, byte flag) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         packet = newPacketB((byte)-119);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteCmd100(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)100)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortText(short value, String text) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)92)).getDataOutput().writeShort(value);
         packet.getDataOutput().writeUTF(text);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntSub103(int value) {
      Packet packet = null;

      try {
         (packet = newPacketB((byte)-103)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTwoBytes(int first, int second) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)42)).getDataOutput().writeByte(first);
         packet.getDataOutput().writeByte(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendUnitWithInt(Job job, int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)102)).getDataOutput().writeByte(job.progress);
         packet.getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendShortCmd34(short value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)34)).getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntText(String text, int value) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)106)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntCmd99(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)99)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendIntCmd104(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)104)).getDataOutput().writeInt(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteShortSub(byte type, short value) {
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)17)).getDataOutput().writeByte(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendByteIntSub85(int first, int second) {
      Packet packet = null;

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

   public final void sendIntByteCmd94(int first, int second) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)94)).getDataOutput().writeInt(first);
         packet.getDataOutput().writeByte(second);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendModeSub60() {
      Packet packet = null;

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
      Packet packet = null;

      try {
         packet = newPacketC((byte)-106);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTwoShort(int value) {
      Packet packet = null;

      try {
         (packet = new Packet((byte)125)).getDataOutput().writeByte(2);
         packet.getDataOutput().writeShort(value);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendRequestSub101() {
      Packet packet = null;

      try {
         packet = newPacketB((byte)-101);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendTypedUnits(Job[] jobs) {
      Packet packet = null;

      try {
         packet = new Packet((byte)110);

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
      Packet packet = null;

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
      Packet packet = null;

      try {
         (packet = new Packet((byte)93)).getDataOutput().writeUTF(text);
         packet.getDataOutput().writeByte(0);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   public final void sendRequestSub68() {
      Packet packet = null;

      try {
         packet = newPacketB((byte)-68);
         this.networkClient.enqueue(packet);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         packet.closeStreams();
      }

   }

   /** A packet of one command with its fields written in order (Integer = int, Short = short, Byte = byte, String = UTF). */
   private void sendFields(Packet packet, Object[] fields) {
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

   /**
    * The answer to a server prompt (a dialog of GameScreen): cmd 92, short prompt id, UTF answer, as the
    * stand-in's table names prompt answers. The prompt id is the id of the dialog that answers it.
    */
   private void sendPromptAnswer(int promptId, String answer) {
      sendFields(new Packet((byte)92), new Object[]{new Short((short)promptId), answer});
   }

   public final void sendConfirmId(int id) { sendPromptAnswer(8887, String.valueOf(id)); }
   public final void sendChoice(int choice) { sendPromptAnswer(8890, String.valueOf(choice)); }
   public final void sendPlayerId(int playerId) { sendPromptAnswer(88812, String.valueOf(playerId)); }
   public final void sendPairUpdate(String first, String second) { sendPromptAnswer(88816, first + "\n" + second); }
   public final void sendCodePair(int first, int second) { sendPromptAnswer(88838, first + "\n" + second); }
   public final void sendRoomId(int roomId) { sendPromptAnswer(88810, String.valueOf(roomId)); }
   public final void sendShortCode(short code) { sendPromptAnswer(88819, String.valueOf(code)); }
   public final void sendConfirmedCode(int code) { sendPromptAnswer(888391, String.valueOf(code)); }
   public final void sendCode(int code) { sendPromptAnswer(888361, String.valueOf(code)); }
   public final void sendTextInt(String text, int value) { sendPromptAnswer(88829, value + "\n" + text); }
   public final void sendText(String text) { sendPromptAnswer(88832, text); }
   public final void sendInputText(String text) { sendPromptAnswer(8889, text); }
   public final void sendAmount(int amount) { sendPromptAnswer(88833, String.valueOf(amount)); }
   public final void sendNumber(int number) { sendPromptAnswer(88834, String.valueOf(number)); }
   public final void sendNumberValue(int number) { sendPromptAnswer(88837, String.valueOf(number)); }
   public final void sendByteInt(int slot, int amount) { sendPromptAnswer(88835, slot + "\n" + amount); }
   public final void sendShortTextAlt(short id, String text) { sendPromptAnswer(id, text); }
   public final void sendIntValue(int value) { sendPromptAnswer(88831, String.valueOf(value)); }
   public final void sendEquip(int playerId) { sendPromptAnswer(88840, String.valueOf(playerId)); }
   public final void sendCountdown(int playerId) { sendPromptAnswer(88841, String.valueOf(playerId)); }
   public final void sendBackOut() { sendPromptAnswer(88842, ""); }

   /** Map chat: cmd 92, short 100, UTF text (the stand-in's map-chat id). */
   public final void sendChat(String text) {
      sendFields(new Packet((byte)92), new Object[]{new Short((short)100), text});
   }

   /** A line of an NPC's menu: cmd 29, kind 0 (choose), NPC id, line, sub-line. */
   public final void sendTripleByte(int npcId, int line, int subLine) {
      this.sendThreeBytes((byte)0, npcId, line, subLine);
   }

   /** Opens the menu of the NPC the player stands by: cmd 47, NPC id, menu 0. */
   public final void sendInteract() {
      Player npc = Player.getLocalPlayer().nearbyObject;
      if(npc != null) {
         this.sendTwoBytesCmd47(npc.id, 0, 0);
      }
   }

   /** Chooses a skill slot of the -21 skill list: cmd 74, byte slot. */
   public final void selectAction(int slot) {
      sendFields(new Packet((byte)74), new Object[]{new Byte((byte)slot)});
   }

   /** Uses a bag item on a target: cmd 102, byte bag slot, int target id (the shape of sendUnitWithInt). */
   public final void sendTargetAction(int targetId, int slot) {
      sendFields(new Packet((byte)102), new Object[]{new Byte((byte)slot), new Integer(targetId)});
   }

   /** Stops walking where the player stands: a move to the current position (cmd 1). */
   public final void sendStop() {
      Player self = Player.getLocalPlayer();
      this.sendPosition(self.posX, self.posY);
   }

   // The requests below have no id in the stand-in's table (it reads and ignores them): -30 sub-commands
   // that no other sender of this package uses.

   /** Asks for the zones of this map and their load; the reply fills World.routeNodes. */
   public final void openZoneList() {
      sendFields(newPacketC((byte)-99), new Object[0]);
   }

   public final void requestFight(int playerId) {
      sendFields(newPacketC((byte)-98), new Object[]{new Integer(playerId)});
   }

   public final void revive(int playerId) {
      sendFields(newPacketC((byte)-97), new Object[]{new Integer(playerId)});
   }

   public final void setPkMode(int mode) {
      sendFields(newPacketC((byte)-96), new Object[]{new Byte((byte)mode)});
   }

   public final void sendTargetId(int playerId) {
      sendFields(newPacketC((byte)-95), new Object[]{new Integer(playerId)});
   }

   // ---- Requests of the bot's command layer. Those with a counterpart in the stand-in's table use it
   // (party 25, NPC menu 29); the others are -30 sub-commands no other sender of this package uses (the
   // stand-in reads and ignores them).

   private void sendSlots(Packet packet, Job[] items) {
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
      Player other = World.findByName(name);
      if(other != null) {
         SyncVector members = new SyncVector();
         members.addElement(other);
         this.sendObjectList(members);
      }
   }

   public final void joinParty(String leaderName) {
      this.invitePlayer(leaderName);
   }

   /** Buys through a shop NPC's menu: cmd 29, choose, NPC, line, amount. */
   public final void buyItem(int npcId, int line, int amount) {
      this.sendThreeBytes((byte)0, npcId, line, amount);
   }

   public final void addPoints(int stat, int points) {
      sendFields(newPacketC((byte)-94), new Object[]{new Byte((byte)stat), new Short((short)points)});
   }

   public final void advanceQuest(int questId, int stage) {
      sendFields(newPacketC((byte)-92), new Object[]{new Integer(questId), new Byte((byte)stage)});
   }

   public final void cancelTrade() {
      sendFields(newPacketC((byte)-90), new Object[0]);
   }

   public final void confirmTrade() {
      sendFields(newPacketC((byte)-89), new Object[0]);
   }

   public final void leaveParty() {
      sendFields(newPacketC((byte)-82), new Object[0]);
   }

   public final void finishStorage() {
      sendFields(newPacketC((byte)-81), new Object[0]);
   }

   public final void requestStorage(int kind) {
      sendFields(newPacketC((byte)-80), new Object[]{new Byte((byte)kind)});
   }

   public final void storeItem(int slot) {
      sendFields(newPacketC((byte)-78), new Object[]{new Byte((byte)slot)});
   }

   public final void sellItem(int slot) {
      sendFields(newPacketC((byte)-75), new Object[]{new Byte((byte)slot)});
   }

   public final void refreshQuest(int questId) {
      sendFields(newPacketC((byte)-74), new Object[]{new Integer(questId)});
   }

   public final void requestItemInfo(int container, int slot) {
      sendFields(newPacketC((byte)-73), new Object[]{new Byte((byte)container), new Byte((byte)slot)});
   }

   public final void requestTeleport() {
      sendFields(newPacketC((byte)-72), new Object[0]);
   }

   public final void requestTrade(int playerId) {
      sendFields(newPacketC((byte)-71), new Object[]{new Integer(playerId)});
   }

   public final void offerTrade(int gold, Job[] items) {
      Packet packet = newPacketC((byte)-69);
      try {
         packet.getDataOutput().writeInt(gold);
      } catch (Exception e) {
         e.printStackTrace();
      }
      sendSlots(packet, items);
      sendFields(packet, new Object[0]);
   }

   public final void combineItems(Job[] items) {
      Packet packet = newPacketC((byte)-68);
      sendSlots(packet, items);
      sendFields(packet, new Object[0]);
   }

   public final void mergeItems(Job[] items) {
      Packet packet = newPacketC((byte)-66);
      sendSlots(packet, items);
      sendFields(packet, new Object[0]);
   }

   public final void upgradeItem(Job item, Job[] materials) {
      Packet packet = newPacketC((byte)-64);
      try {
         packet.getDataOutput().writeByte(item.progress);
      } catch (Exception e) {
         e.printStackTrace();
      }
      sendSlots(packet, materials);
      sendFields(packet, new Object[0]);
   }
}
