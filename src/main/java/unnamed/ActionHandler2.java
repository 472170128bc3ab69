package unnamed;

public class ActionHandler2 extends ActionHandler {

    private static int[] itemIds;
    private static String abortMessage;
    private static String useMessage;
    private static String emptyMessage;
    private static String displayName;

    private int pendingState;

    private static int[] altItemIds;

    public ActionHandler2() {
        super.resetState();
        this.pendingState = 0;
    }

    private static void initStrings() {
        abortMessage = decodeString58(new byte[]{});
        useMessage = decodeString58(new byte[]{});
        emptyMessage = decodeString58(new byte[]{});
        displayName = decodeString58(new byte[]{});
    }

    // Sums the point values of the category-26 items of grade 4 or lower in the inventory.
    private static int countInventoryPoints() {
        GameItem[] inventory = Player2.getLocalPlayer().inventory;
        int total = 0;

        for (int i = 0; i < inventory.length; ++i) {
            GameItem item;
            if ((item = inventory[i]) != null && item.definition.category == 26 && item.definition.level <= 4) {
                total += World.evenKindPoints[item.definition.level];
            }
        }

        return total;
    }

    static {
        initStrings();
        itemIds = new int[]{-1, 41, 50, 59, 68, 77, 86};
        altItemIds = new int[]{-1, 42, 51, 60, 69, 78, 87};
        new SyncList();
    }

