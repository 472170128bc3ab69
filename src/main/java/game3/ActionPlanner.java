package game3;

public class ActionPlanner extends TutorialController {

    private static int[] healItemIds;
    private static int[] rejuvItemIds;
    private int savedCounter;

    private static String stopMessage,    itemUseMessage,    lowSlotsMessage,    toStringLabel;

    static {
        initStrings();
        healItemIds = new int[]{-1, 41,50,59,68,77,86};
        rejuvItemIds = new int[]{-1, 42,51,60,69,78,87};
    }

    public ActionPlanner() {
        super.reset();
        savedCounter = 0;
    }

    private static void initStrings() {
        stopMessage = decode(new byte[]{});
        itemUseMessage = decode(new byte[]{});
        lowSlotsMessage = decode(new byte[]{});
        toStringLabel = decode(new byte[]{});
    }

    // Sums the weight of all kind-26 inventory items of grade 4 or lower
    private static int findClosestPlayer() {
        GameItem[] inventory = Actor.localPlayer().inventory;
        int total = 0;
        for(int j = 0; j < inventory.length; j++) {
            GameItem item;
            if((item = inventory[j]) != null && item.info.category == 26 && item.info.tier <= 4) {
                total += Game.weightsQ[item.info.tier];
            }
        }
        return total;
    }

    static {
        new ObjectList();
    }

    private static String decode(byte[] data) {
        byte[] key = new byte[]{};
        if (key.length == 0) return "";
        int len = data.length - 2;
        byte[] out = new byte[len];
        for(int j = 0; j < len; j++) {
            out[j] = (byte)(((data[j] & 0xff) ^ (j * 13 & 0xff) ^ (key[j * 7 + 3 & 0xF] & 0xff)) - (key[j & 0x0F] & 0xff) & 0xff);
        }
        int hash = 0;
        for(int k = 0; k < len; k++) {
            hash = hash * 31 + (out[k] & 0xff) & 0xffff;
        }
        if(hash != (((data[len] & 0xff) << 8) | (data[len + 1] & 0xff))) {
            return "";
        } else {
            try {
                return new String(out, 0, len, "UTF-8");
            } catch(Exception ex) {
                return "";
            }
        }
    }

