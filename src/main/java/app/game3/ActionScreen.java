/*
 * Drives a scripted task for the local player on each execute call: execute decides what to do
 * from the actor's stage and its task's step, and handleAction covers every step before the last
 * in stages 0–8. A stage of 9 or higher ends the run by sending a message and clearing
 * BotController.currentTask. The map id and target index are read from Session once per call and
 * passed down, so all actions in one call work on the same pair. The class's three strings are
 * filled once by the static initializer through decodeString, before any instance can read them.
 */
package app.game3;

/**
 * Проходит задание по стадиям: в зависимости от стадии и шага персонажа
 * переходит на нужную карту, выбирает пункты и отправляет ответы серверу.
 */
public class ActionScreen extends BotController2 {
   /** Строка, возвращаемая toString */
   private static String title;
   /** Имя пункта, который ищется среди кадров */
   private static String targetName;
   /** Сообщение, отправляемое после прохождения всех стадий */
   private static String finishedMessage;

   static {
      // Runs on class load, so title, targetName and finishedMessage are set before the
      // constructor, toString or execute can read them.
      initStrings();
      new SyncVector();
   }

   @Override
   public String toString() {
      return ActionScreen.title;
   }

   public ActionScreen() {
      // ActionScreen does not override reset, so each new instance starts from the inherited reset
      // state.
      super.reset();
   }

   @Override
   protected void execute() {
      Actor2 actor = Actor2.getLocalPlayer();
      // The finished test comes before the death test, so an actor at stage 9 or above gets the
      // finished message even when dead.
      if (this.isFinished(actor)) {
         BotController.sendMessage(ActionScreen.finishedMessage);
         BotController.currentTask = null;
      } else {
         // Both values are read once here and passed to handleAction as its index and by
         // parameters, so every branch of one call uses the same map and target.
         byte mapId = Session.getMapId();
         byte targetIndex = Session.getTargetIndex();
         if (BotController2.isDead(actor)) {
            this.cancelAttacks(false);
         } else if (actor.task == null) {
            if (Config.currentMap != mapId) {
               this.handleInput(mapId, -2, -1, -1);
            } else {
               Session.choose(targetIndex, 0, 0);
               PacketSender.getInstance().sendTriple(targetIndex, 0, -1);
               BotSettings.waitForGoalCompletion();
               // Sets the inherited currentTarget to -1 after the answer, so no earlier target
               // index stays stored in it.
               this.currentTarget = -1;
            }
         } else if (actor.task.step >= actor.task.steps.length - 1) {
            if (Config.currentMap != mapId) {
               this.handleInput(mapId, -2, -1, -1);
            } else {
               Session.choose(targetIndex, 0, 0);
               PacketSender.getInstance().sendTriple(targetIndex, 0, -1);
               BotSettings.waitForGoalCompletion();
               this.currentTarget = -1;
            }
         } else {
            this.handleAction(actor, mapId, targetIndex);
         }
      }
   }

   public boolean isFinished(Actor2 actor) {
      // Stages 0–8 are handled by handleAction; at stage 9 or higher execute reports completion
      // instead.
      return (actor.stage >= 9) ? true : false;
   }

