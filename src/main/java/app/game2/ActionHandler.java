/*
 * Drives the local player through a fixed sequence of phases, taking one step each time runStep is
 * called. runStep stops the bot once the player's phase reaches 9. Otherwise it reads two target
 * ids from Session. With no task, or on a task's last step, it travels to the main target map and
 * sends an action to the second target; in every other case it hands off to handlePhase.
 * handlePhase switches on player.phase (0–8) and then on player.task.step. Each branch travels to
 * a required map with onClick, collects units and selects a target, uses an inventory item, or
 * sends a byte trio to the second target and then calls Waiter.waitPhaseOne.
 */
package app.game2;

public class ActionHandler extends AutoBot {
   /**
    * Returned by toString as this bot's display text.
    */
   private static String label;
   /**
    * Compared with the first entry of each label row of the second target's sprite; the index of
    * the matching row becomes the action index.
    */
   private static String targetName;
   /**
    * Logged when runStep finds the player already finished.
    */
   private static String blockedMessage;

   static {
      initStrings();
      new Bootstrap();
   }

   public ActionHandler() {
      super.reset();
   }

   /**
    * Phases 0–8 are the ones handlePhase scripts, so any phase from 9 upward counts as done.
    */
   public boolean isFinished(Player player) {
      if (player.phase >= 9) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public String toString() {
      return label;
   }

   @Override
   protected void runStep() {
      Player player = Player.getLocalPlayer();
      if (this.isFinished(player)) {
         GameBot.logMessage(blockedMessage);
         // Clearing GameBot.currentTask happens only on this branch, after the message is logged.
         GameBot.currentTask = null;
      } else {
         byte mainTarget = Session.getMainTarget();
         byte secondTarget = Session.getSecondTarget();
         // An inactive player gets only a queue flush on this call; no travel or packets are sent
         // until a later call.
         if (isInactive(player)) {
            flushQueue(false);
         } else if (player.task == null) {
            if (Config.currentMap != mainTarget) {
               this.onClick(mainTarget, -2, -1, -1);
               return;
            }

            // Action index 0 is set on the second target before the trio (secondTarget, 0, -1) is
            // sent; targetMap is then reset to -1.
            Session.setAction(secondTarget, 0, 0);
            PacketSender.getInstance().sendByteTrio(secondTarget, 0, -1);
            Waiter.waitPhaseOne();
            targetMap = -1;
         } else if (player.task.step >= player.task.steps.length - 1) {
            if (Config.currentMap != mainTarget) {
               this.onClick(mainTarget, -2, -1, -1);
               return;
            }

            Session.setAction(secondTarget, 0, 0);
            PacketSender.getInstance().sendByteTrio(secondTarget, 0, -1);
            Waiter.waitPhaseOne();
            targetMap = -1;
         } else {
            // handlePhase is reached only with a non-null task whose step is before the last one,
            // so the player.task reads inside it cannot see null.
            this.handlePhase(player, mainTarget, secondTarget);
         }
      }
   }

   public void handlePhase(Player player, int mainTarget, byte secondTarget) {
      switch(player.phase) {
      case 0:
         SpriteDef sprite = MapUnit.spriteDefs[secondTarget];

         // The first label row whose first entry equals targetName supplies index i; if no row
         // matches, nothing is sent and the phase repeats on the next call.
         for(int i = 0; i < sprite.labels.length; ++i) {
            if (sprite.labels[i][0].equals(targetName)) {
               Session.setAction(secondTarget, i, 0);
               Waiter.waitPhaseOne();
               break;
            }
         }
         break;
      case 1:
         // Steps 0–4 send the trio choices 1, 0, 1, 2 and 0 in that order, and only step 0 sets an
         // action first; any later step sends nothing.
         if (player.task.step == 0) {
            Session.setAction(secondTarget, 0, 0);
            PacketSender.getInstance().sendByteTrio(secondTarget, 1, -1);
            Waiter.waitPhaseOne();
         } else {
            if (player.task.step == 1) {
               PacketSender.getInstance().sendByteTrio(secondTarget, 0, -1);
               Waiter.waitPhaseOne();
               break;
            }

            if (player.task.step == 2) {
               PacketSender.getInstance().sendByteTrio(secondTarget, 1, -1);
               Waiter.waitPhaseOne();
               break;
            }

            if (player.task.step == 3) {
               PacketSender.getInstance().sendByteTrio(secondTarget, 2, -1);
               Waiter.waitPhaseOne();
               break;
            }

            if (player.task.step == 4) {
               PacketSender.getInstance().sendByteTrio(secondTarget, 0, -1);
               Waiter.waitPhaseOne();
            }
         }
         break;
      case 2:
         if (player.task.step == 0) {
            // Only the first inventory item with info.id 194 has its tier sent; the wait after the
            // loop runs even when no such item is found.
            for(int i = 0; i < player.inventory.length; ++i) {
               GameItem item;
               if ((item = player.inventory[i]) != null && item.info.id == 194) {
                  PacketSender.getInstance().sendByteAndCheck(item.tier);
                  break;
               }
            }

            Waiter.waitPhaseOne();
         } else if (player.task.step == 1) {
            // Each call either acts on map 22 or travels there, so the step is retried until the
            // player is on that map.
            if (Config.currentMap == 22) {
               this.collectUnits(-1);
               this.selectTarget(0, 1);
            } else {
               this.onClick(22, -1, -1, -1);
            }
         }
         break;
      case 3:
         if (player.task.step == 0) {
            // The 2-second pause comes before action 4 and the sendByteShortOpt(9, 0, 3) packet.
            BotMain.sleepQuietly(2000L);
            Session.setAction(4, 0, 0);
            PacketSender.getInstance().sendByteShortOpt(9, 0, 3);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 1) {
            for(int i = 0; i < player.inventory.length; ++i) {
               GameItem item;
               // Same pattern as phase 2, but here the item with info.id 23 is sent.
               if ((item = player.inventory[i]) != null && item.info.id == 23) {
                  PacketSender.getInstance().sendByteAndCheck(item.tier);
                  break;
               }
            }

            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 2) {
            // Steps 2 and 3 both work on map 23 and differ only in the selected target, 1 versus
            // 2.
            if (Config.currentMap == 23) {
               this.collectUnits(-1);
               this.selectTarget(1, 1);
            } else {
               this.onClick(23, -1, -1, -1);
            }
            break;
         } else if (player.task.step == 3) {
            if (Config.currentMap == 23) {
               this.collectUnits(-1);
               this.selectTarget(2, 1);
            } else {
               this.onClick(23, -1, -1, -1);
            }
         }
         break;
      case 4:
         if (player.task.step == 0) {
            if (Config.currentMap == 21) {
               this.collectUnits(-1);
               this.selectTarget(-1, 1);
            } else {
               this.onClick(21, -1, -1, -1);
            }
            break;
         } else if (player.task.step == 1) {
            if (Config.currentMap == 21) {
               // Step 1 collects units with 209 instead of -1 before selecting target 3; step 2
               // does the same on map 23 with 210 and target 4.
               this.collectUnits(209);
               this.selectTarget(3, 1);
            } else {
               this.onClick(21, -1, -1, -1);
            }
            break;
         } else if (player.task.step == 2) {
            if (Config.currentMap == 23) {
               this.collectUnits(210);
               this.selectTarget(4, 1);
            } else {
               this.onClick(23, -1, -1, -1);
            }
         }
         break;
      case 5:
         if (player.task.step == 0) {
            if (Config.currentMap == 20) {
               this.collectUnits(-1);
               this.selectTarget(3, 1);
            } else {
               this.onClick(20, -1, -1, -1);
            }
            break;
         } else if (player.task.step == 1) {
            if (Config.currentMap == 20) {
               // The second step collects units with 211 and selects target 54 on map 20.
               this.collectUnits(211);
               this.selectTarget(54, 1);
            } else {
               this.onClick(20, -1, -1, -1);
            }
         }
         break;
      case 6:
         if (player.task.step == 0) {
            if (Config.currentMap == 26) {
               this.collectUnits(-1);
               this.selectTarget(-1, 1);
            } else {
               this.onClick(26, -1, -1, -1);
            }
            break;
         } else if (player.task.step == 1) {
            // Steps 1–3 move through maps 2, 71 and 26 using -2 as the second argument, with a 500
            // ms pause after each.
            this.onClick(2, -2, -1, -1);
            BotMain.sleepQuietly(500L);
            break;
         } else if (player.task.step == 2) {
            this.onClick(71, -2, -1, -1);
            BotMain.sleepQuietly(500L);
            break;
         } else if (player.task.step == 3) {
            this.onClick(26, -2, -1, -1);
            BotMain.sleepQuietly(500L);
         }
         break;
      case 7:
         if (player.task.step == 0) {
            if (Config.currentMap == 71) {
               this.collectUnits(-1);
               this.selectTarget(-1, 1);
            } else {
               this.onClick(71, -1, -1, -1);
            }
            break;
         } else if (player.task.step == 1) {
            // Step 1 travels and acts in the same call, unlike the no-task path in runStep, which
            // returns after traveling.
            this.onClick(mainTarget, -2, -1, -1);
            Session.setAction(secondTarget, 0, 0);
            PacketSender.getInstance().sendByteTrio(secondTarget, 1, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 2) {
            // Steps 2–15 send the trio choices 0, 1, 1, 2, 2, 0, 2, 2, 1, 0, 1, 2, 2, 1 in that
            // order; only steps 6 and 11 set action 0 first.
            PacketSender.getInstance().sendByteTrio(secondTarget, 0, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 3) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 1, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 4) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 1, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 5) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 2, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 6) {
            Session.setAction(secondTarget, 0, 0);
            PacketSender.getInstance().sendByteTrio(secondTarget, 2, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 7) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 0, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 8) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 2, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 9) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 2, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 10) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 1, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 11) {
            Session.setAction(secondTarget, 0, 0);
            PacketSender.getInstance().sendByteTrio(secondTarget, 0, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 12) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 1, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 13) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 2, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 14) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 2, -1);
            Waiter.waitPhaseOne();
            break;
         } else if (player.task.step == 15) {
            PacketSender.getInstance().sendByteTrio(secondTarget, 1, -1);
            Waiter.waitPhaseOne();
            break;
         }
         break;
      case 8:
         if (player.task.step == 0) {
            if (Config.currentMap == 26) {
               this.collectUnits(-1);
               this.selectTarget(-1, 1);
            } else {
               this.onClick(26, -1, -1, -1);
            }
         } else {
            // Every step after 0 travels to the main target, clears the second target, then
            // selects the action by label as in phase 0, adding a 1-second pause once a label
            // matches.
            this.onClick(mainTarget, -2, -1, -1);
            Session.clearTarget(secondTarget);
            SpriteDef targetSprite = MapUnit.spriteDefs[secondTarget];

            for(int i = 0; i < targetSprite.labels.length; ++i) {
               if (targetSprite.labels[i][0].equals(targetName)) {
                  Session.setAction(secondTarget, i, 0);
                  Waiter.waitPhaseOne();
                  BotMain.sleepQuietly(1000L);
                  break;
               }
            }
         }
         break;
      default:
         break;
      }
   }

   // Decodes an obfuscated UTF-8 string; returns "" when the trailing checksum does not match.
   private static String decodeString33(byte[] encoded) {
      // The last two bytes of the input hold the checksum, so they are excluded from the decoded
      // length.
      int length = encoded.length - 2;
      byte[] key = new byte[] {};
      if (key.length == 0) return "";
      byte[] decoded = new byte[length];

      for(int i = 0; i < length; ++i) {
         int mixed = (encoded[i] & 255) ^ (i * 13 & 255) ^ (key[(i * 7 + 3) & 15] & 255);
         int value = mixed - (key[i & 15] & 255);
         decoded[i] = (byte)(value & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         // The rolling hash multiplies by 31 and masks to 16 bits; for decoded bytes 65 and 66 it
         // gives 65, then 65*31+66 = 2081.
         checksum = (checksum * 31 + (decoded[i] & 255)) & 65535;
      }

      // The stored checksum is big-endian, so bytes 0x08 and 0x21 give 2081 and match the example
      // above.
      int expected = ((encoded[length] & 255) << 8) | (encoded[length + 1] & 255);
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void initStrings() {
      targetName = decodeString33(new byte[] {});
      blockedMessage = decodeString33(new byte[] {});
      label = decodeString33(new byte[] {});
   }
}
