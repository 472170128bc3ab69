package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public abstract class BotController {
   public BotController target;
   public long savedEnergy;
   public int savedLevel;
   public int pendingCode;
   public int targetIndex;
   public static Skill currentSkill;
   private int prevPosX;
   private int prevPosY;
   private static SyncVector avoidTargets;
   public static SyncVector nearbyItems;
   public static SyncVector targetCandidates;
   private static SyncVector nearbyObjects;
   public static SyncVector queuedTargets;
   public boolean isActive;
   public boolean paused;
   static long lastSwitchTime;
   private static long lastRouteTime;
   private static long lastPauseTime;
   private long lastAttackTime = 0L;
   public int posX;
   public int posY;
   private boolean waitingForRetreat;
   private byte mode;
   private ByteArrayInputStream inputBuffer;
   private DataInputStream dataInput;
   public long lastTimestamp;
   private long lastMoveTime;
   private long lastSpecialTime;
   public static boolean flagActive;
   private static boolean cooldownActive;
   private static String pendingMessage;
   private static String travelLogPrefix;
   private static String logSeparator;
   private static String commandPrefix;
   private static String moveLogPrefix;
   private static String blockedMessage;

   static {
      initStrings();
      nearbyItems = new SyncVector();
      targetCandidates = new SyncVector();
      nearbyObjects = new SyncVector();
      cooldownActive = false;
      lastPauseTime = 0L;
      queuedTargets = new SyncVector();
      avoidTargets = new SyncVector();
      flagActive = false;
      lastRouteTime = 0L;
      lastSwitchTime = 0L;
      new SyncVector();
   }

   private static void initStrings() {
      pendingMessage = decodeString(new byte[]{});
      travelLogPrefix = decodeString(new byte[]{-76, -89, 74, 25, 0, -26, -128, 101, -34, -56, 32, 84, -52, -13, 49, 5, -117, 105, 98, -36, 1});
      logSeparator = decodeString(new byte[]{});
      commandPrefix = decodeString(new byte[]{});
      moveLogPrefix = decodeString(new byte[]{-76, -89, 74, 25, 0, -26, -128, 101, -34, -56, 33, 84, -52, -13, 49, 5, -117, 105, 98, 75, 2});
      blockedMessage = decodeString(new byte[]{});
   }

   private static String decodeString(byte[] data) {
      int length = data.length - 2;
      byte[] key = {};
      if (key.length == 0) return "";
      byte[] decoded = new byte[length];

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
      }

      // The last two bytes hold a checksum of the decoded text
      int hash = 0;
      for(int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
      }

      if(hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
         return "";
      }

      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   protected abstract void tick();

   protected void onStart() {
   }

   public void resetState() {
      this.pendingCode = -1;
      this.targetIndex = -1;
      this.target = null;
      currentSkill = Player.getSelf().skill;
      Skill skill = Player.getSelf().skill;
      AutoPlayer.slotIndex = -1;
      AutoPlayer.heldIndex = 0;
      this.savedLevel = Player.getSelf().level;
      this.savedEnergy = Player.getSelf().energyMax;
      this.lastTimestamp = System.currentTimeMillis();
      flagActive = false;
      this.isActive = false;
      boolean buffsLoaded = Player.getSelf().buffsLoaded;
      this.onStart();
   }

   public static void removeFromQueue(Action action) {
      queuedTargets.removeElement(action);
   }

   public static void clearQueue() {
      queuedTargets.removeAllElements();
   }

   protected void moveTo(int index) {
      if(Config.levelId != index) {
         int item;
         if((item = AutoPlayer.findItemSlot(37)) == -1) {
            item = AutoPlayer.findItemSlot(35);
         }

         long wait;
         if(item != -1) {
            wait = 2000L;
         } else {
            wait = 3000L;
         }

         if(System.currentTimeMillis() - lastSwitchTime <= wait) {
            Delay.sleep(100L);
            return;
         }

         Player npc;
         if((npc = World.findPlayer(13)) != null && npc.kind != 15) {
            if(item == -1 && (Math.abs(npc.worldX - Player.getSelf().worldX) > 22 || Math.abs(npc.worldY - Player.getSelf().worldY) > 22)) {
               Player.walkTo(npc.worldX, npc.worldY);
               Delay.sleep(100L);
            }
         } else {
            if(Config.mapId != 99 && Config.mapId != 103 && Config.mapId != 134 && Config.mapId != 135 && Config.mapId != 136 && Config.mapId != 137) {
               return;
            }

            if(item < 0) {
               return;
            }
         }

         if(item == -1) {
            item = -1;
         }

         ServerActions.getInstance().sendByteJ(index, item);
         Config.pauseFor(3000L);

         int retries = 0;
         while(Config.levelId != index && retries < 5) {
            ++retries;
            if(GameScreen.threadTick > 0) {
               int seconds = GameScreen.threadTick;
               GameScreen.threadTick = 0;
               Delay.sleep(seconds * 1000L);
            } else {
               Delay.sleep(3000L);
            }

            System.out.println(new StringBuilder(travelLogPrefix).append(retries).append(logSeparator).append(index).toString());
            ServerActions.getInstance().sendByteJ(index, item);
            Config.pauseFor(3000L);
         }

         lastSwitchTime = System.currentTimeMillis();
      }
   }

   protected final void moveToTarget(int index) {
      if(!this.isActive || AutoPlayer.leaderName == null || Player.getSelf().name.equals(AutoPlayer.leaderName)) {
         int item;
         if((item = AutoPlayer.findItemSlot(37)) == -1) {
            item = AutoPlayer.findItemSlot(35);
         }

         long wait;
         if(item != -1) {
            wait = 2000L;
         } else {
            wait = 3000L;
         }

         if(System.currentTimeMillis() - lastRouteTime <= wait) {
            this.targetIndex = Config.levelId;
            Delay.sleep(100L);
            return;
         }

         World world = World.getInstance();
         Player npc;
         if((npc = World.findPlayer(13)) != null && npc.kind != 15) {
            if(item == -1 && (Math.abs(npc.worldX - Player.getSelf().worldX) > 22 || Math.abs(npc.worldY - Player.getSelf().worldY) > 22)) {
               Player.walkTo(npc.worldX, npc.worldY);
               Delay.sleep(100L);
            }
         } else if(Config.mapId != 99 && Config.mapId != 103 && Config.mapId != 134 && Config.mapId != 135 && Config.mapId != 136 && Config.mapId != 137) {
            this.targetIndex = Config.levelId;
            return;
         }

         if(item != -1) {
            World.getInstance().requestRoutes();
         } else {
            item = -1;
            ServerActions.getInstance().openZoneList();
         }

         for(int attempt = 0; attempt < 50; ++attempt) {
            Delay.sleep(100L);
            if(World.getInstance().routeNodes != null) {
               break;
            }
         }

         if(World.getInstance().routeNodes == null) {
            this.targetIndex = Config.levelId;
            return;
         }

         int next = -1;
         if(index < 0) {
            index = world.routeNodes.length - 1;
         } else if(index >= world.routeNodes.length) {
            index = 0;
         }

         if(this instanceof RangedBot) {
            next = (index / 5 + 1) * 5 % world.routeNodes.length;
         } else {
            // Pick the least loaded route node other than the current one
            int lowest = -1;
            for(int node = (index + 1) % world.routeNodes.length; node != index; node = (node + 1) % world.routeNodes.length) {
               if(lowest == -1 || world.routeNodes[node] < lowest) {
                  next = node;
                  lowest = world.routeNodes[node];
               }
            }
         }

         ServerActions.getInstance().sendByteJ(next, item);
         Config.pauseFor(3000L);
         this.targetIndex = next;
         if(this.isLeaderInGroup()) {
            ServerActions.getInstance().sendChat(commandPrefix.concat(String.valueOf(next)));
         }

         int retries = 0;
         while(Config.levelId != next && retries < 5) {
            ++retries;
            if(GameScreen.threadTick > 0) {
               int seconds = GameScreen.threadTick;
               GameScreen.threadTick = 0;
               Delay.sleep(seconds * 1000L);
            } else {
               Delay.sleep(3000L);
            }

            System.out.println(new StringBuilder(moveLogPrefix).append(retries).append(logSeparator).append(next).toString());
            ServerActions.getInstance().sendByteJ(next, item);
            Config.pauseFor(3000L);
         }

         lastRouteTime = System.currentTimeMillis();
      }
   }

   public void handleAction(int mapId, int levelId, int x, int y) {
      if(mapId >= 139 && mapId <= 148 || Config.mapId < 139 || Config.mapId > 148) {
         if(Config.mapId != mapId) {
            if(!Config.goToMap(mapId)) {
               if(Config.isFreeMap(mapId)) {
                  Delay.sleep(100L);
               }

               return;
            }

            Delay.sleep(100L);
            return;
         }

         if(Config.levelId != levelId) {
            if(levelId == -1) {
               if(AutoPlayer.holdMode) {
                  int[] heldIds = AutoPlayer.heldIds;
                  AutoPlayer.heldIndex = 0;
                  this.targetIndex = heldIds[0];
                  this.moveTo(this.targetIndex);
                  return;
               }

               this.moveToTarget(levelId);
               return;
            }

            if(levelId >= 0) {
               this.moveTo(levelId);
               return;
            }
         } else if(x > 0 && y > 0) {
            if(this instanceof MeleeBot) {
               Player.walkTo(x, y);
               return;
            }

            this.moveToAction(findItemAt(x, y));
         }

         return;
      }

      leaveArea();
   }

   public void collectItems(int itemId) {
      Player self = Player.getSelf();
      if(!isStunned()) {
         nearbyObjects.removeAllElements();
         int flags = this.buildFlags(Player.tier0, Player.tier1, Player.tier2);

         for(int i = 0; i < World.candidates.size(); ++i) {
            Motion candidate;
            if(!(candidate = (Motion)World.candidates.elementAt(i)).paused && (self.stance.mode == 1 && candidate.template.itemId == 218 || (AutoPlayer.shouldPickUp(candidate.template) || candidate.template.itemId == itemId) && (AutoPlayer.freeSlots() > 2 || candidate.template.kindCode == 19 || candidate.template.stackable && AutoPlayer.hasItemOfType(candidate.template.itemId))) && !this.isBlocked(flags, candidate.targetX, candidate.targetY) && !this.isNearBlocked(candidate.targetX, candidate.targetY) && (AutoPlayer.searchRange < 0 || MathUtil.distance(self.worldX, self.worldY, candidate.targetX, candidate.targetY) < AutoPlayer.searchRange)) {
               nearbyObjects.addElement(candidate);
            }
         }

         if(nearbyObjects.size() > 0) {
            int startX = self.worldX;
            int startY = self.worldY;
            Action savedAction = self.currentAction;
            int index = 0;

            candidates:
            while(index < nearbyObjects.size()) {
               Motion candidate;
               Player.walkTo((candidate = (Motion)nearbyObjects.elementAt(index)).targetX, Config.tileYOf(candidate.targetX, candidate.targetY));
               self.currentCandidate = candidate;
               int tries = 0;

               while(true) {
                  if(tries < 4 && candidate.direction != 2 && !candidate.paused) {
                     ServerActions.getInstance().sendShortM(candidate.templateId);
                     if(!Input.waitAttackTurn()) {
                        if(!this.isNearBlocked(self.worldX, self.worldY) && self.hp > 0) {
                           ++tries;
                           continue;
                        }
                        break candidates;
                     }
                  }

                  candidate.paused = true;
                  candidate.elapsed = System.currentTimeMillis();
                  ++index;
                  continue candidates;
               }
            }

            Player.walkTo(startX, startY);
            self.currentAction = savedAction;
         }
      }
   }

   private static boolean isValidTarget(Action action, int itemCode) {
      if(action.itemCode == 202 && action.state == 8 || action.itemCode == 225) {
         return false;
      } else if(itemCode >= 0 && action.itemCode != itemCode) {
         return false;
      } else {
         return true;
      }
   }

   private static boolean isNearEachOther(Player first, Player second) {
      if(Math.abs(first.worldX - second.worldX) <= 50 && Math.abs(first.worldY - second.worldY) <= 50) {
         return true;
      }

      return false;
   }

   private static Player findMarkedTarget() {
      Player self = Player.getSelf();
      Player found = null;

      for(int i = 0; i < World.players.size(); ++i) {
         Player other;
         if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name) && ItemListEditor.containsItem(other.name)) {
            found = other;
         }
      }

      self.targetPlayer = found;
      return found;
   }

   private static Player findAnyTarget() {
      Player self = Player.getSelf();
      Player found = null;

      for(int i = 0; i < World.players.size(); ++i) {
         Player other;
         if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name)) {
            if(Config.hasTeam()) {
               if(isHostile(self, other)) {
                  found = other;
               }
            } else {
               found = other;
            }
         }
      }

      self.targetPlayer = found;
      return found;
   }

   private static Player findNextTarget() {
      Player self = Player.getSelf();

      for(int i = 0; i < World.players.size(); ++i) {
         Player other;
         if((other = (Player)World.players.elementAt(i)) != null && !isUntargetable(other) && other != Player.getSelf()) {
            if(Config.hasTeam()) {
               if(!other.isProtected() && !SavedItemsEditor.containsItem(other.name) && (self.team == 4 && other.team == 5 || self.team == 5 && other.team == 4)) {
                  if(!hasMatchingPlayer()) {
                     Player.getSelf().targetPlayer = other;
                     return other;
                  }

                  if(ItemListEditor.containsItem(other.name)) {
                     Player.getSelf().targetPlayer = other;
                     return other;
                  }
               }
            } else if(!AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name)) {
               if(SettingsForm3.secondGroupIndex == 2) {
                  if(other.team == 3 || Player.getSelf().id == other.alliedId || other.team == 1) {
                     if(SettingsForm3.thirdGroupIndex == 1) {
                        if(SettingsForm3.fourthGroupIndex == 1) {
                           if(ItemListEditor.containsItem(other.name) && isNear(other)) {
                              Player.getSelf().targetPlayer = other;
                              return other;
                           }
                        } else if(ItemListEditor.containsItem(other.name)) {
                           Player.getSelf().targetPlayer = other;
                           return other;
                        }
                     } else {
                        if(SettingsForm3.fourthGroupIndex != 1) {
                           Player.getSelf().targetPlayer = other;
                           return other;
                        }

                        if(isNear(other)) {
                           Player.getSelf().targetPlayer = other;
                           return other;
                        }
                     }
                  }
               } else if(SettingsForm3.thirdGroupIndex == 1) {
                  if(SettingsForm3.fourthGroupIndex == 1) {
                     if(ItemListEditor.containsItem(other.name) && isNear(other)) {
                        Player.getSelf().targetPlayer = other;
                        return other;
                     }
                  } else if(ItemListEditor.containsItem(other.name)) {
                     Player.getSelf().targetPlayer = other;
                     return other;
                  }
               } else {
                  if(SettingsForm3.fourthGroupIndex != 1) {
                     Player.getSelf().targetPlayer = other;
                     return other;
                  }

                  if(isNear(other)) {
                     Player.getSelf().targetPlayer = other;
                     return other;
                  }
               }
            }
         }
      }

      return null;
   }

   protected final void moveToAction(Action action) {
      if(action != null) {
         int x = action.screenX;
         int y = action.screenY;
         Player self = Player.getSelf();
         // Map-specific position corrections
         if(Config.mapId == 35) {
            if(action.screenX == 1428 && action.screenY == 528) {
               x = 1452;
               y = 552;
            } else if(action.screenX == 1284 && action.screenY == 528) {
               x = 1308;
               y = 552;
            } else if(action.screenX == 1836 && action.screenY == 648) {
               x = 1812;
               y = 672;
            }
         } else if(Config.mapId == 37) {
            if((action.screenX == 876 || action.screenX == 900) && action.screenY == 408) {
               x = 900;
               y = 432;
            } else if((action.screenX == 828 || action.screenX == 852) && action.screenY == 360) {
               x = 852;
               y = 384;
            } else if((action.screenX == 924 || action.screenX == 876) && action.screenY == 624) {
               x = 924;
               y = 648;
            } else if(action.screenX == 732 && action.screenY == 600 || action.screenX == 756 && action.screenY == 576) {
               x = 756;
               y = 600;
            }
         }

         if(Player.moveTo(x, Config.tileYOf(x, y))) {
            this.prevPosX = this.posX;
            this.prevPosY = this.posY;
            this.posX = self.worldX;
            this.posY = self.worldY;
            self.currentAction = action;
            Delay.sleep(100L);
            return;
         }

         self.currentAction = null;
      }
   }

   public static void tryPickUp(Action action) {
      SyncVector list = new SyncVector();
      if(action != null && Player.walkTo(action.targetX, action.targetY)) {
         Player.getSelf().currentAction = action;
         list.addElement(Player.getSelf().currentAction);
         Skill skill = Player.getSelf().skill;
         if(System.currentTimeMillis() - skill.startTime >= skill.duration) {
            skill.startTime = System.currentTimeMillis();
            ServerActions.getInstance().sendListsByMode(list, new SyncVector(), 1);
            skill.flashing = true;
            Player self = Player.getSelf();
            self.mana -= skill.rows;
            if(self.mana < 0) {
               self.mana = 0;
            }

            if(!AutoPlayer.noAutoUse) {
               self.castSkill(World.skillSlots[skill.levelData.code], 0);
            }
         }
      }
   }

   protected final void updateTarget() {
      Player self;
      if((self = Player.getSelf()).energy >= SettingsForm3.numericValue && SettingsForm3.secondFlag && System.currentTimeMillis() - this.lastSpecialTime >= 1500L && AutoPlayer.findItem(257) != null) {
         this.lastSpecialTime = System.currentTimeMillis();
         ServerActions.getInstance().sendByteB(AutoPlayer.findItem(257).progress);
      }

      if(!isStunned() && !isBusyWithEffect()) {
         Player target = self.targetPlayer;
         targetCandidates.removeAllElements();
         nearbyItems.removeAllElements();
         if(target == null) {
            if(Player.getSelf().team == 3 && SettingsForm3.secondGroupIndex != 3) {
               ServerActions.getInstance().setPkMode(0);
            }

            Player next;
            if((next = findNextTarget()) == null && SettingsForm3.firstGroupIndex == 0) {
               this.selectTarget(-1, this.buildFlags(Player.tier0, Player.tier1, Player.tier2));
               return;
            }

            Delay.attachPlayer(next);
            if(SettingsForm3.fourthGroupIndex == 0) {
               moveToward(next, 10L);
            }

            return;
         }

         if(SettingsForm3.fourthGroupIndex == 1 && !isNear(target)) {
            self.targetPlayer = null;
            return;
         }

         if(SavedItemsEditor.containsItem(target.name)) {
            self.targetPlayer = null;
            return;
         }

         if(SettingsForm3.thirdGroupIndex == 1 && !ItemListEditor.containsItem(target.name)) {
            self.targetPlayer = null;
            return;
         }

         if(System.currentTimeMillis() - this.lastMoveTime >= AutoPlayer.moveInterval && SettingsForm3.fourthGroupIndex == 0) {
            moveToward(target, AutoPlayer.moveDelay);
            this.lastMoveTime = System.currentTimeMillis();
         }

         Skill skill;
         if(Player.altMode) {
            skill = currentSkill;
         } else {
            skill = Player.getSelf().skill;
         }

         if(skill != null) {
            if(skill.isCharging()) {
               if(AutoPlayer.hasItemOfType(545) && Player.trackSpecial && Player.getSelf().pendingCast == null) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Skill other;
                     if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code >= 67 && other.levelData.code <= 72 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                        skill = other;
                        Delay.sleep(500L);
                     }
                  }
               }

               if(Player.altMode) {
                  if(self.stance.mode == 3) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code == 24 && System.currentTimeMillis() - other.startTime >= other.duration) {
                           targetCandidates.removeAllElements();
                           targetCandidates.addElement(target);
                           skill = other;
                           ServerActions.getInstance().sendShortC(other.levelData.code);
                           ServerActions.getInstance().sendListsByMode(new SyncVector(), targetCandidates, 2);
                           other.startTime = System.currentTimeMillis();
                           other.flashing = true;
                           if(!AutoPlayer.noAutoUse) {
                              self.castSkill(World.skillSlots[other.levelData.code], 0);
                           }
                        }
                     }
                  }

                  if(self.stance.mode == 6) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.kind == 2 && (other.levelData.code < 67 || other.levelData.code > 72) && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 4) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.kind == 2 && other.levelData.kind != 31 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 3) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code == 25 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 2) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && (other.levelData.code == 13 || other.levelData.code == 16 || other.levelData.code == 15) && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 1) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && (other.levelData.code == 7 || other.levelData.code == 6) && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 5) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && (other.levelData.code == 42 || other.levelData.code == 43) && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }
               } else {
                  if(self.stance.mode == 2) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code == 16 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 6) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && (other.levelData.code == 51 || other.levelData.code == 52) && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }
               }
            }

            int rangeX = skill.height;
            int rangeY = skill.width;
            if(skill.levelData.kind == 2) {
               ServerActions.getInstance().sendShortC(skill.levelData.code);
               ServerActions.getInstance().sendCurrentPlayer();
               skill.startTime = System.currentTimeMillis();
               skill.flashing = true;
               if(!AutoPlayer.noAutoUse) {
                  self.castSkill(World.skillSlots[skill.levelData.code], 0);
               }

               Delay.sleep(500L);
               return;
            }

            pkSetup: {
               if(!Config.hasTeam()) {
                  enablePk: {
                     switch(SettingsForm3.secondGroupIndex) {
                     case 0:
                        if(Player.getSelf().alliedId == target.id && Player.getSelf().id == target.alliedId) {
                           break;
                        }

                        ServerActions.getInstance().requestFight(target.id);
                        break pkSetup;
                     case 1:
                        break;
                     case 3:
                        break enablePk;
                     default:
                        break pkSetup;
                     }

                     if(Player.getSelf().team != 3 || target.team != 3) {
                        ServerActions.getInstance().setPkMode(3);
                        break pkSetup;
                     }
                  }

                  if(Player.getSelf().team != 3) {
                     ServerActions.getInstance().setPkMode(3);
                  }
               }
            }

            targetCandidates.removeAllElements();
            targetCandidates.addElement(target);
            if(SettingsForm3.thirdGroupIndex == 1) {
               if(SettingsForm3.fourthGroupIndex != 1) {
                  for(int i = 0; i < World.players.size() && targetCandidates.size() < skill.columns; ++i) {
                     Player other;
                     if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && !other.equals(target) && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1 || self.alliedId >= 0 && self.alliedId == other.id || self.alliedId2 >= 0 && self.alliedId2 == other.id) && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name) && ItemListEditor.containsItem(other.name)) {
                        targetCandidates.addElement(other);
                     }
                  }
               } else {
                  for(int i = 0; i < World.players.size() && targetCandidates.size() < skill.columns; ++i) {
                     Player other;
                     if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && !other.equals(self) && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1 || self.alliedId >= 0 && self.alliedId == other.id || self.alliedId2 >= 0 && self.alliedId2 == other.id) && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name) && isNear(other) && ItemListEditor.containsItem(other.name)) {
                        targetCandidates.addElement(other);
                     }
                  }

                  for(int i = 0; i < World.players.size() && targetCandidates.size() < skill.columns; ++i) {
                     Player other;
                     if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && !other.equals(target) && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name) && isNearEachOther(other, target)) {
                        targetCandidates.addElement(other);
                     }
                  }
               }
            } else if(SettingsForm3.fourthGroupIndex != 1) {
               for(int i = 0; i < World.players.size() && targetCandidates.size() < skill.columns; ++i) {
                  Player other;
                  if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && !other.equals(target) && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1 || self.alliedId >= 0 && self.alliedId == other.id || self.alliedId2 >= 0 && self.alliedId2 == other.id) && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name) && target.worldX - rangeX <= other.worldX && other.worldX <= target.worldX + rangeX && target.worldY - rangeY <= other.worldY && other.worldY <= target.worldY + rangeY) {
                     targetCandidates.addElement(other);
                  }
               }

               for(int i = 0; i < World.players.size() && targetCandidates.size() < skill.columns; ++i) {
                  Player other;
                  if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && !other.equals(target) && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name) && isNearEachOther(other, target)) {
                     targetCandidates.addElement(other);
                  }
               }
            } else {
               for(int i = 0; i < World.players.size() && targetCandidates.size() < skill.columns; ++i) {
                  Player other;
                  if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && !other.equals(self) && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1 || self.alliedId >= 0 && self.alliedId == other.id || self.alliedId2 >= 0 && self.alliedId2 == other.id) && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name) && isNear(other)) {
                     targetCandidates.addElement(other);
                  }
               }

               for(int i = 0; i < World.players.size() && targetCandidates.size() < skill.columns; ++i) {
                  Player other;
                  if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && !other.equals(target) && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name) && isNearEachOther(other, target)) {
                     targetCandidates.addElement(other);
                  }
               }
            }

            if(targetCandidates.size() > 0 && System.currentTimeMillis() - skill.startTime >= skill.duration) {
               ServerActions.getInstance().sendShortC(skill.levelData.code);
               ServerActions.getInstance().sendListsByMode(new SyncVector(), targetCandidates, 2);
               skill.startTime = System.currentTimeMillis();
               skill.flashing = true;
               if(!AutoPlayer.noAutoUse) {
                  self.castSkill(World.skillSlots[skill.levelData.code], 0);
               }
            }
         }
      }
   }

   protected static boolean isBusyWithEffect() {
      Player self;
      if((self = Player.getSelf()).buffsLoaded) {
         for(int i = 0; i < self.buffs.size(); ++i) {
            Buff buff;
            if((buff = (Buff)self.buffs.elementAt(i)) != null && buff.kind.group == 10 && buff.kind.subtype == 14) {
               return true;
            }
         }
      }

      return false;
   }

   private static boolean matchesFlags(int priority, int flags) {
      if(flags < 0 || priority == 0 && (flags & 1) > 0 || priority == 1 && (flags & 2) > 0 || priority == 2 && (flags & 4) > 0 || priority == 3 && (flags & 8) > 0) {
         return true;
      }

      return false;
   }

   protected void fightPlayers(int mode) {
      Player self = Player.getSelf();
      if(!isStunned() && !isBusyWithEffect()) {
         Player target;
         if((target = self.targetPlayer) == null && this.waitingForRetreat) {
            this.waitingForRetreat = false;
            ServerActions.getInstance().setPkMode(0);
         }

         if(self.targetPlayer == null) {
            if(mode == 1) {
               findAnyTarget();
            } else if(mode == 0) {
               findNearestHostile(self);
            } else if(mode == 2 || mode == 3) {
               findMarkedTarget();
            }

            if(mode == 3 && self.targetPlayer == null) {
               this.selectTarget(-1, this.buildFlags(Player.tier0, Player.tier1, Player.tier2));
               return;
            }
         } else if(currentSkill != null) {
            setTarget(target);
            Skill skill;
            if(mode == 1) {
               skill = Player.getSelf().skill;
            } else {
               skill = currentSkill;
            }

            if(currentSkill.isCharging() && mode != 1) {
               if(self.stance.mode == 3) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Skill other;
                     if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code == 25 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                        skill = other;
                        Delay.sleep(500L);
                     }

                     Skill instant;
                     if((instant = (Skill)self.skills.elementAt(i)) != null && instant.levelData.code == 24 && System.currentTimeMillis() - instant.startTime >= instant.duration) {
                        targetCandidates.removeAllElements();
                        targetCandidates.addElement(target);
                        skill = instant;
                        ServerActions.getInstance().sendShortC(instant.levelData.code);
                        ServerActions.getInstance().sendListsByMode(new SyncVector(), targetCandidates, 2);
                        instant.startTime = System.currentTimeMillis();
                        instant.flashing = true;
                        if(!AutoPlayer.noAutoUse) {
                           self.castSkill(World.skillSlots[instant.levelData.code], 0);
                        }
                     }
                  }
               }

               if(self.stance.mode == 1) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Skill other;
                     if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code == 7 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                        skill = other;
                        Delay.sleep(500L);
                     }
                  }
               }

               if(self.stance.mode == 2) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Skill other;
                     if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code == 16 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                        skill = other;
                        Delay.sleep(500L);
                     }
                  }
               }

               if(self.stance.mode == 4) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Skill other;
                     if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code == 34 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                        skill = other;
                        Delay.sleep(500L);
                     }
                  }
               }

               if(self.stance.mode == 5) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Skill other;
                     if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code == 43 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                        skill = other;
                        Delay.sleep(500L);
                     }
                  }
               }

               if(self.stance.mode == 6) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Skill other;
                     if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.kind == 2 && (other.levelData.code < 67 || other.levelData.code > 72) && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                        skill = other;
                        Delay.sleep(500L);
                     }
                  }
               }
            }

            if(skill.levelData.kind == 2) {
               if(System.currentTimeMillis() - skill.startTime >= skill.duration) {
                  ServerActions.getInstance().sendShortC(skill.levelData.code);
                  ServerActions.getInstance().sendCurrentPlayer();
                  skill.startTime = System.currentTimeMillis();
                  skill.flashing = true;
                  Delay.sleep(100L);
                  return;
               }
            } else {
               if((skill.levelData.kind == 1 || skill.levelData.kind == 3) && (Math.abs(self.worldX - target.worldX) > skill.height || Math.abs(self.worldY - target.worldY) > skill.width)) {
                  if(mode != 1 && mode != 2 && mode != 3 && mode != -1) {
                     return;
                  }

                  if(System.currentTimeMillis() - this.lastMoveTime >= 300L) {
                     moveToward(target, 25L);
                     this.lastMoveTime = System.currentTimeMillis();
                     return;
                  }
               }

               useTonic();
               if(ItemListEditor.containsItem(target.name) && (mode == 2 || mode == 3)) {
                  if(!AutoPlayer.duelMode) {
                     if(self.team != 3 && target.team != 3) {
                        ServerActions.getInstance().setPkMode(3);
                        this.waitingForRetreat = true;
                     }
                  } else if(Player.getSelf().alliedId != target.id || Player.getSelf().id != target.alliedId) {
                     ServerActions.getInstance().requestFight(target.id);
                  }
               }

               int rangeX = skill.height;
               int rangeY = skill.width;
               targetCandidates.removeAllElements();
               nearbyItems.removeAllElements();
               targetCandidates.addElement(target);

               for(int i = 0; i < World.players.size() && nearbyItems.size() + targetCandidates.size() < skill.columns; ++i) {
                  Player other;
                  if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && !other.equals(target) && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1 || self.alliedId >= 0 && self.alliedId == other.id || self.alliedId2 >= 0 && self.alliedId2 == other.id || other.alliedId == self.id) && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name) && target.worldX - rangeX <= other.worldX && other.worldX <= target.worldX + rangeX && target.worldY - rangeY <= other.worldY && other.worldY <= target.worldY + rangeY) {
                     targetCandidates.addElement(other);
                  }
               }

               for(int i = 0; i < World.actions.size() && nearbyItems.size() + targetCandidates.size() < skill.columns; ++i) {
                  Action action;
                  if((action = (Action)World.actions.elementAt(i)).state != 0 && action.state != 1 && target.worldX - 100 <= action.screenX && action.screenX <= target.worldX + 100 && target.worldY - 50 <= action.screenY && action.screenY <= target.worldY + 50 && matchesFlags(action.priority, 8)) {
                     nearbyItems.addElement(action);
                  }
               }

               ServerActions.getInstance().sendShortC(skill.levelData.code);
               ServerActions.getInstance().sendListsByMode(nearbyItems, targetCandidates, 2);
            }

            if(System.currentTimeMillis() - skill.startTime >= skill.duration) {
               skill.startTime = System.currentTimeMillis();
               skill.flashing = true;
            }
         }
      }
   }

   private static boolean isHostile(Player self, Player other) {
      if(other.kind != 14 && other.kind != 5 && other.kind != 15 && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1 || other.team == 5 && self.team == 4 || other.team == 4 && self.team == 5 || self.alliedId >= 0 && self.alliedId == other.id || self.alliedId2 >= 0 && self.alliedId2 == other.id || other.alliedId >= 0 && other.alliedId == self.id)) {
         return true;
      }

      return false;
   }

   protected final void selectTarget(int itemCode, int flags) {
      Player self = Player.getSelf();
      if(!isStunned()) {
         Player leader = this.isActive && World.partyMembers.size() > 0 ? ((MapOwner)World.partyMembers.firstElement()).owner : null;
         boolean canRoute = !this.isActive || AutoPlayer.leaderName == null || self.name.equals(AutoPlayer.leaderName) && Input.allNamesPresent();
         Action action = self.currentAction;
         if(AutoPlayer.groupMode && AutoPlayer.slotTypes[Config.mapId].size() > 0 && AutoPlayer.slotIndex < 0) {
            this.selectTarget(flags, canRoute);
            return;
         }

         boolean blocked = false;
         if(this.isBlocked(flags, self.worldX, self.worldY) || this.isNearBlocked(self.worldX, self.worldY) || action != null && this.isBlocked(flags, action.targetX, action.targetY)) {
            AutoPlayer.showMessage(blockedMessage);
            if(Player.followLeader && canRoute) {
               this.advanceRoute();
               return;
            }

            blocked = true;
            action = null;
         }

         if(action == null || action.state == 0 || action.count <= 0 || OptionsForm.shouldAlert(action) || !isValidTarget(action, itemCode) || !matchesFlags(action.priority, flags) || System.currentTimeMillis() - this.lastAttackTime > 5000L) {
            action = this.pickTarget(self, itemCode, flags, leader, canRoute);
         }

         if(action == null && blocked && this.prevPosX > 0 && this.prevPosY > 0) {
            Player.walkTo(this.prevPosX, this.prevPosY);
         }

         // Revive a fallen party member first
         if(Player.partyVisible && World.partyMembers.size() > 0 && self.stance.mode == 6 && self.hp > 0) {
            for(int i = 0; i < self.skillBar.size(); ++i) {
               Skill skill;
               if((skill = (Skill)self.skillBar.elementAt(i)) != null && skill.levelData.kind == 4) {
                  if(!skill.isCharging()) {
                     for(int j = 0; j < World.partyMembers.size(); ++j) {
                        MapOwner member;
                        if((member = (MapOwner)World.partyMembers.elementAt(j)).mapId != self.id && member.owner != null && member.owner.hp <= 0) {
                           Player owner = member.owner;
                           if(Math.abs(self.worldX - owner.worldX) > 50 || Math.abs(self.worldY - owner.worldY) > 50) {
                              Player.walkTo(owner.worldX, owner.worldY);
                           }

                           Delay.sleep(500L);
                           ServerActions.getInstance().revive(member.mapId);
                           skill.startTime = System.currentTimeMillis();
                           skill.flashing = true;
                           self.castSkill(World.skillSlots[skill.levelData.code], 0);
                           Delay.sleep(1000L);
                           return;
                        }
                     }
                  }
                  break;
               }
            }
         }

         if(Player.autoLoot && !this.paused && (action == null || action.priority == 0 && (flags & 6) != 0)) {
            boolean wantPriorityOne = (flags & 2) != 0;
            boolean wantPriorityTwo = (flags & 4) != 0;

            for(int i = 0; i < queuedTargets.size(); ++i) {
               Action queued;
               if((queued = (Action)queuedTargets.elementAt(i)).count > 0 && queued.state != 0 && queued.state != 1 && !this.isBlocked(flags, queued.targetX, queued.targetY) && !this.isNearBlocked(queued.targetX, queued.targetY) && isValidTarget(queued, itemCode) && (wantPriorityOne && queued.priority == 1 || wantPriorityTwo && queued.priority == 2) && !OptionsForm.shouldAlert(queued)) {
                  action = queued;
                  this.moveToAction(queued);
                  break;
               }
            }
         }

         if(currentSkill != null) {
            Skill skill;
            if((skill = currentSkill).isCharging()) {
               if(AutoPlayer.hasItemOfType(545) && Player.trackSpecial) {
                  for(int i = 0; i < self.skills.size(); ++i) {
                     Skill other;
                     if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code >= 67 && other.levelData.code <= 72 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                        skill = other;
                        break;
                     }
                  }
               }

               if(Player.altMode) {
                  if(self.stance.mode == 6) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.kind == 2 && (other.levelData.code < 67 || other.levelData.code > 72) && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 4) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.kind == 2 && other.levelData.kind != 31 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 3) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && other.levelData.code == 25 && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 2) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && (other.levelData.code == 13 || other.levelData.code == 16 || other.levelData.code == 15) && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 1) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && (other.levelData.code == 7 || other.levelData.code == 6) && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }

                  if(self.stance.mode == 5) {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill other;
                        if((other = (Skill)self.skills.elementAt(i)) != null && (other.levelData.code == 42 || other.levelData.code == 43) && System.currentTimeMillis() - other.startTime >= other.duration - 300L) {
                           skill = other;
                           Delay.sleep(500L);
                        }
                     }
                  }
               }
            }

            if(System.currentTimeMillis() - skill.startTime >= skill.duration) {
               if(skill.levelData.kind == 2) {
                  ServerActions.getInstance().sendShortC(skill.levelData.code);
                  ServerActions.getInstance().sendCurrentPlayer();
                  skill.startTime = System.currentTimeMillis();
                  skill.flashing = true;
                  Delay.sleep(100L);
                  return;
               }

               if(action != null && action.count > 0 && (itemCode == -1 || action.itemCode == itemCode) && matchesFlags(action.priority, flags)) {
                  if(skill.levelData.kind != 1 && skill.levelData.kind != 3 || MathUtil.abs(self.worldX - action.screenX) <= skill.height + 30 && MathUtil.abs(self.worldY - action.screenY) <= skill.width + 30) {
                     int rangeX = skill.height;
                     int rangeY = skill.width;
                     nearbyItems.removeAllElements();
                     targetCandidates.removeAllElements();
                     nearbyItems.addElement(action);

                     for(int i = 0; i < World.actions.size() && nearbyItems.size() + targetCandidates.size() < skill.columns; ++i) {
                        Action other;
                        if((other = (Action)World.actions.elementAt(i)).state != 0 && other.state != 1 && !other.equals(action) && action.screenX - 100 <= other.screenX && other.screenX <= action.screenX + 100 && action.screenY - 50 <= other.screenY && other.screenY <= action.screenY + 50 && matchesFlags(other.priority, flags) && (itemCode == -1 || other.itemCode == itemCode)) {
                           nearbyItems.addElement(other);
                        }
                     }

                     for(int i = 0; i < World.players.size() && nearbyItems.size() + targetCandidates.size() < skill.columns; ++i) {
                        Player other;
                        if((other = (Player)World.players.elementAt(i)).hp > 0 && other.kind != 14 && other.kind != 5 && other.kind != 15 && (other.team == 3 || self.team == 3 || other.team == 1 && self.team == 1 || self.alliedId >= 0 && self.alliedId == other.id || self.alliedId2 >= 0 && self.alliedId2 == other.id || other.alliedId == self.id) && !AutoPlayer.isPartyMember(other.name) && action.targetX - rangeX <= other.worldX && other.worldX <= action.targetX + rangeX && action.targetY - rangeY <= other.worldY && other.worldY <= action.targetY + rangeY) {
                           targetCandidates.addElement(other);
                        }
                     }

                     ServerActions.getInstance().sendShortC(skill.levelData.code);
                     ServerActions.getInstance().sendListsByMode(nearbyItems, new SyncVector(), 1);
                     skill.startTime = System.currentTimeMillis();
                     skill.flashing = true;
                     if(!AutoPlayer.noAutoUse) {
                        self.castSkill(World.skillSlots[skill.levelData.code], 0);
                     }

                     this.lastAttackTime = System.currentTimeMillis();
                     return;
                  }

                  self.currentAction = null;
                  return;
               }
            }
         }
      }
   }

   public static boolean isLeaderInGroupStatic() {
      if(World.partyMembers.size() > 0 && ((MapOwner)World.partyMembers.firstElement()).mapId == Player.getSelf().id) {
         return true;
      }

      return false;
   }

   private static Player findNearestHostile(Player center) {
      int x = center.worldX;
      int y = center.worldY;
      Player best = null;
      Player self = Player.getSelf();
      int minX = x - self.halfWidth() - 10;
      int maxX = x + self.halfWidth() + 10;
      int minY = y - self.halfHeight() - (self.stance.mode != 0 && self.stance.mode != 1 && self.stance.mode != 3 && self.stance.mode != 5 ? 0 : 40);
      int maxY = y + self.halfHeight() + (self.stance.mode != 0 && self.stance.mode != 1 && self.stance.mode != 3 && self.stance.mode != 5 ? 0 : 40);
      int bestDistance = -1;

      for(int i = 0; i < World.players.size(); ++i) {
         Player other = (Player)World.players.elementAt(i);
         int dx = Math.abs(x - other.worldX);
         int dy = Math.abs(y - other.worldY);
         int distance = dx > dy ? dx : dy;
         if(other != null && minX <= other.worldX && other.worldX <= maxX && minY <= other.worldY && other.worldY <= maxY && !isUntargetable(other) && isHostile(self, other) && !AutoPlayer.isPartyMember(other.name) && !SavedItemsEditor.containsItem(other.name) && (bestDistance == -1 || distance < bestDistance)) {
            best = other;
            bestDistance = distance;
         }
      }

      center.targetPlayer = best;
      return best;
   }

   public static void setTarget(Player target) {
      Player.getSelf().currentAction = null;
      Player.getSelf().stopMoving();
      Player.getSelf().currentCandidate = null;
      Player.getSelf();
      Player.targetChanged = true;
      Player.getSelf().targetPlayer = target;
   }

   protected static boolean isLocalReady() {
      return isUntargetable(Player.getSelf());
   }

   protected static boolean isStunned() {
      Player self;
      if((self = Player.getSelf()).buffsLoaded) {
         for(int i = 0; i < self.buffs.size(); ++i) {
            Buff buff;
            if((buff = (Buff)self.buffs.elementAt(i)) != null && buff.kind.group == 12) {
               return true;
            }
         }
      }

      return false;
   }

   protected boolean hasNearbyTarget() {
      Player self = Player.getSelf();
      int range = AutoPlayer.searchRange < 0 ? -1 : AutoPlayer.searchRange;

      for(int i = 0; i < World.candidates.size(); ++i) {
         Motion candidate;
         if(!(candidate = (Motion)World.candidates.elementAt(i)).paused && (self.stance.mode == 1 && candidate.template.itemId == 218 || candidate.template.kindCode == 19 || AutoPlayer.shouldPickUp(candidate.template) && (AutoPlayer.freeSlots() > 2 || candidate.template.stackable && AutoPlayer.hasItemOfType(candidate.template.itemId))) && (range < 0 || MathUtil.distance(self.worldX, self.worldY, candidate.targetX, candidate.targetY) < range) && !this.isNearBlocked(candidate.targetX, candidate.targetY)) {
            return true;
         }
      }

      return false;
   }

   protected static void refreshBots(boolean checkParty) {
      Player self = Player.getSelf();
      if(AutoPlayer.resetRequested && self.reviveTimer > 0) {
         clearQueue();
         flagActive = false;
         Input.busy = true;
         ServerActions.getInstance().sendStart();
         Input.busy = false;
         return;
      }

      if(checkParty) {
         if(cooldownActive) {
            if(System.currentTimeMillis() - lastPauseTime < 2000L) {
               return;
            }

            cooldownActive = false;
         } else if(Player.partyVisible && World.partyMembers.size() > 0) {
            for(int i = 0; i < World.partyMembers.size(); ++i) {
               MapOwner member;
               if((member = (MapOwner)World.partyMembers.elementAt(i)).mapId != self.id && member.owner != null && member.owner.hp > 0 && member.owner.stance.mode == 6) {
                  AutoPlayer.showMessage(pendingMessage);
                  lastPauseTime = System.currentTimeMillis();
                  cooldownActive = true;
                  return;
               }
            }
         }
      }

      clearQueue();
      flagActive = false;
      Input.busy = true;
      ServerActions.getInstance().sendStop();
      Config.resetFlags();
      Input.busy = false;
   }

   private boolean isBlocked(int flags, int x, int y) {
      if(flags >= 4) {
         return false;
      }

      for(int i = 0; i < queuedTargets.size(); ++i) {
         Action queued;
         if((queued = (Action)queuedTargets.elementAt(i)).priority != 0 && queued.count > 0 && queued.state != 0) {
            int relevant;
            if(queued.priority == 3) {
               relevant = 0;
            } else if(queued.urgent && (flags & 6) != 6 || queued.priority == 1 && (flags & 2) == 0 || queued.priority == 2 && (flags & 4) == 0) {
               relevant = 1;
            } else {
               relevant = 0;
            }

            if(relevant != 0 && MathUtil.abs(x - queued.screenX) <= 200 && MathUtil.abs(y - queued.screenY) <= 100) {
               return true;
            }
         } else {
            queuedTargets.removeElement(queued);
            --i;
         }
      }

      return false;
   }

   public static boolean isUntargetable(Player player) {
      if(player.hp > 0 && player.kind != 14 && player.kind != 5) {
         return false;
      }

      return true;
   }

   protected final void selectTarget(int flags, boolean canRoute) {
      if(AutoPlayer.slotIndex < 0 || AutoPlayer.slotIndex >= AutoPlayer.slotTypes[Config.mapId].size()) {
         AutoPlayer.slotIndex = 0;
      }

      while(true) {
         int x = (Integer)AutoPlayer.slotTypes[Config.mapId].elementAt(AutoPlayer.slotIndex);
         int y = (Integer)AutoPlayer.slotCounts[Config.mapId].elementAt(AutoPlayer.slotIndex);
         Action action = findItemAt(x, y);
         if(!this.isBlocked(flags, x, y) && !this.isNearBlocked(x, y) && action != null && !this.isBlocked(flags, action.targetX, action.targetY)) {
            this.prevPosX = Player.getSelf().worldX;
            this.prevPosY = Player.getSelf().worldY;
            Player.walkTo(x, y);
            Player.getSelf().currentAction = action;
            ServerActions.getInstance().selectAction(action.slot);
            Delay.sleep(50L);
            return;
         }

         Delay.sleep(50L);
         if(++AutoPlayer.slotIndex == AutoPlayer.slotTypes[Config.mapId].size()) {
            AutoPlayer.slotIndex = 0;
            if(Player.followLeader && canRoute) {
               this.advanceRoute();
            }
            return;
         }
      }
   }

   private static boolean isNear(Player other) {
      Player self;
      int x = (self = Player.getSelf()).worldX;
      int y = self.worldY;
      int minX = x - self.halfWidth();
      int maxX = x + self.halfWidth();
      int minY = y - self.halfHeight();
      int maxY = y + self.halfHeight();
      Math.abs(x - other.worldX);
      Math.abs(y - other.worldY);
      if(other != null && minX <= other.worldX && other.worldX <= maxX && minY <= other.worldY && other.worldY <= maxY) {
         return true;
      }

      return false;
   }

   static boolean hasMatchingPlayer() {
      for(int i = 0; i < World.players.size(); ++i) {
         if(ItemListEditor.containsItem(((Player)World.players.elementAt(i)).name)) {
            return true;
         }
      }

      return false;
   }

   private boolean isNearBlocked(int x, int y) {
      if(Player.avoidPlayers) {
         for(int i = 0; i < avoidTargets.size(); ++i) {
            Player other;
            if(!isUntargetable(other = (Player)avoidTargets.elementAt(i)) && MathUtil.abs(x - other.worldX) <= 300 && MathUtil.abs(y - other.worldY) <= 300) {
               return true;
            }
         }

         return false;
      }

      return false;
   }

   protected static Action findItemAt(int x, int y) {
      Action best = null;
      Player self = Player.getSelf();
      int minX = x - self.halfWidth() - 10;
      int maxX = x + self.halfWidth() + 10;
      int minY = y - self.halfHeight() - (self.stance.mode != 0 && self.stance.mode != 1 && self.stance.mode != 3 && self.stance.mode != 5 ? 0 : 40);
      int maxY;
      if((maxY = y + self.halfHeight()) > y + 30) {
         maxY = y + 30;
      }

      int bestDistance = -1;

      for(int i = 0; i < World.actions.size(); ++i) {
         Action action = (Action)World.actions.elementAt(i);
         int dx = Math.abs(x - action.targetX);
         int dy = Math.abs(y - action.targetY);
         int distance = dx > dy ? dx : dy;
         if(minX <= action.targetX && action.targetX <= maxX && minY <= action.targetY && action.targetY <= maxY && action.state != 0 && action.state != 1 && (bestDistance == -1 || distance < bestDistance)) {
            best = action;
            bestDistance = distance;
         }
      }

      return best;
   }

   public static void clearAvoid() {
      avoidTargets.removeAllElements();
   }

   public static void useTonic() {
      if(!hasItem(TemplateRegistry.find((short)275)) && AutoPlayer.findItem(275) != null) {
         ServerActions.getInstance().sendByteB(AutoPlayer.findItem(275).progress);
         Delay.sleep(200L);
         hasItem(TemplateRegistry.find((short)275));
      } else if(!hasItem(TemplateRegistry.find((short)276)) && AutoPlayer.findItem(276) != null) {
         ServerActions.getInstance().sendByteB(AutoPlayer.findItem(276).progress);
         Delay.sleep(200L);
         hasItem(TemplateRegistry.find((short)276));
      } else if(!hasItem(TemplateRegistry.find((short)277)) && AutoPlayer.findItem(277) != null) {
         ServerActions.getInstance().sendByteB(AutoPlayer.findItem(277).progress);
         Delay.sleep(200L);
         hasItem(TemplateRegistry.find((short)277));
      } else if(!hasItem(TemplateRegistry.find((short)278)) && AutoPlayer.findItem(278) != null) {
         ServerActions.getInstance().sendByteB(AutoPlayer.findItem(278).progress);
         Delay.sleep(200L);
         hasItem(TemplateRegistry.find((short)278));
      }
   }

   private void advanceRoute() {
      if(AutoPlayer.holdMode) {
         int next = AutoPlayer.heldIds[AutoPlayer.heldIndex];
         if(Config.levelId != next) {
            this.targetIndex = next;
            this.moveTo(next);
            if(this.isLeaderInGroup()) {
               ServerActions.getInstance().sendChat(new StringBuilder(commandPrefix).append(this.targetIndex).toString());
            }

            return;
         }

         if(++AutoPlayer.heldIndex >= AutoPlayer.heldIds.length) {
            AutoPlayer.heldIndex = 0;
         }

         return;
      }

      this.moveToTarget(Config.levelId);
   }

   private boolean isLeaderInGroup() {
      if(this.isActive && World.partyMembers.size() > 0 && ((MapOwner)World.partyMembers.firstElement()).mapId == Player.getSelf().id) {
         return true;
      } else {
         return false;
      }
   }

   public final void setMode(byte mode) {
      this.mode = mode;
   }

   public final void setInput(byte[] data) {
      this.inputBuffer = new ByteArrayInputStream(data);
      this.dataInput = new DataInputStream(this.inputBuffer);
   }

   @Override
   public abstract String toString();

   /**
    * Applies the skill cost carried by packets 60 and 61 to the local player.
    */
   protected final void handleMessage() {
      try {
         switch(this.mode) {
         case 60:
         case 61:
            if(Player.getSelf().skill != null && Player.getSelf().id == this.dataInput.readInt() && Player.getSelf().rage > Player.getSelf().skill.rows) {
               Player.getSelf().rage -= Player.getSelf().skill.rows;
            }
            break;
         default:
            break;
         }
      } catch (Exception e) {
         return;
      }
   }

   protected final void returnHome() {
      if(Config.mapId != 22) {
         this.handleAction(22, -2, -1, -1);
         return;
      }

      Player self;
      if((self = Player.getSelf()).pendingCast != null) {
         World.useSlot(12, 3, 0);
         Input.waitMillis(500L);
         return;
      }

      for(int i = 0; i < self.skillBar.size(); ++i) {
         Skill skill;
         if((skill = (Skill)self.skillBar.elementAt(i)) != null && !skill.isCharging() && skill.levelData.code >= 67 && skill.levelData.code <= 72) {
            ServerActions.getInstance().sendShortC(skill.levelData.code);
            ServerActions.getInstance().sendCurrentPlayer();
            Input.waitMillis(500L);
            break;
         }
      }

      Delay.sleep(200L);
   }

   private static boolean hasItem(Template type) {
      Player self = Player.getSelf();

      for(int i = 0; i < self.buffs.size(); ++i) {
         Buff buff;
         if((buff = (Buff)self.buffs.elementAt(i)) != null && buff.kind.valueKind == type.weight) {
            return true;
         }
      }

      return false;
   }

   public final int buildFlags(boolean tier0, boolean tier1, boolean tier2) {
      if(this.paused) {
         return -1;
      }

      int flags = 0;
      if(tier0) {
         flags = 1;
      }

      if(tier1) {
         flags |= 2;
      }

      if(tier2) {
         flags |= 4;
      }

      return flags;
   }

   protected static void leaveArea() {
      Player self = Player.getSelf();
      if(!AutoPlayer.hasItemOfType(37) && !AutoPlayer.hasItemOfType(35)) {
         Player npc;
         if((npc = World.findPlayer(13)) != null && Math.abs(npc.worldX - self.worldX) <= 400 && Math.abs(npc.worldY - self.worldY) <= 400) {
            Player.walkTo(npc.worldX > 400 ? npc.worldX - 400 : npc.worldX + 400, npc.worldY);
         }

         ServerActions.getInstance().openZoneList();
      } else {
         Player.walkTo(self.worldX, Config.safeY);
      }

      long start = System.currentTimeMillis();
      while(self.hp > 0 && System.currentTimeMillis() - start < 5000L) {
         Delay.sleep(100L);
      }
   }

   public static void queueForAttack(Action action) {
      if(action.urgent || action.state != 0 && action.priority != 3 && action.ticks != action.template().tickScale) {
         if(!action.urgent && action.priority == 0) {
            if(action.ticks == 10 * action.template().tickScale) {
               action.priority = 1;
            } else {
               if(action.ticks != 100 * action.template().tickScale && action.itemCode != 89) {
                  return;
               }

               action.priority = 2;
            }
         }

         if(!queuedTargets.contains(action)) {
            queuedTargets.addElement(action);
         }
      }
   }

   protected Action pickTarget(Player self, int itemCode, int flags, Player leader, boolean canRoute) {
      if(AutoPlayer.groupMode && AutoPlayer.slotTypes[Config.mapId].size() > 0) {
         this.selectTarget(flags, canRoute);
         return findItemAt(self.worldX, self.worldY);
      }

      int bestValue = -1;
      int bestX = -1;
      int bestRank = -1;
      Action best = null;
      SyncVector actions = World.actions;
      int i = 0;
      Action chosen;

      while(true) {
         if(i >= actions.size()) {
            chosen = best;
            break;
         }

         Action action;
         if((action = (Action)actions.elementAt(i)) != null && action.count > 0 && action.state != 0 && action.state != 1 && isValidTarget(action, itemCode) && matchesFlags(action.priority, flags) && !OptionsForm.shouldAlert(action) && (leader == null || leader.id == Player.getSelf().id || MathUtil.distance(action.screenX, action.screenY, leader.worldX, leader.worldY) <= 1000) && !this.isBlocked(flags, action.targetX, action.targetY) && !this.isNearBlocked(action.targetX, action.targetY)) {
            if(this.paused) {
               if(this.pendingCode != 157 && this.pendingCode != 158 && this.pendingCode != 159) {
                  if(bestValue == -1 || action.priority < bestRank || action.screenY < bestValue || action.screenY == bestValue && action.screenX < bestX) {
                     bestRank = action.priority;
                     bestValue = action.screenY;
                     bestX = action.screenX;
                     best = action;
                  }
               } else if(action.urgent) {
                  chosen = action;
                  break;
               }
            } else if(AutoPlayer.scanRadius == -1 || MathUtil.distance(AutoPlayer.scanX, AutoPlayer.scanY, action.screenX, action.screenY) <= AutoPlayer.scanRadius) {
               // Prefer high priority actions with many neighbours in reach
               int neighbours = 0;
               for(int j = 0; j < actions.size(); ++j) {
                  Action other;
                  if((other = (Action)actions.elementAt(j)) != null && other.count > 0 && other.state != 0 && other.state != 1 && isValidTarget(action, itemCode) && matchesFlags(action.priority, flags) && !OptionsForm.shouldAlert(action) && MathUtil.abs(other.targetX - action.targetX) <= 100 && MathUtil.abs(other.targetY - action.targetY) <= 50) {
                     ++neighbours;
                  }
               }

               if(neighbours > currentSkill.columns) {
                  neighbours = currentSkill.columns;
               }

               int rank = action.priority << 4 | neighbours & 15;
               int distance = leader != null && leader.id != Player.getSelf().id ? MathUtil.distance(leader.worldX, leader.worldY, action.screenX, action.screenY) : MathUtil.distance(self.worldX, self.worldY, action.screenX, action.screenY);
               if(rank > bestRank || rank == bestRank && distance < bestValue) {
                  bestRank = rank;
                  bestValue = distance;
                  best = action;
               }
            }
         }

         ++i;
      }

      if(chosen != null) {
         if(Config.isFreeMap(Config.mapId)) {
            if(!chosen.urgent) {
               this.moveToAction(chosen);
               return chosen;
            }

            return null;
         }

         this.moveToAction(chosen);
         return chosen;
      }

      if(System.currentTimeMillis() - this.lastAttackTime >= 1000L && !this.hasNearbyTarget()) {
         if(this.paused) {
            int code;
            if((code = Config.indexOfMap(Config.mapId)) >= 0) {
               this.pendingCode = code;
            }

            this.posY = -1;
            this.posX = -1;
         } else if(canRoute && Player.followLeader) {
            this.advanceRoute();
         }
      }

      return null;
   }

   private static void moveToward(Player target, long delay) {
      if(target != null) {
         Player self = Player.getSelf();
         Player.walkTo(target.worldX, Config.tileYOf(target.worldX, target.worldY));
         self.targetPlayer = target;
         Delay.sleep(delay);
      }
   }

   static Player findFriendlyPlayer() {
      for(int i = 0; i < World.players.size(); ++i) {
         Player other;
         if((other = (Player)World.players.elementAt(i)) != null && !other.isProtected() && (other.team == 3 || Player.getSelf().id == other.alliedId || other.team == 1)) {
            return other;
         }
      }

      return null;
   }

   public static void showTargets(SkillInfo info) {
      if(nearbyItems.size() > 0 || targetCandidates.size() > 0) {
         HitTarget[] hits = new HitTarget[nearbyItems.size() + targetCandidates.size()];

         for(int i = 0; i < nearbyItems.size(); ++i) {
            hits[i] = new HitTarget();
            hits[i].effect = World.hitEffects[info.type - 1];
            hits[i].action = (Action)nearbyItems.elementAt(i);
         }

         for(int i = 0; i < targetCandidates.size(); ++i) {
            hits[i + nearbyItems.size()] = new HitTarget();
            hits[i + nearbyItems.size()].effect = World.hitEffects[info.type - 1];
            hits[i + nearbyItems.size()].player = (Player)targetCandidates.elementAt(i);
         }

         if(hits.length > 1) {
            Point origin = new Point();
            if(hits[0].action != null) {
               origin = new Point(hits[0].action.targetX, hits[0].action.targetY);
            } else if(hits[0].player != null) {
               origin = new Point(hits[0].player.worldX, hits[0].player.worldY);
            }

            SyncVector points = new SyncVector();
            for(int i = 1; i < hits.length; ++i) {
               if(hits[i].action != null) {
                  points.addElement(new Point(hits[i].action.targetX, hits[i].action.targetY));
               } else if(hits[i].player != null) {
                  points.addElement(new Point(hits[i].player.worldX, hits[i].player.worldY));
               }

               if(i > 5) {
                  break;
               }
            }

            EffectPainter.drawLinks(points, origin, true, Player.getSelf().getFacing());
         }

         Player.getSelf().hitTargets = hits;
      }
   }

   /** Stays where the player stands: no walking while it is busy. */
   protected final void holdPosition() {
      Player.getSelf().stopMoving();
      ServerActions.getInstance().sendPosition(Player.getSelf().posX, Player.getSelf().posY);
   }

   /** Out of danger: waits while an effect holds the player, otherwise leaves the area. */
   protected static void escapeOrWait() {
      if(isBusyWithEffect()) {
         GameController.sleep(500L);
      } else {
         leaveArea();
      }
   }

   /** The first party member on this map other than the player, or null. */
   protected static Player findFirstAlly() {
      Player self = Player.getSelf();
      for(int i = 0; i < World.partyMembers.size(); ++i) {
         MapOwner member = (MapOwner)World.partyMembers.elementAt(i);
         if(member.owner != null && member.owner != self) {
            return member.owner;
         }
      }
      return null;
   }
}