   public void handleAction(Actor2 actor2, int index, byte by) {
      // No default case, so a stage outside 0–8 does nothing here; execute already sends stages 9
      // and above elsewhere.
      switch (actor2.stage) {
         case 0: {
            // Looks for the first frame of the target's sprite whose first entry equals targetName
            // and chooses it by its index. If no frame matches, nothing is sent and nothing waits,
            // so the stage stays unchanged until a later call finds a match.
            SpriteInfo si = MapSprite.infos[by];
            for (int i = 0; i < si.frames.length; ++i) {
               if (si.frames[i][0].equals(ActionScreen.targetName)) {
                  Session.choose(by, i, 0);
                  BotSettings.waitForGoalCompletion();
                  return;
               }
            }
            break;
         }
         case 1: {
            // Steps 0–4 each send a single answer for the target: 1, 0, 1, 2, 0. Only step 0
            // chooses the target first; higher steps send nothing.
            if (actor2.task.step == 0) {
               Session.choose(by, 0, 0);
               PacketSender.getInstance().sendTriple(by, 1, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 1) {
               PacketSender.getInstance().sendTriple(by, 0, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 2) {
               PacketSender.getInstance().sendTriple(by, 1, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 3) {
               PacketSender.getInstance().sendTriple(by, 2, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 4) {
               PacketSender.getInstance().sendTriple(by, 0, -1);
               BotSettings.waitForGoalCompletion();
            }
            break;
         }
         case 2: {
            if (actor2.task.step == 0) {
               // Sends the bonus of the first inventory item whose info code is 194 and stops
               // searching. If no item matches, nothing is sent, but the wait still runs.
               for (int i = 0; i < actor2.items.length; ++i) {
                  TimedItem ti;
                  if ((ti = actor2.items[i]) != null && ti.info.code == 194) {
                     PacketSender.getInstance().sendByteB(ti.bonus);
                     break;
                  }
               }
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 1) {
               // The same pattern repeats in later stages: on the required map it calls
               // searchTargets and then navigateTo; on any other map it only calls handleInput
               // with that map id, and nothing else happens in this call.
               if (Config.currentMap == 22) {
                  this.searchTargets(-1);
                  this.navigateTo(0, 1);
               } else {
                  this.handleInput(22, -1, -1, -1);
               }
            }
            break;
         }
         case 3: {
            if (actor2.task.step == 0) {
               // Pauses for two seconds, then chooses the literal target 4 rather than the session
               // target held in by.
               GameUtil.sleepMs(2000L);
               Session.choose(4, 0, 0);
               PacketSender.getInstance().sendTwoBytesAndShort(9, 0, 3);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 1) {
               for (int i = 0; i < actor2.items.length; ++i) {
                  TimedItem ti;
                  // Same item search as in stage 2, but for info code 23.
                  if ((ti = actor2.items[i]) != null && ti.info.code == 23) {
                     PacketSender.getInstance().sendByteB(ti.bonus);
                     break;
                  }
               }
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 2) {
               if (Config.currentMap == 23) {
                  this.searchTargets(-1);
                  this.navigateTo(1, 1);
               } else {
                  this.handleInput(23, -1, -1, -1);
               }
            } else if (actor2.task.step == 3) {
               if (Config.currentMap == 23) {
                  this.searchTargets(-1);
                  this.navigateTo(2, 1);
               } else {
                  this.handleInput(23, -1, -1, -1);
               }
            }
            break;
         }
         case 4: {
            if (actor2.task.step == 0) {
               if (Config.currentMap == 21) {
                  this.searchTargets(-1);
                  this.navigateTo(-1, 1);
               } else {
                  this.handleInput(21, -1, -1, -1);
               }
            } else if (actor2.task.step == 1) {
               if (Config.currentMap == 21) {
                  // Unlike step 0, this step and the next pass a specific value to searchTargets
                  // instead of -1.
                  this.searchTargets(209);
                  this.navigateTo(3, 1);
               } else {
                  this.handleInput(21, -1, -1, -1);
               }
            } else if (actor2.task.step == 2) {
               if (Config.currentMap == 23) {
                  this.searchTargets(210);
                  this.navigateTo(4, 1);
               } else {
                  this.handleInput(23, -1, -1, -1);
               }
            }
            break;
         }
         case 5: {
            if (actor2.task.step == 0) {
               if (Config.currentMap == 20) {
                  this.searchTargets(-1);
                  this.navigateTo(3, 1);
               } else {
                  this.handleInput(20, -1, -1, -1);
               }
            } else if (actor2.task.step == 1) {
               if (Config.currentMap == 20) {
                  this.searchTargets(211);
                  this.navigateTo(54, 1);
               } else {
                  this.handleInput(20, -1, -1, -1);
               }
            }
            break;
         }
         case 6: {
            if (actor2.task.step == 0) {
               if (Config.currentMap == 26) {
                  this.searchTargets(-1);
                  this.navigateTo(-1, 1);
               } else {
                  this.handleInput(26, -1, -1, -1);
               }
            } else if (actor2.task.step == 1) {
               // Steps 1–3 call handleInput with -2 for maps 2, 71 and 26 in turn, without
               // checking the current map and without waiting for goal completion; only a 500 ms
               // pause follows each call.
               this.handleInput(2, -2, -1, -1);
               GameUtil.sleepMs(500L);
            } else if (actor2.task.step == 2) {
               this.handleInput(71, -2, -1, -1);
               GameUtil.sleepMs(500L);
            } else if (actor2.task.step == 3) {
               this.handleInput(26, -2, -1, -1);
               GameUtil.sleepMs(500L);
            }
            break;
         }
         case 7: {
            if (actor2.task.step == 0) {
               if (Config.currentMap == 71) {
                  this.searchTargets(-1);
                  this.navigateTo(-1, 1);
               } else {
                  this.handleInput(71, -1, -1, -1);
               }
            } else if (actor2.task.step == 1) {
               // Step 1 calls handleInput for the session map but, unlike execute, chooses the
               // target right away without checking whether the map already matches. Steps 1–15
               // then send the answers 1, 0, 1, 1, 2, 2, 0, 2, 2, 1, 0, 1, 2, 2, 1; steps 6 and 11
               // choose frame 0 again before answering.
               this.handleInput(index, -2, -1, -1);
               Session.choose(by, 0, 0);
               PacketSender.getInstance().sendTriple(by, 1, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 2) {
               PacketSender.getInstance().sendTriple(by, 0, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 3) {
               PacketSender.getInstance().sendTriple(by, 1, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 4) {
               PacketSender.getInstance().sendTriple(by, 1, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 5) {
               PacketSender.getInstance().sendTriple(by, 2, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 6) {
               Session.choose(by, 0, 0);
               PacketSender.getInstance().sendTriple(by, 2, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 7) {
               PacketSender.getInstance().sendTriple(by, 0, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 8) {
               PacketSender.getInstance().sendTriple(by, 2, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 9) {
               PacketSender.getInstance().sendTriple(by, 2, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 10) {
               PacketSender.getInstance().sendTriple(by, 1, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 11) {
               Session.choose(by, 0, 0);
               PacketSender.getInstance().sendTriple(by, 0, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 12) {
               PacketSender.getInstance().sendTriple(by, 1, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 13) {
               PacketSender.getInstance().sendTriple(by, 2, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 14) {
               PacketSender.getInstance().sendTriple(by, 2, -1);
               BotSettings.waitForGoalCompletion();
            } else if (actor2.task.step == 15) {
               PacketSender.getInstance().sendTriple(by, 1, -1);
               BotSettings.waitForGoalCompletion();
            }
            break;
         }
         case 8: {
            if (actor2.task.step == 0) {
               if (Config.currentMap == 26) {
                  this.searchTargets(-1);
                  this.navigateTo(-1, 1);
               } else {
                  this.handleInput(26, -1, -1, -1);
               }
            } else {
               // Every step after 0 lands here. It sets the session target before the frame
               // search, which works as in stage 0 but adds a one-second pause after the wait. The
               // inner break only ends the frame loop.
               this.handleInput(index, -2, -1, -1);
               Session.setTarget(by);
               SpriteInfo si = MapSprite.infos[by];
               for (int i = 0; i < si.frames.length; ++i) {
                  if (si.frames[i][0].equals(ActionScreen.targetName)) {
                     Session.choose(by, i, 0);
                     BotSettings.waitForGoalCompletion();
                     GameUtil.sleepMs(1000L);
                     break;
                  }
               }
            }
            break;
         }
      }
   }


   /** Расшифровывает строку; последние два байта — контрольная сумма. */
   private static String decodeString(byte[] data) {
    byte[] key = {};
    if (key.length == 0) return "";
    // The last two bytes hold the checksum, so only the bytes before them are decoded.
    int len = data.length - 2;
    byte[] result = new byte[len];

    for (int i = 0; i < len; i++) {
      // Each byte is XORed with (i*13)&0xFF and with key[(i*7+3)&15], then key[i&15] is subtracted
      // modulo 256; the &15 means only the first 16 key bytes are used. For example, i=2 XORs with
      // 26 and key[1] and subtracts key[2].
      result[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF) & 0xFF);
    }

    int checksum = 0;
    for (int i = 0; i < len; i++) {
      // A rolling hash kept to 16 bits. For decoded bytes 0x41 and 0x42: 0*31+65=65, then
      // 65*31+66=2081.
      checksum = ((checksum * 31) + (result[i] & 0xFF)) & 0xFFFF;
    }

    // Reads the stored checksum big-endian, so the trailing bytes 0x08 and 0x21 give 2081, which
    // matches the example above.
    int expectedChecksum = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
    // A mismatch returns an empty string rather than text decoded with the wrong key.
    if (checksum != expectedChecksum) {
      return "";
    }

    try {
      return new String(result, 0, len, "UTF-8");
    } catch (Exception e) {
      // Catches the checked exception that the charset-name overload of the String constructor
      // declares.
      return "";
    }
  }


  private static void initStrings() {
    targetName = decodeString(new byte[] {});

    finishedMessage = decodeString(new byte[] {});

    title = decodeString(new byte[] {});
  }
}
