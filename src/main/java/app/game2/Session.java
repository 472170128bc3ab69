package app.game2;

import javax.microedition.lcdui.Image;

// The world screen and the state of the map the player is on: the other players, the monsters (items), the items
// lying on the ground (units), the NPCs, the party, the trade in progress and the tables the server sent.
public final class Session extends PlayScreen implements Listener {
    private static Session instance;

    // what is on the map
    public static ObjectList players = new ObjectList();
    public static ObjectList items = new ObjectList();
    public static ObjectList units = new ObjectList();
    public static ObjectList npcs = new ObjectList();
    public static ObjectList partyMembers = new ObjectList();
    public static ObjectList visiblePlayers = new ObjectList();
    public static ObjectList effects = new ObjectList();
    public static ObjectList entries = new ObjectList();
    public static ObjectList expiringRecords = new ObjectList();
    public static ObjectList goldDrops = new ObjectList();
    public static ObjectList projectiles = new ObjectList();
    public static ObjectList floatingTexts = new ObjectList();

    // tables the server sends
    // body-part frame sets (the art is not in this build: blank sets, more are added as the server names parts)
    public static SlotSet[] slotSets = blankSlotSets(16);
    // overlays over NPCs, among them the quest marks 57 and 62 (their art is not in this build: none is drawn)
    public static Animation[] overlays = new Animation[63];
    public static FrameSet[] frameSets = new FrameSet[0];
    public static FrameSet[] effectFrameSets = new FrameSet[0];
    public static StageType[] stageTypes = new StageType[0];
    public static SkillTemplate[] skillTable = new SkillTemplate[0];
    public static long[] thresholds = new long[0];
    // the zones of the map as the server lists them (null until it has answered)
    public int[] mapIds;
    public static int[] evenSizes = new int[0];
    public static int[] evenLimits = new int[0];
    public static int[] groupSizes = new int[0];
    public static int[] groupLimits = new int[0];
    public static int[] classSizes = new int[0];
    public static int[] classLimits = new int[0];

    // art of the world screen (not in this build: blank placeholders of the sizes the painters cut from)
    public static Image buttonImage = blank(70, 26);
    public static Image buttonPressedImage = blank(70, 26);
    public static Image panelSheet = blank(29, 162);
    public static Image tabActive = blank(70, 26);
    public static Image tabInactive = blank(70, 26);
    public static Image smallIconStrip = blank(16, 16);
    public static Image altSmallIconStrip = blank(16, 16);
    public static Image mediumIconStrip = blank(24, 24);
    public static Image bigIconStrip = blank(32, 32);
    public static Image tallIconStrip = blank(16, 32);
    public static Image dotStrip = blank(8, 8);

    // the view: its size and the world point at its top left corner
    public static int viewWidth;
    public static int viewHeight;
    public static int cameraX;
    public static int cameraY;
    public static int topY;
    // frame counter of the menu backgrounds
    public static int backgroundScroll;
    // data of a screen that is dropped when another screen shows
    public static Object pendingData;
    private static boolean menuActive;

    // chat and menus
    public static boolean chatOpen;
    public static int chatIndex;
    public static boolean tabAlert;
    public static boolean hidden;
    public static boolean inputBlocked;
    public static byte defaultFlag;
    public static int selectedId;
    public static int actionStep;
    private static boolean suspended;
    private static boolean menuShown;
    private static long lastStepTime;

    // trade
    public static boolean tradeActive;
    public int offerState;
    public int offerAmount;
    public static GameItem[] offeredItems = new GameItem[0];
    private static TradeState tradeState = new TradeState();
    // the list of items of the panel the server opened last
    public static GameItem[] panelItems;
    // items chosen for an upgrade
    public static GameItem activeUnit;
    public static GameItem[] pendingUnits = new GameItem[0];
    public static int upgradeCount;

    // the current quest: the map and the NPC it leads to
    private static byte questMap = -1;
    private static byte questNpc = -1;
    private static byte code = -1;

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public static SlotSet[] blankSlotSets(int count) {
        SlotSet[] sets = new SlotSet[count];
        for (int id = 0; id < count; id++) {
            sets[id] = blankSlotSet();
        }
        return sets;
    }

    public static SlotSet blankSlotSet() {
        SlotSet set = new SlotSet(1);
        for (int i = 0; i < set.slots.length; i++) {
            set.slots[i] = new Cell2();
        }
        return set;
    }