    private static String decodeString58(byte[] data) {
        int length = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte)((data[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int check = 0;
        for (int i = 0; i < length; i++) {
            check = check * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }
        if (check != ((data[length] & 0xFF) << 8 | data[length + 1] & 0xFF)) return "";
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void dispatchAction(Player2 unit, int targetMap, byte menuId) {
        if(unit.stage < 9) {
            super.dispatchAction(unit, (byte)targetMap, menuId);
        } else {
            switch(unit.stage) {
                case 9:
                    if(unit.classChoice.value != 0) {
                        if(Config.currentMap == 28) {
                            this.collectNearby(-1);
                            this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                        } else {
                            this.handleInput(28, -1, -1, -1);
                        }
                    } else {
                        int previousState = this.pendingState;
                        GameBot.sendChatMessage(abortMessage);
                        GameBot.activeState = null;
                    }
                    break;
                case 10:
                    if(unit.modeChoice.value == 0) {
                        if(Config.currentMap == 28) {
                            this.collectNearby(-1);
                            this.updateMove(5, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                            return;
                        }

                        this.handleInput(28, -1, -1, -1);
                        return;
                    }

                    if(unit.modeChoice.value == 1) {
                        if(Config.currentMap == 4) {
                            this.collectNearby(-1);
                            this.updateMove(6, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                            return;
                        }

                        this.handleInput(4, -1, -1, -1);
                        return;
                    }

                    if(unit.modeChoice.value == 2) {
                        if(Config.currentMap == 46) {
                            this.collectNearby(-1);
                            this.updateMove(7, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                            return;
                        }

                        this.handleInput(46, -1, -1, -1);
                    }
                    break;
                case 11:
                    if(unit.modeChoice.value == 0) {
                        if(Config.currentMap == 28) {
                            this.collectNearby(-1);
                            this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                            return;
                        }

                        this.handleInput(28, -1, -1, -1);
                        return;
                    }

                    if(unit.modeChoice.value == 1) {
                        for(int i = 0; i < World.players.size(); ++i) {
                            Player2 player;
                            if((player = (Player2)World.players.elementAt(i)) != null) {
                                ServerLink.getInstance().sendIntJ(player.id);
                            }
                        }
                    }
                    break;
                case 12:
                    if(unit.modeChoice.value == 0) {
                        if(Config.currentMap == 3) {
                            this.collectNearby(-1);
                            this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                            return;
                        }

                        this.handleInput(3, -1, -1, -1);
                        return;
                    }

                    boolean equipped = false;
                    int itemType = -1;
                    GameItem item = null;
                    if(unit.modeChoice.value == 1) {
                        equipped = true;
                        itemType = (new int[]{})[unit.classChoice.value];
                        if((item = unit.equipment[1]) == null) {
                            equipped = false;
                            item = GameBot.findItemOfType(itemType);
                        }
                    } else if(unit.modeChoice.value == 2) {
                        equipped = true;
                        itemType = 174;
                        if((item = unit.equipment[9]) == null) {
                            equipped = false;
                            item = GameBot.findItemOfType(174);
                        }
                    } else if(unit.modeChoice.value == 3) {
                        equipped = true;
                        itemType = unit.faction == 1?124:125;
                        if((item = unit.equipment[8]) == null) {
                            equipped = false;
                            item = GameBot.findItemOfType(itemType);
                        }
                    }

                    if(item == null) {
                        if(Config.currentMap == 4) {
                            this.collectNearby(itemType);
                            this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                            return;
                        }

                        this.handleInput(4, -1, -1, -1);
                        return;
                    }

                    byte halfPoints = 0;
                    int price = 0;
                    if(item.isEvenKind()) {
                        halfPoints = (byte)(World.evenKindPoints[item.level] / 2);
                        price = World.evenKindPrice[item.level];
                    } else if(item.isOddKind()) {
                        halfPoints = (byte)(World.secondKindPoints[item.level] / 2);
                        price = World.secondKindPrice[item.level];
                    } else if(item.isKindOne()) {
                        halfPoints = (byte)(World.kindOnePoints[item.level] / 2);
                        price = World.kindOnePrice[item.level];
                    }

                    if((halfPoints << 1) <= countInventoryPoints() && (price << 1) <= unit.gold) {
                        if(Config.currentMap != 22) {
                            this.handleInput(22, -2, -1, -1);
                            return;
                        }

                        if(equipped) {
                            ServerLink.getInstance().sendByteI(item.definition.category);
                            SignalGate.waitReturnedEarly();
                        }

                        int startLevel = item.level;
                        World.openMenu(6, 0, 0);
                        SignalGate.waitReturnedEarly();
                        World.upgradeTarget = item;

                        for(int attempt = 0; attempt < 2 && item.level == startLevel; ++attempt) {
                            World.upgradeMaterials = new GameItem[18];
                            int count = 0;
                            int points = 0;

                            for(int slot = 0; slot < unit.inventory.length && points < halfPoints; ++slot) {
                                GameItem material;
                                if((material = unit.inventory[slot]) != null) {
                                    if(material.definition.category == 26 && material.definition.level <= 3) {
                                        unit.inventory[slot] = null;
                                        World.upgradeMaterials[count++] = material;
                                        points += World.evenKindPoints[material.definition.level];
                                    }
                                }
                            }

                            do {
                                BotController.sleepMs(1000L);
                                ServerLink.getInstance().sendUnitsWithFlag(World.upgradeTarget, World.upgradeMaterials, false);
                                SignalGate.waitReturnedEarly();
                            } while(World.upgradeMaterials[0] != null);
                        }

                        World.upgradeTarget = null;
                        ServerLink.getInstance().sendItemSlot(item.rank);
                        if(item.level > startLevel) {
                            SignalGate.waitWithInterruptFlag();
                        }
                        break;
                    }

                    if(Config.currentMap == 46) {
                        this.collectNearby(1);
                        this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                        return;
                    }

                    this.handleInput(46, -1, -1, -1);
                    break;
                case 13:
                    if(unit.modeChoice.value == 0) {
                        if(Config.currentMap == 4) {
                            this.collectNearby(-1);
                            this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                            return;
                        }

                        this.handleInput(4, -1, -1, -1);
                        return;
                    }

                    int requiredMap = unit.modeChoice.value == 1?56:(unit.modeChoice.value == 2?0:73);
                    if(Config.currentMap != requiredMap) {
                        if(Config.currentMap != targetMap) {
                            this.handleInput(targetMap, -2, -1, -1);
                            return;
                        }

                        if(World.storageLevel < 10 && unit.gold >= 300 * (10 - World.storageLevel)) {
                            World.openMenu(3, 0, 0);
                            ServerLink.getInstance().sendThreeInts(7, 1, 10 - World.storageLevel);
                            SignalGate.waitTwoSeconds();
                            return;
                        }

                        World.openMenu(menuId, 0, 0);
                        ServerLink.getInstance().sendIntPair(menuId, 0);
                        Config.refresh();
                        return;
                    }

                    if(unit.hp < unit.maxHp / 2 && unit.hp > 0) {
                        unit.useQuickSlot(16);
                    }

                    if(unit.mana < unit.maxMana / 2 && unit.hp > 0) {
                        unit.useQuickSlot(17);
                    }

                    Player2 target;
                    if(World.players.size() > 0 && (target = (Player2)World.players.elementAt(0)) != null) {
                        Tower skill = AutoWalker.activeSkill;
                        if(TrigMath.absValue(unit.x - target.x) > skill.baseRange || TrigMath.absValue(unit.y - target.y) > skill.baseCapacity) {
                            if(unit.modeChoice.value == 2) {
                                if(!Player2.isOnScreen(target)) {
                                    Player2.moveTo(974, 240);
                                    BotController.sleepMs(500L);
                                    GameCanvas.instance.screen.pressKey(-1);
                                    BotController.sleepMs(250L);
                                    GameCanvas.instance.screen.releaseKey(-1);
                                    BotController.sleepMs(500L);
                                    return;
                                }

                                Player2.moveTo(target.x < Config.maxX?target.x:Config.maxX - 50, target.y);
                            } else {
                                Player2.moveTo(target.x < Config.maxX?target.x:Config.maxX - 50, target.y);
                            }
                        }

                        AutoWalker.nearbyItems.removeAllElements();
                        AutoWalker.nearbyTargets.removeAllElements();
                        AutoWalker.nearbyTargets.addElement(target);
                        ServerLink.getInstance().sendListsByMode(AutoWalker.nearbyItems, AutoWalker.nearbyTargets, 1);
                        if(System.currentTimeMillis() - skill.lastFiredMs >= skill.cooldownMs) {
                            skill.lastFiredMs = System.currentTimeMillis();
                            skill.flashing = true;
                        }
                        return;
                    }
                    break;
                case 14:
                    GameItem supplyItem;
                    if(unit.level >= 15 && (supplyItem = GameBot.findItemOfType(itemIds[unit.classChoice.value])) != null) {
                        GameBot.sendChatMessage(useMessage);
                        ServerLink.getInstance().sendItemSlot(supplyItem.rank);
                        BotController.sleepMs(1000L);
                    }

                    if(unit.modeChoice.value == 0) {
                        if(Config.currentMap == 29) {
                            this.collectNearby(-1);
                            this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                        } else {
                            this.handleInput(29, -1, -1, -1);
                        }
                    } else if(unit.modeChoice.value == 1) {
                        if(Config.currentMap == 29) {
                            if(GameBot.countEmptySlots() > 1) {
                                if(BotController.hasEntryWithId(212)) {
                                    this.collectNearby(212);
                                    return;
                                }
                                this.switchTarget(Config.currentLevel);
                            } else {
                                GameBot.sendChatMessage(emptyMessage);
                                GameBot.activeState = null;
                            }
                        }

                        this.handleInput(29, this.targetIndex, -1, -1);
                    } else if(unit.modeChoice.value == 2) {
                        if(Config.currentMap == 40) {
                            this.updateMove(15, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                            this.collectNearby(213);
                        } else {
                            this.handleInput(40, -1, -1, -1);
                        }
                    }
                    break;
                case 15:
                    if(unit.modeChoice.value == 0) {
                        if(Config.currentMap == 63) {
                            this.collectNearby(-1);
                            this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                        } else {
                            this.handleInput(63, -1, -1, -1);
                        }
                    } else if(Config.currentMap != targetMap) {
                        this.handleInput(targetMap, -2, -1, -1);
                    } else {
                        World.openMenu(menuId, 0, 0);
                        SignalGate.waitWithInterruptFlag();
                        AutoWalker.retreat();
                    }
                    break;
                case 16:
                    if(unit.level >= 20) {
                        GameItem altSupplyItem;
                        if((altSupplyItem = GameBot.findItemOfType(altItemIds[unit.classChoice.value])) != null) {
                            GameBot.sendChatMessage(useMessage);
                            ServerLink.getInstance().sendItemSlot(altSupplyItem.rank);
                            BotController.sleepMs(1000L);
                        }
                    }

                    if(unit.modeChoice.value == 0) {
                        if(Config.currentMap == 63) {
                            this.collectNearby(-1);
                            this.updateMove(-1, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                        } else {
                            this.handleInput(63, -1, -1, -1);
                        }
                    } else if(unit.modeChoice.value == 1) {
                        if(Config.currentMap == 63) {
                            this.collectNearby(-1);
                            this.updateMove(23, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                        } else {
                            this.handleInput(63, -1, -1, -1);
                        }
                    } else if(unit.modeChoice.value == 2) {
                        if(Config.currentMap == 47) {
                            this.collectNearby(-1);
                            this.updateMove(24, this.buildFlags(Player2.inputFlagA, Player2.inputFlagB, Player2.inputFlagC));
                        } else {
                            this.handleInput(47, -1, -1, -1);
                        }
                    }
            }

        }
    }

    @Override
    public boolean isFinished(Player2 unit) {
        return unit.stage >= 17;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
