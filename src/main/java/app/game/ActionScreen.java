/*
 * Runs a scripted sequence keyed on player.stage. Stages below 9 go to the inherited handler, and
 * stages 9 to 16 each read player.command or player.mode. Each such branch either travels to a
 * fixed level with tryAction or, once Config.currentLevel matches, calls setPending and
 * attackOrPathTo on the target at Player.targetX/Y/Z. Stage 12 upgrades a unit by feeding it
 * category-26 materials through the shared Game.pendingUnit and Game.unitBatch fields. isFinished
 * reports completion from stage 17 on, and some branches end the script early by clearing
 * GameLoop.currentState.
 */
package app.game;

public class ActionScreen extends ActionHandler {
   private int state;
   private static String finishedNotice = decodeText(new byte[]{});
   private static String unitUseNotice = decodeText(new byte[]{});
   /**
    * Per-mode unit kinds for stage 14, indexed by player.mode.value; slot 0 holds -1 as the kind
    * for mode 0.
    */
   private static int[] itemIdsB = new int[]{-1, 41, 50, 59, 68, 77, 86};
   /**
    * Stage 16 counterpart of itemIdsB, with the same mode indexing.
    */
   private static int[] itemIdsA = new int[]{-1, 42, 51, 60, 69, 78, 87};
   private static String fewSlotsNotice = decodeText(new byte[]{});
   private static String titleText = decodeText(new byte[]{});

   static {
      new SyncVector();
   }

   public ActionScreen() {
      // Clears inherited state before this script's own counter is zeroed.
      super.reset();
      this.state = 0;
   }

   /**
    * Returns a summed weight, not a player: for each inventory unit of category 26 and tier at
    * most 4 it adds Game.weights[tier]. For example, two tier-1 units and one tier-3 unit give
    * 2*weights[1] + weights[3]. An empty inventory gives 0, and stage 12 compares this total
    * against the weight an upgrade needs.
    */
   private static int findRelevantPlayer() {
      Unit[] inventory = Player.getLocalPlayer().inventory;
      int total = 0;

      for(int i = 0; i < inventory.length; ++i) {
         Unit unit;
         if ((unit = inventory[i]) != null && unit.info.category == 26 && unit.info.tier <= 4) {
            total += Game.weights[unit.info.tier];
         }
      }

      return total;
   }