    private static Image blank(int width, int height) {
        return Image.createRGBImage(new int[width * height], width, height, true);
    }

    // The NPC of a template on this map.
    public static Player findNpc(int templateId) {
        for (int i = 0; i < npcs.size(); i++) {
            MapUnit npc = (MapUnit) npcs.elementAt(i);
            if (npc.kind == templateId) {
                return npc;
            }
        }
        return null;
    }

    // Another player on this map, by character id.
    public static Player findPlayer(int id) {
        for (int i = 0; i < players.size(); i++) {
            Player player = (Player) players.elementAt(i);
            if (player.id == id) {
                return player;
            }
        }
        return null;
    }

    public static Item findItem(int index) {
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (item.index == index) {
                return item;
            }
        }
        return null;
    }

    public static Unit findUnit(int id) {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.typeId == id) {
                return unit;
            }
        }
        return null;
    }

    // Opens a panel of the world screen (4: the shop, which the sell tasks open beside the Merchant). This client
    // draws no shop panel and selling (17) needs none open, so nothing is shown or sent.
    public final void openPanel(int panel) {
    }

    // Talks to an NPC: choice item (and sub-choice) of the NPC's menu (cmd 29).
    public static void setAction(int npcTemplateId, int item, int sub) {
        actionStep++;
        PacketSender.getInstance().sendByteThreeInts((byte) 0, npcTemplateId, item, sub);
    }

    public static byte getMainTarget() {
        return questMap;
    }

    public static byte getSecondTarget() {
        return questNpc;
    }

    public static void setQuestTarget(int map, int npc) {
        questMap = (byte) map;
        questNpc = (byte) npc;
    }

    // Forgets the NPC of the current quest step once it has been talked to.
    public static void clearTarget(byte npc) {
        if (questNpc == npc) {
            questNpc = -1;
        }
    }

    // Ends the private chat: map chat goes to everyone again.
    public static void clearTarget() {
        InputOverlay.getInstance().target = null;
    }

    // Works out the NPC the quest marks point at.
    public static void prepare() {
        code = Player.getLocalPlayer().task == null ? -1 : questNpc;
    }

    public static byte nextCode() {
        return code;
    }

    public static TradeState getState() {
        return tradeState;
    }

    public static void setMenuActive(boolean active) {
        menuActive = active;
        if (active) {
            pendingData = null;
        }
    }

    public static void setSuspended(boolean value) {
        suspended = value;
    }

    // Whether the local player is busy (dead, or the world is not running).
    public static boolean isBusy() {
        return suspended || Player.getLocalPlayer().isDead();
    }

    // Empties the map: players, monsters, items, NPCs and effects.
    public static void initGame() {
        players.removeAllElements();
        items.removeAllElements();
        units.removeAllElements();
        npcs.removeAllElements();
        visiblePlayers.removeAllElements();
        effects.removeAllElements();
        AutoBot.clearPendingList();
    }

    // Back to the top left of the map.
    public static void resetLevel() {
        cameraX = 0;
        cameraY = 0;
        tradeActive = false;
        tradeState = new TradeState();
    }

    public static void resetSelection() {
        Player local = Player.getLocalPlayer();
        local.target = null;
        local.targetPlayer = null;
        local.pendingItem = null;
        local.equippedItem = null;
    }

    // Keeps the local player in the middle of the view.
    public static void refresh() {
        Player local = Player.getLocalPlayer();
        cameraX = local.posX - viewWidth / 2;
        cameraY = local.posY - viewHeight * 2 / 3;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        visiblePlayers.removeAllElements();
        for (int i = 0; i < players.size(); i++) {
            Player player = (Player) players.elementAt(i);
            if (GameCanvas.isInsideView(player.posX, player.posY)) {
                visiblePlayers.addElement(player);
            }
        }
    }

    public final void refreshHud() {
        this.leftButton = new UiWidget(StringTable.menuLabel, this, 100, null);
        this.rightButton = new UiWidget(StringTable.backLabel, GameCanvas.instance, 8886, null);
    }

    // The map entered again (CleanupTask): the world is emptied and the zone the player is in asked for (28),
    // whose entry (2) fills it anew.
    public final void reset() {
        initGame();
        resetLevel();
        PacketSender.getInstance().sendByteQuietPair(Config.currentLevel, -1);
    }

    public final void flushActions() {
        actionStep = 0;
        AutoBot.clearPendingList();
        Player.getLocalPlayer().resetAction();
    }

    @Override
    public final void show() {
        viewWidth = GameCanvas.screenWidth;
        viewHeight = GameCanvas.screenHeight - PlayScreen.softkeyHeight;
        topY = 0;
        super.show();
        GameCanvas.setLevel(Config.startLevel);
        suspended = false;
        refreshHud();
        refresh();
    }

    @Override
    public final void onUpdate() {
        refresh();
        for (int i = 0; i < npcs.size(); i++) {
            ((MapUnit) npcs.elementAt(i)).updateOverlay();
        }
        // effects and speech bubbles: each takes itself off the list when it is done
        for (int i = Entity.activeEffects.size() - 1; i >= 0; i--) {
            if (i < Entity.activeEffects.size()) {
                ((Entity) Entity.activeEffects.elementAt(i)).update();
            }
        }
        super.onUpdate();
    }

    // Arrow keys walk, fire attacks the nearest monster, a typed key opens the chat bar.
    @Override
    public final void handleInput() {
        Player local = Player.getLocalPlayer();
        if (chatOpen) {
            handleChatKeys();
            return;
        }
        if (!suspended && !InputOverlay.getInstance().visible && GameCanvas.activeDialog == null
                && System.currentTimeMillis() - lastStepTime >= 200L) {
            int dx = 0;
            int dy = 0;
            if (GameCanvas.keyDownFlags[4]) {
                dx = -24;
            } else if (GameCanvas.keyDownFlags[6]) {
                dx = 24;
            }
            if (GameCanvas.keyDownFlags[2]) {
                dy = -24;
            } else if (GameCanvas.keyDownFlags[8]) {
                dy = 24;
            }
            if (dx != 0 || dy != 0) {
                lastStepTime = System.currentTimeMillis();
                Player.walkTo(Math.max(0, local.posX + dx), Math.max(0, local.posY + dy));
            }
        }
        // fire: talk to an NPC within reach (47), else pick up an item lying at the feet (-14), else attack
        if (GameCanvas.keyPressFlags[5] && !suspended && GameCanvas.activeDialog == null
                && !GameCanvas.effectsManager.active) {
            MapUnit npc = nearestNpc(local);
            Unit unit = nearestUnit(local);
            Item nearest = nearestMonster(local);
            if (npc != null) {
                GameCanvas.keyPressFlags[5] = false;
                local.equippedItem = npc;
                PacketSender.getInstance().sendBytePairWithExtra(npc.info.typeId, -1, 0);
            } else if (unit != null) {
                GameCanvas.keyPressFlags[5] = false;
                local.pendingUnit = unit;
                PacketSender.getInstance().sendShortSlot(unit.typeId);
            } else if (nearest != null) {
                GameCanvas.keyPressFlags[5] = false;
                local.pendingItem = nearest;
                ObjectList targets = new ObjectList();
                targets.addElement(nearest);
                PacketSender.getInstance().sendSelection(targets, new ObjectList(), 1);
            }
        }
        // a soft key a list menu took (or closed it with) this frame is not the world screen's
        boolean menuTook = menuShown || GameCanvas.effectsManager.active;
        menuShown = GameCanvas.effectsManager.active;
        if (!menuTook) {
            super.handleInput();
        }
        GameCanvas.clearKeys();
    }

    // The received chat (MenuNavigator's tabs) while it is open: left/right change the tab, up/down scroll, fire
    // answers the tab's sender privately, the right soft key closes it.
    private void handleChatKeys() {
        MenuNavigator chat = MenuNavigator.getInstance();
        ChatLog tab = chat.getCurrentTab();
        if (GameCanvas.keyPressFlags[4]) {
            chat.selectPrevious();
            chatIndex = chat.getCurrentTab().lines.size() - 1;
        } else if (GameCanvas.keyPressFlags[6]) {
            chat.selectNext();
            chatIndex = chat.getCurrentTab().lines.size() - 1;
        } else if (GameCanvas.keyPressFlags[2]) {
            chatIndex = Math.max(0, Math.min(chatIndex, tab.lines.size() - 1) - 1);
        } else if (GameCanvas.keyPressFlags[8]) {
            chatIndex = Math.min(tab.lines.size() - 1, chatIndex + 1);
        } else if (GameCanvas.keyPressFlags[5]) {
            chatOpen = false;
            InputOverlay.getInstance().owner = this;
            InputOverlay.getInstance().setTarget(tab.sender);
        } else if (GameCanvas.keyPressFlags[13] || GameCanvas.keyPressFlags[12]) {
            chatOpen = false;
        }
        GameCanvas.clearKeys();
    }

    private static void paintChat(ScaledGraphics g) {
        ChatLog tab = MenuNavigator.getInstance().getCurrentTab();
        int lineHeight = PlayScreen.lineHeight + 2;
        int rows = (viewHeight - 20) / lineHeight - 1;
        g.setColor(0x202040);
        g.fillRect(4, 4, GameCanvas.screenWidth - 8, viewHeight - 8);
        BitmapFont.hudFont.drawText(g, String.valueOf(tab.sender), 10, 8, 0);
        int last = chatIndex < 0 || chatIndex >= tab.lines.size() ? tab.lines.size() - 1 : chatIndex;
        for (int i = Math.max(0, last - rows + 1), y = 8 + lineHeight; i <= last; i++, y += lineHeight) {
            BitmapFont.hudFont.drawText(g, String.valueOf(tab.lines.elementAt(i)), 10, y, 0);
        }
    }

    // A letter typed on the world screen opens the chat bar with it; while the bar is open keys go to it.
    @Override
    public final void handleKey(int keyCode) {
        if (InputOverlay.getInstance().visible) {
            InputOverlay.getInstance().input.handleKey(keyCode);
        } else if (keyCode >= 65 && keyCode <= 122 && GameCanvas.activeDialog == null) {
            InputOverlay.getInstance().begin(keyCode, this, null);
        }
    }

    private static MapUnit nearestNpc(Player local) {
        for (int i = 0; i < npcs.size(); i++) {
            MapUnit npc = (MapUnit) npcs.elementAt(i);
            if (GeoMath.distance(local.posX, local.posY, npc.posX, npc.posY) <= 40) {
                return npc;
            }
        }
        return null;
    }

    private static Unit nearestUnit(Player local) {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (!unit.dirty && GeoMath.distance(local.posX, local.posY, unit.targetX, unit.targetY) <= 24) {
                return unit;
            }
        }
        return null;
    }

    private static Item nearestMonster(Player local) {
        Item best = null;
        int bestDistance = -1;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (item.status == 0 || item.status == 1) {
                continue;
            }
            int distance = GeoMath.distance(local.posX, local.posY, item.worldX, item.worldY);
            if (bestDistance == -1 || distance < bestDistance) {
                best = item;
                bestDistance = distance;
            }
        }
        return best;
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.drawBackground(g);
        g.translate(-cameraX, -cameraY);
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (!unit.dirty) {
                g.setColor(0xFFD700);
                g.fillRect(unit.targetX - 3, unit.targetY - 3, 6, 6);
            }
        }
        for (int i = 0; i < npcs.size(); i++) {
            ((MapUnit) npcs.elementAt(i)).paint(g);
        }
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (item.status == 0 || item.status == 1) {
                continue;
            }
            g.setColor(0xC03030);
            g.fillRect(item.worldX - 8, item.worldY - 16, 16, 16);
            if (item.price > 0) {
                g.setColor(0x30C030);
                g.fillRect(item.worldX - 8, item.worldY - 20, 16 * item.count / item.price, 2);
            }
        }
        for (int i = 0; i < players.size(); i++) {
            ((Player) players.elementAt(i)).paint(g);
        }
        Player.getLocalPlayer().paint(g);
        for (int i = 0; i < Entity.activeEffects.size(); i++) {
            ((Entity) Entity.activeEffects.elementAt(i)).draw(g);
        }
        g.translate(cameraX, cameraY);
        if (chatOpen) {
            paintChat(g);
        }
        super.paint(g);
    }

    // Drawn over every screen: the chat bar and the speech bubbles while the world shows.
    public static void render(ScaledGraphics g) {
        if (GameCanvas.currentScreen == instance && instance != null) {
            InputOverlay.getInstance().render(g);
        }
    }

    // Sends a chat line: to one player when a name is given (filed in that player's tab), else to everyone on the map.
    public final void submit(String text, String target) {
        if (text == null || text.equals("")) {
            return;
        }
        if (target != null && !target.equals("")) {
            PacketSender.getInstance().sendTextPair(target, text);
            MenuNavigator.getInstance().updateTab(target, Player.getLocalPlayer().name, text);
            InputOverlay.getInstance().visible = false; // the line is sent: a letter on the map is map chat again
            clearTarget();
        } else {
            PacketSender.getInstance().sendShortTextByte((short) 100, text, defaultFlag);
            Tooltip.create(text, 1000, Player.getLocalPlayer());
        }
    }

    // Widgets without a listener of their own land here.
    public final void handleEvent(int actionId, Object data) {
        onEvent(actionId, data);
    }

    // The world screen's own jobs, a row of the bot menu: skill, item, zone, respawn, party chat, trade (ask, offer,
    // confirm), private chat, the received chat, the profile form, the account screen (register, back to the map).
    public static void showPlayMenu() {
        ObjectList items = new ObjectList();
        for (int id = 401; id <= 412; id++) {
            items.addElement(new UiWidget(String.valueOf(id - 400), id == 412 ? 413 : id, null));
        }
        GameCanvas.effectsManager.open(items);
    }

    @Override
    public final void onEvent(int actionId, Object data) {
        if (BotMenu.handleCommand(actionId, data)) {
            return;
        }
        Player local = Player.getLocalPlayer();
        PacketSender sender = PacketSender.getInstance();
        ObjectList items = new ObjectList();
        switch (actionId) {
            case 401:
                for (int i = 0; i < local.skills.size(); i++) {
                    Ability skill = (Ability) local.skills.elementAt(i);
                    items.addElement(new UiWidget(String.valueOf(skill.template.skillId), 4010, new Integer(i)));
                }
                GameCanvas.effectsManager.open(items);
                break;
            case 4010:
                local.selectedSlot = ((Integer) data).intValue();
                local.selectedAbility = (Ability) local.skills.elementAt(local.selectedSlot);
                sender.sendShortAmount(local.selectedAbility.template.skillId);
                sender.sendLoadRequest();
                break;
            case 402:
                BotMenu.showBag(4020);
                break;
            case 4020:
                sender.sendByteAndCheck(((GameItem) data).tier);
                break;
            case 403:
                for (int zone = 0; zone < (getInstance().mapIds == null ? 3 : getInstance().mapIds.length); zone++) {
                    items.addElement(new UiWidget(String.valueOf(zone), 4030, new Integer(zone)));
                }
                GameCanvas.effectsManager.open(items);
                break;
            case 4030:
                sender.sendByteQuietPair(((Integer) data).intValue(), -1);
                break;
            case 404:
                GameCanvas.clearDialogs();
                sender.sendReadySignal();
                break;
            case 405:
                BotMenu.ask("", 4050, 0, "");
                break;
            case 4050:
                sender.sendReasonText(GameCanvas.formPanel.field.getText());
                GameCanvas.clearDialogs();
                break;
            case 406:
                BotMenu.showPlayers(4060);
                break;
            case 4060:
                GameCanvas.clearDialogs();
                sender.sendIntCode(((Player) data).id);
                break;
            case 407:
                BotMenu.showBag(4070);
                break;
            case 4070:
                offeredItems = new GameItem[]{(GameItem) data};
                sender.sendIntUnitList(0, offeredItems);
                break;
            case 408:
                sender.sendStartSignal();
                break;
            case 409:
                BotMenu.showPlayers(4090);
                break;
            case 4090:
                InputOverlay.getInstance().owner = this;
                InputOverlay.getInstance().setTarget(((Player) data).name);
                break;
            case 410:
                chatOpen = MenuNavigator.getInstance().tabs.size() > 0;
                MenuNavigator.getInstance().selectLast(); // the newest conversation
                chatIndex = chatOpen ? MenuNavigator.getInstance().getCurrentTab().lines.size() - 1 : 0;
                break;
            case 411:
                MainMenu.instance.show();
                break;
            case 413:
                GameCanvas.titleScreen.enterExtendedMode(true);
                break;
            case 412:
                GameCanvas.clearDialogs();
                Util.confirmUrl((String) ((Object[]) data)[0], (short) ((Integer) ((Object[]) data)[1]).intValue());
                break;
            default:
                GameCanvas.instance.onEvent(actionId, data);
                break;
        }
    }
}
