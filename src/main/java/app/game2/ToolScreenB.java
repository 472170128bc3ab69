package app.game2;

public class ToolScreenB extends ActionHandler {
    private int counter;
    private static String pickupMessage = null;
    private static String useItemMessage;
    private static String emptyMessage;
    private static String label;
    private static int[] slotIds = new int[]{-1, 41, 50, 59, 68, 77, 86};
    private static int[] altSlotIds;

    public ToolScreenB() {
        super.reset();
        counter = 0;
    }

    private static void initStrings() {
        pickupMessage = decryptRaw(new byte[]{});
        useItemMessage = decryptRaw(new byte[]{});
        emptyMessage = decryptRaw(new byte[]{});
        label = decryptRaw(new byte[]{});
    }

    private static int findAnyTarget() {
        Player self = Player.getLocalPlayer();
        GameItem[] arr = self.inventory;
        int result = 0;
        for (int i = 0; i < arr.length; i++) {
            GameItem item;
            if ((item = arr[i]) == null) continue;
            if (item.info.category == 26 && item.info.tier <= 4) {
                result += Session.evenSizes[item.info.tier];
            }
        }
        return result;
    }

    private static String decryptRaw(byte[] data) {
        int len = data.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++) {
            int k1 = 0xFF & data[i];
            int k2 = (i * 13) & 0xFF;
            int k3 = 0xFF & key[(i * 7 + 3) & 15];
            int k4 = k1 ^ k2 ^ k3;
            int k5 = 0xFF & key[i & 15];
            buf[i] = (byte) ((k4 - k5) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = checksum * 31 + (0xFF & buf[i]);
            checksum &= 0xFFFF;
        }
        int expected = ((int) (data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) { return ""; }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void handlePhase(Player player, int action, byte mode) {
        if (player.phase < 9) {
            super.handlePhase(player, action, mode);
            return;
        }
        switch (player.phase) {
            case 9: {
                if (player.slot.value != 0) {
                    if (Config.currentMap == 28) {
                        collectUnits(-1);
                        selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(28, -1, -1, -1);
                    }
                    return;
                }
                int c = counter;
                GameBot.logMessage(pickupMessage);
                GameBot.currentTask = null;
                return;
            }
            case 10: {
                if (player.action.value == 0) {
                    if (Config.currentMap == 28) {
                        collectUnits(-1);
                        selectTarget(5, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(28, -1, -1, -1);
                    }
                } else if (player.action.value == 1) {
                    if (Config.currentMap == 4) {
                        collectUnits(-1);
                        selectTarget(6, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(4, -1, -1, -1);
                    }
                } else if (player.action.value == 2) {
                    if (Config.currentMap == 46) {
                        collectUnits(-1);
                        selectTarget(7, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(46, -1, -1, -1);
                    }
                }
                break;
            }
            case 11: {
                if (player.action.value == 0) {
                    if (Config.currentMap == 28) {
                        collectUnits(-1);
                        selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(28, -1, -1, -1);
                    }
                } else if (player.action.value == 1) {
                    for (int i = 0; i < Session.players.size(); i++) {
                        Player p = (Player) Session.players.elementAt(i);
                        if (p != null) {
                            PacketSender.getInstance().sendChatText(p.name);
                        }
                    }
                }
                break;
            }
            case 12: {
                if (player.action.value == 0) {
                    if (Config.currentMap == 3) {
                        collectUnits(-1);
                        selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(3, -1, -1, -1);
                    }
                    return;
                }
                boolean useTierSeven = false;
                int targetGroup = -1;
                GameItem upgradeItem = null;
                byte minPercent;
                int minAmount;
                if (player.action.value == 1) {
                    useTierSeven = true;
                    targetGroup = (new int[]{})[player.slot.value];
                    upgradeItem = player.equipped[1];
                    if (upgradeItem == null) {
                        useTierSeven = false;
                        upgradeItem = GameBot.findItemOfType(targetGroup);
                    }
                } else if (player.action.value == 2) {
                    useTierSeven = true;
                    targetGroup = 174;
                    upgradeItem = player.equipped[9];
                    if (upgradeItem == null) {
                        useTierSeven = false;
                        upgradeItem = GameBot.findItemOfType(targetGroup);
                    }
                } else if (player.action.value == 3) {
                    useTierSeven = true;
                    targetGroup = player.variant == 1 ? 124 : 125;
                    upgradeItem = player.equipped[8];
                    if (upgradeItem == null) {
                        useTierSeven = false;
                        upgradeItem = GameBot.findItemOfType(targetGroup);
                    }
                }
                if (upgradeItem == null) {
                    if (Config.currentMap == 4) {
                        collectUnits(targetGroup);
                        selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(4, -1, -1, -1);
                    }
                    return;
                }
                minPercent = 0;
                minAmount = 0;
                if (upgradeItem.isEvenType()) {
                    minPercent = (byte) (Session.evenSizes[upgradeItem.level] / 2);
                    minAmount = Session.evenLimits[upgradeItem.level];
                } else if (upgradeItem.isOddLowCategory()) {
                    minPercent = (byte) (Session.groupSizes[upgradeItem.level] / 2);
                    minAmount = Session.groupLimits[upgradeItem.level];
                } else if (upgradeItem.isClassOne()) {
                    minPercent = (byte) (Session.classSizes[upgradeItem.level] / 2);
                    minAmount = Session.classLimits[upgradeItem.level];
                }
                if ((minPercent << 1) > findAnyTarget() || (minAmount << 1) > player.gold) {
                    if (Config.currentMap == 46) {
                        collectUnits(1);
                        selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(46, -1, -1, -1);
                    }
                    return;
                }
                if (Config.currentMap != 22) {
                    onClick(22, -2, -1, -1);
                    return;
                }
                if (useTierSeven) {
                    PacketSender.getInstance().sendByteMove(upgradeItem.info.category);
                    Waiter.waitShortly();
                }
                int startLevel = upgradeItem.level;
                Session.setAction(6, 0, 0);
                Waiter.waitShortly();
                Session.activeUnit = upgradeItem;
                for (int step = 0; step < 2; step++) {
                    if (upgradeItem.level != startLevel) break;
                    Session.pendingUnits = new GameItem[18];
                    int seen = 0;
                    int acc = 0;
                    for (int i = 0; i < player.inventory.length && acc < minPercent; i++) {
                        GameItem gi;
                        if ((gi = player.inventory[i]) == null) continue;
                        if (gi.info.category != 26 || gi.info.tier > 3) {
                            continue;
                        }
                        player.inventory[i] = null;
                        Session.pendingUnits[seen++] = gi;
                        acc += Session.evenSizes[gi.info.tier];
                    }
                    while (true) {
                        BotMain.sleepQuietly(1000L);
                        PacketSender.getInstance().sendUnitListFlag(Session.activeUnit, Session.pendingUnits, false);
                        Waiter.waitShortly();
                        if (Session.pendingUnits[0] == null) break;
                    }
                }
                Session.activeUnit = null;
                PacketSender.getInstance().sendByteAndCheck(upgradeItem.tier);
                if (upgradeItem.level > startLevel) {
                    Waiter.waitPhaseOne();
                }
                return;
            }
            case 13: {
                if (player.action.value == 0) {
                    if (Config.currentMap == 4) {
                        collectUnits(-1);
                        selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(4, -1, -1, -1);
                    }
                    return;
                }
                int targetMapId = player.action.value == 1 ? 56 : (player.action.value == 2 ? 0 : 73);
                if (Config.currentMap != targetMapId) {
                    if (Config.currentMap != action) {
                        onClick(action, -2, -1, -1);
                        return;
                    }
                    if (Session.upgradeCount < 10) {
                        int need = 300 * (10 - Session.upgradeCount);
                        if (player.gold >= need) {
                            Session.setAction(3, 0, 0);
                            PacketSender.getInstance().sendByteShortOpt(7, 1, 10 - Session.upgradeCount);
                            Waiter.waitBriefly();
                            return;
                        }
                    }
                    Session.setAction(mode, 0, 0);
                    PacketSender.getInstance().sendTwoInts(mode, 0);
                    Config.clearCache();
                    return;
                }
                if (player.hp < player.maxHp / 2 && player.hp > 0) {
                    player.useRecovery(16);
                }
                if (player.mp < player.maxMp / 2 && player.hp > 0) {
                    player.useRecovery(17);
                }
                if (Session.players.size() > 0) {
                    Player targetPlayer = (Player) Session.players.elementAt(0);
                    if (targetPlayer != null) {
                        Ability st = ActionTask.currentSkill;
                        int x2;
                        // Move closer first when the target is out of skill range
                        if (Math.abs(player.posX - targetPlayer.posX) > st.baseLimit
                                || Math.abs(player.posY - targetPlayer.posY) > st.baseCapacity) {
                            if (player.action.value == 2) {
                                if (Player.isNearby(targetPlayer)) {
                                    x2 = targetPlayer.posX < Config.mapWidth
                                            ? targetPlayer.posX
                                            : (Config.mapWidth - 50);
                                    Player.walkTo(x2, targetPlayer.posY);
                                } else {
                                    Player.walkTo(974, 240);
                                    BotMain.sleepQuietly(500L);
                                    GameCanvas2.instance.screen.onKeyPressed(-1);
                                    BotMain.sleepQuietly(250L);
                                    GameCanvas2.instance.screen.onKeyReleased(-1);
                                    BotMain.sleepQuietly(500L);
                                    return;
                                }
                            } else {
                                x2 = targetPlayer.posX < Config.mapWidth
                                        ? targetPlayer.posX
                                        : (Config.mapWidth - 50);
                                Player.walkTo(x2, targetPlayer.posY);
                            }
                        }
                        ActionTask.bonusTargets.removeAllElements();
                        ActionTask.candidates.removeAllElements();
                        ActionTask.candidates.addElement(targetPlayer);
                        PacketSender.getInstance().sendSelection(ActionTask.bonusTargets, ActionTask.candidates, 1);
                        if (System.currentTimeMillis() - st.startTime >= st.cooldownMs) {
                            st.startTime = System.currentTimeMillis();
                            st.flashing = true;
                        }
                        return;
                    }
                }
                return;
            }
            case 14: {
                GameItem useItem;
                if (player.level >= 15) {
                    if ((useItem = GameBot.findItemOfType(slotIds[player.slot.value])) != null) {
                        GameBot.logMessage(useItemMessage);
                        PacketSender.getInstance().sendByteAndCheck(useItem.tier);
                        BotMain.sleepQuietly(1000L);
                    }
                }
                if (player.action.value == 0) {
                    if (Config.currentMap == 29) {
                        collectUnits(-1);
                        selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(29, -1, -1, -1);
                    }
                } else if (player.action.value == 1) {
                    if (Config.currentMap == 29) {
                        if (GameBot.countEmptyInvSlots() > 1) {
                            if (BotMain.hasEntityWithId(212)) {
                                collectUnits(212);
                                return;
                            } else {
                                navigateToMap(Config.currentLevel);
                            }
                        } else {
                            GameBot.logMessage(emptyMessage);
                            GameBot.currentTask = null;
                        }
                    }
                    onClick(29, targetMap, -1, -1);
                } else if (player.action.value == 2) {
                    if (Config.currentMap == 40) {
                        selectTarget(15, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                        collectUnits(213);
                    } else {
                        onClick(40, -1, -1, -1);
                    }
                }
                break;
            }
            case 15: {
                if (player.action.value == 0) {
                    if (Config.currentMap == 63) {
                        collectUnits(-1);
                        selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(63, -1, -1, -1);
                    }
                    return;
                }
                if (Config.currentMap != action) {
                    onClick(action, -2, -1, -1);
                    return;
                }
                Session.setAction(mode, 0, 0);
                Waiter.waitPhaseOne();
                ActionTask.escapeDanger();
                return;
            }
            case 16: {
                GameItem useItem2;
                if (player.level >= 20) {
                    if ((useItem2 = GameBot.findItemOfType(altSlotIds[player.slot.value])) != null) {
                        GameBot.logMessage(useItemMessage);
                        PacketSender.getInstance().sendByteAndCheck(useItem2.tier);
                        BotMain.sleepQuietly(1000L);
                    }
                }
                if (player.action.value == 0) {
                    if (Config.currentMap == 63) {
                        collectUnits(-1);
                        selectTarget(-1, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(63, -1, -1, -1);
                    }
                } else if (player.action.value == 1) {
                    if (Config.currentMap == 63) {
                        collectUnits(-1);
                        selectTarget(23, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(63, -1, -1, -1);
                    }
                } else if (player.action.value == 2) {
                    if (Config.currentMap == 47) {
                        collectUnits(-1);
                        selectTarget(24, buildFlags(Player.consumeSmall, Player.consumeLarge, Player.pullTarget));
                    } else {
                        onClick(47, -1, -1, -1);
                    }
                }
                break;
            }
        }
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean isFinished(Player player) {
        return player.phase >= 17;
    }

    static {
        initStrings();
        altSlotIds = new int[]{-1, 42, 51, 60, 69, 78, 87};
        new ObjectList();
    }
}
