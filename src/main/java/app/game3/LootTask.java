package app.game3;

public class LootTask extends BotController2 {
    private static String pickupSound;
    private static String useItemSound;
    private static String dropItemSound;
    private static String title2;
    private int actionCode;
    private static int[] itemIdsA = new int[]{-1, ')', '2', ';', 'D', 'M', 'V'};
    private static int[] itemIdsB = new int[]{-1, '*', '3', '<', 'E', 'N', 'W'};

    public LootTask() {
        reset();
        this.actionCode = 0;
    }

    static {
        initStrings();
        new SyncVector();
    }

    private static void initStrings() {
        pickupSound = decodeText(new byte[]{});
        useItemSound = decodeText(new byte[]{});
        dropItemSound = decodeText(new byte[]{});
        title2 = decodeText(new byte[]{});
    }

    private static int findNearestTarget() {
        TimedItem[] inventory = Actor2.getLocalPlayer().items;
        int total = 0;
        for (int j = 0; j < inventory.length; ++j) {
            TimedItem item;
            if ((item = inventory[j]) == null || item.info.category != 26 || item.info.tier > 4)
                continue;
            total += Session.weightsA[item.info.tier];
        }
        return total;
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] buffer) {
        byte[] decryptionKey = new byte[]{};
        if (decryptionKey.length == 0) return "";
        int length = buffer.length - 2;
        byte[] output = new byte[length];
        for (int j = 0; j < length; ++j) {
            output[j] = (byte) (((buffer[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (decryptionKey[j * 7 + 3 & 0xF] & 0xFF)) - (decryptionKey[j & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            checksum = checksum * 31 + (output[j] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((buffer[length] & 0xFF) << 8 | buffer[length + 1] & 0xFF)) {
            return "";
        }
        String text = "";
        try {
            text = new String(output, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
        return text;
    }

    @Override
    public void handleAction(Actor2 actor, int targetScreen, byte nextState) {
        if (actor.state < 9) {
            super.handleAction(actor, (byte) targetScreen, nextState);
        } else {
            TimedItem timedItem;
            int code;
            switch (actor.state) {
                case 9: {
                    if (actor.selector.value != 0) {
                        if (Config.currentMap == 28) {
                            this.selectOption(-1);
                            this.navigateTo(-1, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(28, -1, -1, -1);
                        return;
                    }
                    code = this.actionCode;
                    BotController.sendMessage(pickupSound);
                    BotController.currentTask = null;
                    return;
                }
                case 10: {
                    if (actor.option.value == 0) {
                        if (Config.currentMap == 28) {
                            this.selectOption(-1);
                            this.navigateTo(5, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(28, -1, -1, -1);
                        return;
                    }
                    if (actor.option.value == 1) {
                        if (Config.currentMap == 4) {
                            this.selectOption(-1);
                            this.navigateTo(6, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(4, -1, -1, -1);
                        return;
                    }
                    if (actor.option.value != 2) break;
                    if (Config.currentMap == 46) {
                        this.selectOption(-1);
                        this.navigateTo(7, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                        return;
                    }
                    this.handleInput(46, -1, -1, -1);
                    return;
                }
                case 11: {
                    if (actor.option.value == 0) {
                        if (Config.currentMap == 28) {
                            this.selectOption(-1);
                            this.navigateTo(-1, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(28, -1, -1, -1);
                        return;
                    }
                    if (actor.option.value != 1) break;
                    for (code = 0; code < Session.actors.size(); ++code) {
                        Actor2 target;
                        if ((target = (Actor2) Session.actors.elementAt(code)) == null)
                            continue;
                        PacketSender.getInstance().sendTargetId(target.actorId);
                    }
                    return;
                }
                case 12: {
                    boolean fromEquipment;
                    int itemOrCost;
                    if (actor.option.value == 0) {
                        if (Config.currentMap == 3) {
                            this.selectOption(-1);
                            this.navigateTo(-1, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(3, -1, -1, -1);
                        return;
                    }
                    fromEquipment = false;
                    itemOrCost = -1;
                    TimedItem targetItem = null;
                    if (actor.option.value == 1) {
                        fromEquipment = true;
                        itemOrCost = (new int[]{})[actor.selector.value];
                        if ((targetItem = actor.equipped[1]) == null) {
                            fromEquipment = false;
                            targetItem = BotController.findItem(itemOrCost);
                        }
                    } else if (actor.option.value == 2) {
                        fromEquipment = true;
                        itemOrCost = 174;
                        if ((targetItem = actor.equipped[9]) == null) {
                            fromEquipment = false;
                            targetItem = BotController.findItem(itemOrCost);
                        }
                    } else if (actor.option.value == 3) {
                        fromEquipment = true;
                        itemOrCost = actor.facing == 1 ? 124 : 125;
                        if ((targetItem = actor.equipped[8]) == null) {
                            fromEquipment = false;
                            targetItem = BotController.findItem(itemOrCost);
                        }
                    }
                    if (targetItem == null) {
                        if (Config.currentMap == 4) {
                            this.selectOption(itemOrCost);
                            this.navigateTo(-1, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(4, -1, -1, -1);
                        return;
                    }
                    itemOrCost = 0;
                    int coinCost = 0;
                    if (targetItem.isEvenModeGroup()) {
                        itemOrCost = (byte) (Session.weightsA[targetItem.slot] / 2);
                        coinCost = Session.sizesA[targetItem.slot];
                    } else if (targetItem.isModeTwo()) {
                        itemOrCost = (byte) (Session.weightsB[targetItem.slot] / 2);
                        coinCost = Session.sizesB[targetItem.slot];
                    } else if (targetItem.isModeOne()) {
                        itemOrCost = (byte) (Session.weightsC[targetItem.slot] / 2);
                        coinCost = Session.sizesC[targetItem.slot];
                    }
                    if (itemOrCost << 1 <= LootTask.findNearestTarget() && coinCost << 1 <= actor.coins) {
                        if (Config.currentMap != 22) {
                            this.handleInput(22, -2, -1, -1);
                            return;
                        }
                        if (fromEquipment) {
                            PacketSender.getInstance().sendByteX(targetItem.info.category);
                            WaitGate.waitAndCheckElapsed();
                        }
                        int previousSlot = targetItem.slot;
                        Session.setState(6, 0, 0);
                        WaitGate.waitAndCheckElapsed();
                        Session.pendingItem = targetItem;
                        int attempt = 0;
                        while (attempt < 2 && targetItem.slot == previousSlot) {
                            Session.pendingBatch = new TimedItem[18];
                            int batchIndex = 0;
                            int collected = 0;
                            for (int j = 0; j < actor.items.length && collected < itemOrCost; ++j) {
                                TimedItem material;
                                if ((material = actor.items[j]) == null || material.info.category != 26 || material.info.tier > 3)
                                    continue;
                                actor.items[j] = null;
                                Session.pendingBatch[batchIndex++] = material;
                                collected += Session.weightsA[material.info.tier];
                            }
                            do {
                                GameUtil.sleepMs(1000L);
                                PacketSender.getInstance().sendCheckSelArm(Session.pendingItem, Session.pendingBatch, false);
                                WaitGate.waitAndCheckElapsed();
                            } while (Session.pendingBatch[0] != null);
                            ++attempt;
                        }
                        Session.pendingItem = null;
                        PacketSender.getInstance().sendByteB(targetItem.bonus);
                        if (targetItem.slot <= previousSlot) break;
                        WaitGate.waitBriefly();
                        return;
                    }
                    if (Config.currentMap == 46) {
                        this.selectOption(1);
                        this.navigateTo(-1, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                        return;
                    }
                    this.handleInput(46, -1, -1, -1);
                    return;
                }
                case 13: {
                    if (actor.option.value == 0) {
                        if (Config.currentMap == 4) {
                            this.selectOption(-1);
                            this.navigateTo(-1, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(4, -1, -1, -1);
                        return;
                    }
                    code = actor.option.value == 1 ? 56 : (actor.option.value == 2 ? 0 : 73);
                    if (Config.currentMap != code) {
                        if (Config.currentMap != targetScreen) {
                            this.handleInput(targetScreen, -2, -1, -1);
                            return;
                        }
                        if (Session.speedLevel < 10 && actor.coins >= 300 * (10 - Session.speedLevel)) {
                            Session.setState(3, 0, 0);
                            PacketSender.getInstance().sendTwoBytesAndShort(7, 1, 10 - Session.speedLevel);
                            WaitGate.waitTwoSeconds();
                            return;
                        }
                        Session.setState(nextState, 0, 0);
                        PacketSender.getInstance().sendIntPair(nextState, 0);
                        Config.saveConfig();
                        return;
                    }
                    if (actor.mp < actor.maxMp / 2 && actor.mp > 0) {
                        actor.useSkillSlot(16);
                    }
                    if (actor.hp < actor.maxHp / 2 && actor.mp > 0) {
                        actor.useSkillSlot(17);
                    }
                    Actor2 target;
                    if (Session.actors.size() > 0 && (target = (Actor2) Session.actors.elementAt(0)) != null) {
                        Skill skill;
                        if (MathUtil.abs(actor.tileX - target.tileX) > (skill = BotController2.currentAction).baseRange || MathUtil.abs(actor.tileY - target.tileY) > skill.baseCount) {
                            if (actor.option.value == 2) {
                                if (!Actor2.canReach(target)) {
                                    Actor2.moveTo(974, 240);
                                    GameUtil.sleepMs(500L);
                                    GameView.instance.scene.click(-1);
                                    GameUtil.sleepMs(250L);
                                    GameView.instance.scene.release(-1);
                                    GameUtil.sleepMs(500L);
                                    return;
                                }
                                Actor2.moveTo(target.tileX < Config.maxTileX ? target.tileX : Config.maxTileX - 50, target.tileY);
                            } else {
                                Actor2.moveTo(target.tileX < Config.maxTileX ? target.tileX : Config.maxTileX - 50, target.tileY);
                            }
                        }
                        BotController2.nearbyBlocks.removeAllElements();
                        BotController2.targetCandidates.removeAllElements();
                        BotController2.targetCandidates.addElement(target);
                        PacketSender.getInstance().sendEntriesAndActors(BotController2.nearbyBlocks, BotController2.targetCandidates, 1);
                        if (System.currentTimeMillis() - skill.lastUseTime < skill.cooldownMillis)
                            return;
                        skill.lastUseTime = System.currentTimeMillis();
                        skill.flashing = true;
                    }
                    return;
                }
                case 14: {
                    if (actor.level >= 15 && (timedItem = BotController.findItem(itemIdsA[actor.selector.value])) != null) {
                        BotController.sendMessage(useItemSound);
                        PacketSender.getInstance().sendByteB(timedItem.bonus);
                        GameUtil.sleepMs(1000L);
                    }
                    if (actor.option.value == 0) {
                        if (Config.currentMap == 29) {
                            this.selectOption(-1);
                            this.navigateTo(-1, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(29, -1, -1, -1);
                        return;
                    }
                    if (actor.option.value == 1) {
                        if (Config.currentMap == 29) {
                            if (BotController.countEmptyInventorySlots() > 1) {
                                if (GameUtil.hasEntityWithId(212)) {
                                    this.selectOption(212);
                                    return;
                                }
                                this.goToRow(Config.zoneId);
                            } else {
                                BotController.sendMessage(dropItemSound);
                                BotController.currentTask = null;
                            }
                        }
                        this.handleInput(29, row, -1, -1);
                        return;
                    }
                    if (actor.option.value != 2) break;
                    if (Config.currentMap == 40) {
                        this.navigateTo(15, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                        this.selectOption(213);
                        return;
                    }
                    this.handleInput(40, -1, -1, -1);
                    return;
                }
                case 15: {
                    if (actor.option.value == 0) {
                        if (Config.currentMap == 63) {
                            this.selectOption(-1);
                            this.navigateTo(-1, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(63, -1, -1, -1);
                        return;
                    }
                    if (Config.currentMap != targetScreen) {
                        this.handleInput(targetScreen, -2, -1, -1);
                        return;
                    }
                    Session.setState(nextState, 0, 0);
                    WaitGate.waitBriefly();
                    this.waitForClear();
                    return;
                }
                case 16: {
                    if (actor.level >= 20 && (timedItem = BotController.findItem(itemIdsB[actor.selector.value])) != null) {
                        BotController.sendMessage(useItemSound);
                        PacketSender.getInstance().sendByteB(timedItem.bonus);
                        GameUtil.sleepMs(1000L);
                    }
                    if (actor.option.value == 0) {
                        if (Config.currentMap == 63) {
                            this.selectOption(-1);
                            this.navigateTo(-1, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(63, -1, -1, -1);
                        return;
                    }
                    if (actor.option.value == 1) {
                        if (Config.currentMap == 63) {
                            this.selectOption(-1);
                            this.navigateTo(23, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                            return;
                        }
                        this.handleInput(63, -1, -1, -1);
                        return;
                    }
                    if (actor.option.value != 2) break;
                    if (Config.currentMap == 47) {
                        this.selectOption(-1);
                        this.navigateTo(24, this.buildFlags(Actor2.anchorX, Actor2.anchorY, Actor2.anchorZ));
                        return;
                    }
                    this.handleInput(47, -1, -1, -1);
                    return;
                }
            }
        }
    }

    @Override
    public String toString() {
        return title2;
    }

    // Each tick: done when the stage is finished, revives when dead, else runs the step of the stage.
    @Override
    protected void execute() {
        Actor2 actor = Actor2.getLocalPlayer();
        if (this.isFinished(actor)) {
            BotController.sendMessage(this.toString());
            BotController.currentTask = null;
        } else if (BotController2.isDead(actor)) {
            this.cancelAttacks(false);
        } else {
            this.handleAction(actor, Session.getMapId(), Session.getTargetIndex());
        }
    }

    @Override
    public boolean isFinished(Actor2 actor) {
        if (actor.state >= 17)
            return true;
        return false;
    }
}