   /**
    * Reverses a byte transform: each output byte is the input XORed with i*13 and a key byte at
    * (i*7+3)&15, then reduced by key[i&15]. The last two input bytes hold a big-endian 16-bit
    * checksum.
    */
   private static String decodeText(byte[] encodedBytes) {
      byte[] key = {};
      // A key with no bytes short-circuits before any decoding.
      if (key.length == 0) return "";
      int length = encodedBytes.length - 2;
      byte[] decoded = new byte[length];

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((encodedBytes[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;
      for(int i = 0; i < length; ++i) {
         // Rolling hash times 31 over the decoded bytes, masked to 16 bits so it can be compared
         // with the two trailing bytes.
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      // A checksum mismatch or a failed UTF-8 conversion both yield an empty string rather than an
      // exception.
      if (checksum != ((encodedBytes[length] & 255) << 8 | encodedBytes[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public void applyAction(Player player, int level, byte sub) {
      // The level is narrowed to a byte for the inherited handler, so values above 127 arrive
      // there wrapped to negatives.
      if (player.stage < 9) {
         super.applyAction(player, (byte)level, sub);
      } else {
         int unitKind;
         int maxSubset;
         Unit targetUnit;
         int tier;
         int capacity;
         Player targetEnemy;
         Player otherPlayer;
         switch(player.stage) {
         case 9:
            // A nonzero mode keeps the player at level 28 attacking; mode 0 posts the finished
            // notice and clears GameLoop.currentState, which ends this script.
            if (player.mode.value != 0) {
               if (Config.currentLevel == 28) {
                  setPending(-1);
                  attackOrPathTo(-1, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(28, -1, -1, -1);
               }
               break;
            } else {
               unitKind = this.state;
               GameLoop.sendChat(finishedNotice);
               GameLoop.currentState = null;
               break;
            }
         case 10:
            // Commands 0, 1 and 2 map to levels 28, 4 and 46 with attack arguments 5, 6 and 7.
            // Other command values do nothing this call.
            if (player.command.value == 0) {
               if (Config.currentLevel == 28) {
                  setPending(-1);
                  attackOrPathTo(5, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(28, -1, -1, -1);
               }
            } else if (player.command.value == 1) {
               if (Config.currentLevel == 4) {
                  setPending(-1);
                  attackOrPathTo(6, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(4, -1, -1, -1);
               }
            } else if (player.command.value == 2) {
               if (Config.currentLevel == 46) {
                  setPending(-1);
                  attackOrPathTo(7, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(46, -1, -1, -1);
               }
            }
            break;
         case 11:
            if (player.command.value == 0) {
               if (Config.currentLevel == 28) {
                  setPending(-1);
                  attackOrPathTo(-1, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(28, -1, -1, -1);
               }
            } else if (player.command.value == 1) {
               // Sends the id of every non-null entry in Game.players as a target, one packet
               // each.
               for(int i = 0; i < Game.players.size(); ++i) {
                  if ((targetEnemy = (Player)Game.players.elementAt(i)) != null) {
                     PacketSender.getInstance().sendTargetId(targetEnemy.id);
                  }
               }
            }
            break;
         case 12:
            if (player.command.value == 0) {
               if (Config.currentLevel == 3) {
                  setPending(-1);
                  attackOrPathTo(-1, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(3, -1, -1, -1);
               }
            } else {
               // maxSubset 1 means the unit came from a fixed inventory slot (1, 9 or 8), which
               // needs its category sent before upgrading. When that slot is empty it drops to 0
               // and the unit is searched for elsewhere by kind.
               maxSubset = 0;
               unitKind = -1;
               targetUnit = null;
               if (player.command.value == 1) {
                  maxSubset = 1;
                  unitKind = (new int[]{})[player.mode.value];
                  if ((targetUnit = player.inventory[1]) == null) {
                     maxSubset = 0;
                     targetUnit = GameLoop.findUnitOfKind(unitKind);
                  }
               } else if (player.command.value == 2) {
                  maxSubset = 1;
                  unitKind = 174;
                  if ((targetUnit = player.inventory[9]) == null) {
                     maxSubset = 0;
                     targetUnit = GameLoop.findUnitOfKind(174);
                  }
               } else if (player.command.value == 3) {
                  maxSubset = 1;
                  unitKind = player.variant == 1 ? 124 : 125;
                  if ((targetUnit = player.inventory[8]) == null) {
                     maxSubset = 0;
                     targetUnit = GameLoop.findUnitOfKind(unitKind);
                  }
               }

               // With no unit found, the script goes to level 4 and leaves unitKind pending so it
               // can be obtained there.
               if (targetUnit == null) {
                  if (Config.currentLevel == 4) {
                     setPending(unitKind);
                     attackOrPathTo(-1, findTarget(Player.targetX, Player.targetY, Player.targetZ));
                  } else {
                     tryAction(4, -1, -1, -1);
                  }
               } else {
                  // The halved table weight is doubled again by the shift in the check below, so
                  // odd values round down: a table weight of 7 gives 3 here and 6 in the
                  // comparison. Only 3 weight of material is then fed per round.
                  byte neededWeight = 0;
                  capacity = 0;
                  if (targetUnit.isRangedCategory()) {
                     neededWeight = (byte)(Game.weights[targetUnit.level] / 2);
                     capacity = Game.rangedCaps[targetUnit.level];
                  } else if (targetUnit.isMountedCategory()) {
                     neededWeight = (byte)(Game.magicWeights[targetUnit.level] / 2);
                     capacity = Game.magicCaps[targetUnit.level];
                  } else if (targetUnit.isMeleeCategory()) {
                     neededWeight = (byte)(Game.meleeWeights[targetUnit.level] / 2);
                     capacity = Game.meleeCaps[targetUnit.level];
                  }

                  // Both the material weight and the gold must cover the doubled values; otherwise
                  // the script goes to level 46 with pending value 1.
                  if (neededWeight << 1 <= findRelevantPlayer() && capacity << 1 <= player.gold) {
                     if (Config.currentLevel != 22) {
                        // The -2 argument is passed as the second tryAction value whenever the
                        // script travels to a level it must act on rather than fight on.
                        tryAction(22, -2, -1, -1);
                     } else {
                        if (maxSubset != 0) {
                           PacketSender.getInstance().sendByteX(targetUnit.info.category);
                           ThreadGate.waitTimed();
                        }

                        // The starting level is kept so the rounds below stop once the upgrade
                        // raises it.
                        tier = targetUnit.level;
                        Game.switchTo(6, 0, 0);
                        ThreadGate.waitTimed();
                        Game.pendingUnit = targetUnit;

                        // up to two rounds, stopping once the unit's level has changed
                        for(int attempt = 0; attempt < 2 && targetUnit.level == tier; ++attempt) {
                           // A fresh 18-entry batch per round; materials are removed from the
                           // inventory as they are added, so a later round cannot pick them again.
                           Game.unitBatch = new Unit[18];
                           int batchIndex = 0;
                           int collectedWeight = 0;

                           for(int slot = 0; slot < player.inventory.length && collectedWeight < neededWeight; ++slot) {
                              Unit material;
                              // Only tiers up to 3 are fed, although findRelevantPlayer also
                              // counts tier 4, so the affordability check can pass while fewer
                              // materials qualify here.
                              if ((material = player.inventory[slot]) != null && material.info.category == 26 && material.info.tier <= 3) {
                                 player.inventory[slot] = null;
                                 Game.unitBatch[batchIndex++] = material;
                                 collectedWeight += Game.weights[material.info.tier];
                              }
                           }

                           // Resends the batch once a second until Game.unitBatch[0] has been
                           // cleared by other code; if that never happens this loop never exits.
                           do {
                              BotController.sleepQuietly(1000L);
                              PacketSender.getInstance().sendUnitsWithFlag(Game.pendingUnit, Game.unitBatch, false);
                              ThreadGate.waitTimed();
                           } while(Game.unitBatch[0] != null);
                        }

                        Game.pendingUnit = null;
                        PacketSender.getInstance().sendByteB(targetUnit.speed);
                        // Waits for a wake signal only after a successful level increase.
                        if (targetUnit.level > tier) {
                           ThreadGate.waitForWake();
                        }
                     }
                  } else if (Config.currentLevel == 46) {
                     setPending(1);
                     attackOrPathTo(-1, findTarget(Player.targetX, Player.targetY, Player.targetZ));
                  } else {
                     tryAction(46, -1, -1, -1);
                  }
               }
            }
            break;
         case 13:
            if (player.command.value == 0) {
               if (Config.currentLevel == 4) {
                  setPending(-1);
                  attackOrPathTo(-1, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(4, -1, -1, -1);
               }
            } else {
               // Commands 1, 2 and any higher value choose levels 56, 0 and 73 as the fighting
               // level.
               unitKind = player.command.value == 1 ? 56 : (player.command.value == 2 ? 0 : 73);
               if (Config.currentLevel != unitKind) {
                  if (Config.currentLevel != level) {
                     tryAction(level, -2, -1, -1);
                  } else if (Game.upgradeLevel >= 10 || player.gold < 300 * (10 - Game.upgradeLevel)) {
                     Game.switchTo(sub, 0, 0);
                     PacketSender.getInstance().sendIntPair(sub, 0);
                     Config.save();
                  } else {
                     Game.switchTo(3, 0, 0);
                     PacketSender.getInstance().sendByteShortOptional(7, 1, 10 - Game.upgradeLevel);
                     ThreadGate.waitDefault();
                  }
               } else {
                  // Potions are used below half HP or mana, but only while the player is alive.
                  if (player.hp < player.maxHp / 2 && player.hp > 0) {
                     player.usePotion(16);
                  }

                  if (player.mana < player.maxMana / 2 && player.hp > 0) {
                     player.usePotion(17);
                  }

                  if (Game.players.size() > 0 && (otherPlayer = (Player)Game.players.elementAt(0)) != null) {
                     SkillSlot skill = AutoPilot.currentAction;
                     // Moves only when the first player in Game.players lies outside the current
                     // skill's horizontal or vertical reach; x is clamped to Config.maxX - 50 when
                     // the target is past the limit.
                     if (MathUtil.absValue(player.posX - otherPlayer.posX) > skill.localLimit || MathUtil.absValue(player.posY - otherPlayer.posY) > skill.localCount) {
                        if (player.command.value == 2) {
                           // An unreachable target under command 2 sends the player to a fixed
                           // point and taps key -1. The break then leaves the whole switch, so no
                           // attack is sent this call.
                           if (!Player.canReach(otherPlayer)) {
                              Player.moveTo(974, 240);
                              BotController.sleepQuietly(500L);
                              GameCanvas.instance.currentScene.pressKey(-1);
                              BotController.sleepQuietly(250L);
                              GameCanvas.instance.currentScene.releaseKey(-1);
                              BotController.sleepQuietly(500L);
                              break;
                           }

                           Player.moveTo(otherPlayer.posX < Config.maxX ? otherPlayer.posX : Config.maxX - 50, otherPlayer.posY);
                        } else {
                           Player.moveTo(otherPlayer.posX < Config.maxX ? otherPlayer.posX : Config.maxX - 50, otherPlayer.posY);
                        }
                     }

                     // The selection lists are shared AutoPilot state and are rebuilt so only this
                     // one target is sent.
                     AutoPilot.selectedItems.removeAllElements();
                     AutoPilot.selectedTargets.removeAllElements();
                     AutoPilot.selectedTargets.addElement(otherPlayer);
                     PacketSender.getInstance().sendCardsData(AutoPilot.selectedItems, AutoPilot.selectedTargets, 1);
                     // Restarts the skill's cooldown clock and flashes it only once the previous
                     // cooldown has elapsed.
                     if (System.currentTimeMillis() - skill.startTime >= skill.cooldownMs) {
                        skill.startTime = System.currentTimeMillis();
                        skill.flashing = true;
                     }
                  }
               }
            }
            break;
         case 14:
            // From level 15, a unit of the mode's kind is used before the command is handled, with
            // a one-second pause after the packet.
            if (player.level >= 15 && (targetUnit = GameLoop.findUnitOfKind(itemIdsB[player.mode.value])) != null) {
               GameLoop.sendChat(unitUseNotice);
               PacketSender.getInstance().sendByteB(targetUnit.speed);
               BotController.sleepQuietly(1000L);
            }

            if (player.command.value == 0) {
               if (Config.currentLevel == 29) {
                  setPending(-1);
                  attackOrPathTo(-1, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(29, -1, -1, -1);
               }
            } else if (player.command.value == 1) {
               if (Config.currentLevel == 29) {
                  // More than one free slot is required. With NPC 212 present the script only
                  // marks it pending and stops; without enough slots the script is cleared.
                  if (GameLoop.countEmptySlots() > 1) {
                     if (BotController.hasNpc(212)) {
                        setPending(212);
                        break;
                     }

                     this.travelToLevel(Config.currentSub);
                  } else {
                     GameLoop.sendChat(fewSlotsNotice);
                     GameLoop.currentState = null;
                  }
               }

               // Runs for every command-1 call that did not break out earlier, including one that
               // has just cleared GameLoop.currentState.
               this.tryAction(29, this.targetLevel, -1, -1);
            } else if (player.command.value == 2) {
               if (Config.currentLevel == 40) {
                  // Unlike the other branches, the attack starts before the pending value is set.
                  attackOrPathTo(15, findTarget(Player.targetX, Player.targetY, Player.targetZ));
                  setPending(213);
               } else {
                  tryAction(40, -1, -1, -1);
               }
            }
            break;
         case 15:
            if (player.command.value == 0) {
               if (Config.currentLevel == 63) {
                  setPending(-1);
                  attackOrPathTo(-1, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(63, -1, -1, -1);
               }
            } else if (Config.currentLevel != level) {
               tryAction(level, -2, -1, -1);
            } else {
               // On reaching the given level, the script switches to sub, blocks until woken and
               // then frees the player if stuck.
               Game.switchTo(sub, 0, 0);
               ThreadGate.waitForWake();
               AutoPilot.escapeBlocked();
            }
            break;
         case 16:
            // Same pre-step as stage 14 but from level 20 and with itemIdsA.
            if (player.level >= 20 && (targetUnit = GameLoop.findUnitOfKind(itemIdsA[player.mode.value])) != null) {
               GameLoop.sendChat(unitUseNotice);
               PacketSender.getInstance().sendByteB(targetUnit.speed);
               BotController.sleepQuietly(1000L);
            }

            if (player.command.value == 0) {
               if (Config.currentLevel == 63) {
                  setPending(-1);
                  attackOrPathTo(-1, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(63, -1, -1, -1);
               }
            } else if (player.command.value == 1) {
               if (Config.currentLevel == 63) {
                  setPending(-1);
                  attackOrPathTo(23, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(63, -1, -1, -1);
               }
            } else if (player.command.value == 2) {
               if (Config.currentLevel == 47) {
                  setPending(-1);
                  attackOrPathTo(24, findTarget(Player.targetX, Player.targetY, Player.targetZ));
               } else {
                  tryAction(47, -1, -1, -1);
               }
            }
            break;
         default:
            break;
         }

      }
   }

   @Override
   public String toString() {
      return titleText;
   }

   @Override
   public boolean isFinished(Player player) {
      // Stages 9 to 16 are handled above, so 17 is the first stage past the script.
      return player.stage >= 17;
   }
}