    @Override
    public void applyAction(Actor actor, int idx, byte stage) {
        if(actor.slot < 9) {
            super.applyAction(actor, (byte)idx, stage);
            return;
        }
        switch(actor.slot) {
        default:
            break;

        case 9: // '\t'
            if(actor.counter != 0) {
                if(Settings.currentScreen == 28) {
                    pickUpItems(-1);
                    chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(28, -1, -1, -1);
                }
            } else {
                int counter = savedCounter;
                BotController.log(stopMessage);
                BotController.currentController = null;
            }
            break;

        case 10: // '\n'
            if(actor.action == 0) {
                if(Settings.currentScreen == 28) {
                    pickUpItems(-1);
                    chooseTarget(5, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(28, -1, -1, -1);
                }
            } else
            if(actor.action == 1) {
                if(Settings.currentScreen == 4) {
                    pickUpItems(-1);
                    chooseTarget(6, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(4, -1, -1, -1);
                }
            } else
            if(actor.action == 2) {
                if(Settings.currentScreen == 46) {
                    pickUpItems(-1);
                    chooseTarget(7, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(46, -1, -1, -1);
                }
            }
            break;

        case 11: // '\013'
            if(actor.action == 0) {
                if(Settings.currentScreen == 28) {
                    pickUpItems(-1);
                    chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(28, -1, -1, -1);
                }
            } else
            if(actor.action == 1) {
                for(int j = 0; j < Game.actors.size(); j++) {
                    Actor other;
                    if((other = (Actor)Game.actors.elementAt(j)) != null) {
                        NetworkClient.getInstance().sendActorTarget(other.actorId);
                    }
                }

            }
            break;

        case 12: { // '\f'
            if(actor.action == 0) {
                if(Settings.currentScreen == 3) {
                    pickUpItems(-1);
                    chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(3, -1, -1, -1);
                }
                break;
            }
            int fromEquipment = 0;
            int itemType = -1;
            GameItem item = null;
            if(actor.action == 1) {
                fromEquipment = 1;
                itemType = (new int[]{})[actor.counter];
                if((item = actor.equipment[1]) == null) { // equipment slot1
                    fromEquipment = 0;
                    item = BotController.findItemOfType(itemType);
                }
            } else
            if(actor.action == 2) {
                fromEquipment = 1;
                itemType = 174;
                if((item = actor.equipment[9]) == null) { // equipment slot9
                    fromEquipment = 0;
                    item = BotController.findItemOfType(174);
                }
            } else
            if(actor.action == 3) {
                fromEquipment = 1;
                itemType = actor.gender != 1 ? 125 : 124;
                if((item = actor.equipment[8]) == null) { // equipment slot8
                    fromEquipment = 0;
                    item = BotController.findItemOfType(itemType);
                }
            }
            if(item == null) {
                if(Settings.currentScreen == 4) {
                    pickUpItems(itemType);
                    chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(4, -1, -1, -1);
                }
                break;
            }
            byte tier = 0;
            int cost = 0;
            if(item.isHostile()) {
                tier = (byte)(Game.weightsQ[item.level] / 2);
                cost = Game.pricesQ[item.level];
            } else
            if(item.isFriendly()) {
                tier = (byte)(Game.weightsR[item.level] / 2);
                cost = Game.pricesR[item.level];
            } else
            if(item.isLeader()) {
                tier = (byte)(Game.weightsS[item.level] / 2);
                cost = Game.pricesS[item.level];
            }
            if(tier << 1 > findClosestPlayer() || cost << 1 > actor.gold) {
                if(Settings.currentScreen == 46) {
                    pickUpItems(1);
                    chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(46, -1, -1, -1);
                }
                break;
            }
            if(Settings.currentScreen != 22) {
                handleTick(22, -2, -1, -1);
                break;
            }
            if(fromEquipment != 0) {
                NetworkClient.getInstance().sendByteX(item.info.category);
                ThreadGate.waitAndCheckElapsed();
            }
            int prevTier = item.level;
            Game.switchMode(6, 0, 0);
            ThreadGate.waitAndCheckElapsed();
            Game.selectedItem = item;
            for(int attempt = 0; attempt < 2 && item.level == prevTier; attempt++) {
                Game.pendingBatch = new GameItem[18];
                int count = 0;
                int weight = 0;
                for(int slot = 0; slot < actor.inventory.length && weight < tier; slot++) {
                    GameItem candidate;
                    if((candidate = actor.inventory[slot]) != null && candidate.info.category == 26 && candidate.info.tier <= 3) {
                        actor.inventory[slot] = null;
                        Game.pendingBatch[count++] = candidate;
                        weight += Game.weightsQ[candidate.info.tier];
                    }
                }

                do {
                    GameHelper.sleep(1000L);
                    NetworkClient.getInstance().sendTargets(Game.selectedItem, Game.pendingBatch, false);
                    ThreadGate.waitAndCheckElapsed();
                } while(Game.pendingBatch[0] != null);
            }

            Game.selectedItem = null;
            NetworkClient.getInstance().sendByteB(item.value);
            if(item.level > prevTier) {
                ThreadGate.waitAndSetSleepPending();
                return;
            }
            break;
        }

        case 13: // '\r'
            if(actor.action == 0) {
                if(Settings.currentScreen == 4) {
                    pickUpItems(-1);
                    chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(4, -1, -1, -1);
                }
                break;
            }
            int nextScreen = actor.action != 1 ? actor.action != 2 ? 73 : 0 : 56;
            if(Settings.currentScreen == nextScreen) {
                if(actor.hp < actor.maxHp / 2 && actor.hp > 0) {
                    actor.useItem(16);
                }
                if(actor.mp < actor.maxMp / 2 && actor.hp > 0) {
                    actor.useItem(17);
                }
                Actor target;
                if(Game.actors.size() > 0 && (target = (Actor)Game.actors.elementAt(0)) != null) {
                    Tower skill = AbstractBot.currentSkill;
                    if(MathUtils.absValue(actor.posX - target.posX) > skill.baseRange || MathUtils.absValue(actor.posY - target.posY) > skill.baseDamage) {
                        if(actor.action == 2) {
                            if(!Actor.isReachable(target)) {
                                Actor.moveTo(974, 240);
                                GameHelper.sleep(500L);
                                GameCanvas.instance.screen.keyPressed(-1);
                                GameHelper.sleep(250L);
                                GameCanvas.instance.screen.keyReleased(-1);
                                GameHelper.sleep(500L);
                                return;
                            }
                            Actor.moveTo(target.posX >= Settings.maxX ? Settings.maxX - 50 : target.posX, target.posY);
                        } else {
                            Actor.moveTo(target.posX >= Settings.maxX ? Settings.maxX - 50 : target.posX, target.posY);
                        }
                    }
                    AbstractBot.secondaryTargets.removeAllElements();
                    AbstractBot.targetList.removeAllElements();
                    AbstractBot.targetList.addElement(target);
                    NetworkClient.getInstance().sendCardsAndSlots(AbstractBot.secondaryTargets, AbstractBot.targetList, 1);
                    if(System.currentTimeMillis() - skill.lastShotTime >= skill.cooldownMs) {
                        skill.lastShotTime = System.currentTimeMillis();
                        skill.flashing = true;
                    }
                }
            } else
            if(Settings.currentScreen != idx) {
                handleTick(idx, -2, -1, -1);
            } else
            if(Game.upgradeLevel < 10 && actor.gold >= 300 * (10 - Game.upgradeLevel)) {
                Game.switchMode(3, 0, 0);
                NetworkClient.getInstance().sendItemUse(7, 1, 10 - Game.upgradeLevel);
                ThreadGate.waitAndSetSleepPending();
            } else {
                Game.switchMode(stage, 0, 0);
                NetworkClient.getInstance().sendIntPair(stage, 0);
                Settings.closeDialog();
            }
            break;

        case 15: // '\017'
            if(actor.action == 0) {
                if(Settings.currentScreen == 63) {
                    pickUpItems(-1);
                    chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(63, -1, -1, -1);
                }
            } else
            if(Settings.currentScreen != idx) {
                handleTick(idx, -2, -1, -1);
            } else {
                Game.switchMode(stage, 0, 0);
                ThreadGate.waitAndSetSleepPending();
                AbstractBot.escapeFromDanger();
            }
            break;

        case 14: { // '\016'
            GameItem item;
            if(actor.level >= 15 && (item = BotController.findItemOfType(healItemIds[actor.counter])) != null) {
                BotController.log(itemUseMessage);
                NetworkClient.getInstance().sendByteB(item.value);
                GameHelper.sleep(1000L);
            }
            if(actor.action == 0) {
                if(Settings.currentScreen == 29) {
                    pickUpItems(-1);
                    chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(29, -1, -1, -1);
                }
            } else
            if(actor.action == 1) {
                if(Settings.currentScreen == 29) {
                    if(BotController.countFreeSlots() > 1) {
                        if(GameHelper.isNpcPresent(212)) {
                            pickUpItems(212);
                            break;
                        } else {
                            moveToMap(Settings.currentStage);
                        }
                    } else {
                        BotController.log(lowSlotsMessage);
                        BotController.currentController = null;
                    }
                }
                handleTick(29, currentTarget, -1, -1);
            } else
            if(actor.action == 2) {
                if(Settings.currentScreen == 40) {
                    chooseTarget(15, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                    pickUpItems(213);
                } else {
                    handleTick(40, -1, -1, -1);
                }
            }
            break;
        }

        case 16: { // '\020'
            GameItem item;
            if(actor.level >= 20 && (item = BotController.findItemOfType(rejuvItemIds[actor.counter])) != null) {
                BotController.log(itemUseMessage);
                NetworkClient.getInstance().sendByteB(item.value);
                GameHelper.sleep(1000L);
            }
            if(actor.action == 0) {
                if(Settings.currentScreen == 63) {
                    pickUpItems(-1);
                    chooseTarget(-1, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(63, -1, -1, -1);
                }
            } else
            if(actor.action == 1) {
                if(Settings.currentScreen == 63) {
                    pickUpItems(-1);
                    chooseTarget(23, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(63, -1, -1, -1);
                }
            } else
            if(actor.action == 2) {
                if(Settings.currentScreen == 47) {
                    pickUpItems(-1);
                    chooseTarget(24, buildFlags(Actor.huntTier0, Actor.huntTier1, Actor.huntTier2));
                } else {
                    handleTick(47, -1, -1, -1);
                }
            }
            break;
        }
        }
    }

    public String toString() {
        return toStringLabel;
    }

    @Override
    public boolean isFinished(Actor actor) {
        if(actor.slot >= 17) {
            return true;
        } else {
            return false;
        }
    }
}
