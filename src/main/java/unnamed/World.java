package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The in-game screen and the state of the map the player is on, as the server last told it: the other players,
 * the monsters (entities), the NPCs (monsters), the ground items (actors), the party, the bag and the camera.
 * The dispatcher (PacketHandler) fills it; the bot tasks read it.
 */
public class World extends BaseScreen implements Listener {
	private static World instance;
	// the in-game screen (the instance), the screen shown after leaving the game, and pop-ups over it
	public static World screen;
	public static BaseScreen exitScreen;
	public static Object activeFocus;
	public static Object overlay;
	public static Object pendingScreen;
	// what is on the map
	public static SyncList players = new SyncList();
	public static SyncList playerList = players;
	public static SyncList entities = new SyncList();
	public static SyncList monsters = new SyncList();
	public static SyncList actors = new SyncList();
	public static SyncList mapObjects = new SyncList();
	public static SyncList objects = new SyncList();
	public static SyncList effects = new SyncList();
	public static SyncList items = new SyncList();
	public static SyncList texts = new SyncList();
	public static SyncList itemList = new SyncList();
	public static SyncList objectList = new SyncList();
	// the party: its members (Ally), the allies on the map, and the parties seen
	public static SyncList partyMembers = new SyncList();
	public static SyncList allies = partyMembers;
	public static SyncList parties = new SyncList();
	// the local player's bag and the items of a trade or upgrade
	public static GameItem[] inventory = new GameItem[0];
	public static GameItem[] units = new GameItem[0];
	public static GameItem[] selectedUnits = new GameItem[0];
	public static GameItem[] upgradeMaterials = new GameItem[0];
	public static GameItem upgradeTarget;
	// tables sent by the server (their data is hidden; they stay empty until it comes)
	public static int[] skillSlots = new int[256];
	public static int[] itemTypes = new int[256];
	public static AnimFrames[] frameSets = new AnimFrames[0];
	public static PartTable[] partTables = new PartTable[0];
	public static Descriptor[] descriptors = new Descriptor[0];
	public static Anim[] animations = new Anim[64];
	public static long[] expTable = new long[0];
	public static int[] evenKindPoints = new int[0];
	public static int[] evenKindPrice = new int[0];
	public static int[] secondKindPoints = new int[0];
	public static int[] secondKindPrice = new int[0];
	public static int[] kindOnePoints = new int[0];
	public static int[] kindOnePrice = new int[0];
	// camera, view and map geometry
	public static int cameraX;
	public static int cameraY;
	public static int viewWidth;
	public static int viewHeight;
	public static int groundY;
	public static int worldX;
	public static int worldY;
	public static int scrollX;
	public static int scrollSpeed;
	public static int offsetX;
	public static int offsetY;
	public static int width;
	public static int height;
	public static int lastHeight;
	public static int idleTicks;
	public static int tickCount;
	public static int idleCounter;
	public static int storageLevel;
	// selections and modes
	public static byte selectedId;
	public static int selectedSlot;
	public static int selectedIndex = -1;
	public static byte channel;
	public static int phase;
	public static boolean blocked;
	public static boolean busy;
	public static boolean waiting;
	public static boolean menuMode;
	public static boolean active;
	// the quest the player follows: its map and NPC, and the kind of the NPC selected
	public static byte questMapId = -1;
	public static byte questNpcId = -1;
	private static byte selectedKindValue = -1;
	// the zones of the map and how many players each holds; null while asked for
	public int[] levelIds;
	// images of the soft keys and of the small effects
	public static Image buttonHighlight;
	public static Image buttonNormal;
	public static Image buttonStrip;
	public static Image smallEffectFrames;
	public static Image largeEffectFrames;
	public static Image badgeFrames;
	public static Image smallBadgeFrames;
	public static Image smallBadgeFramesAlt;
	public static Image mediumBadgeFrames;
	private static final ActionState actionState = new ActionState();
	private static final Actions actions = new Actions();
	private static final Session session = new Session();

	static {
		// the part tables the screens name before the server has named any look
		for (int id = 0; id < 16; id++) {
			partTable(id);
		}
		new SyncList();
	}

	/** An overhead animation: its frames. */
	public static final class Anim {
		public Frame[] frames = new Frame[0];
	}

	/** One frame of an overhead animation: a sprite and its offset. */
	public static final class Frame {
		public int sprite;
		public int dx;
		public int dy;
	}

	/** The bot's action state: its mode, its steps and the actions queued for it. */
	public static final class ActionState {
		public int mode;
		public int nextStep;
		public int baseStep;
		public SyncList queue = new SyncList();

		public final void setMode(int mode) {
			this.mode = mode;
			this.nextStep = this.baseStep;
		}

		// queues an action on an item (repeated or once)
		public final void queueAction(String action, GameItem item, boolean repeat) {
			if (item != null) {
				this.queue.addElement(new Object[] {action, item, new Boolean(repeat)});
			}
		}
	}

	/** The in-game action menu: its tabs, the one chosen, and whether the bag view must be rebuilt. */
	public static final class Actions {
		public int selected;
		public boolean dirty;

		public final void select(int tab) {
			this.selected = tab;
			this.dirty = true;
		}

		public final void refresh() {
			this.dirty = true;
		}
	}

	/** A trade: its phase and mode on our side, and the partner's requests and acknowledgement. */
	public static final class Session {
		public int phase;
		public int mode;
		public int state;
		public int requestCount;
		public int ackPhase;

		public final void setState(int state) {
			this.state = state;
		}
	}

	public static World getInstance() {
		if (instance == null) {
			instance = screen = new World();
		}
		return instance;
	}

	// the listener the in-game buttons go to
	public static World getCurrent() {
		return getInstance();
	}

	public static ActionState getActionState() {
		return actionState;
	}

	public static Actions getActions() {
		return actions;
	}

	public static Session getSession() {
		return session;
	}

	public static Session player() {
		return session;
	}

	// the NPC (or other map object) of that type on the map
	public static Player2 findByType(int type) {
		for (int i = 0; i < monsters.size(); i++) {
			Monster npc = (Monster) monsters.elementAt(i);
			if (npc.type != null && npc.type.kind == type) {
				return npc;
			}
		}
		return null;
	}

	// the bag item of that type
	public static GameItem findItem(int typeId) {
		for (int i = 0; i < inventory.length; i++) {
			if (inventory[i] != null && inventory[i].typeId == typeId) {
				return inventory[i];
			}
		}
		return null;
	}

	public static GameItem findItemByName(String name) {
		for (int i = 0; i < inventory.length; i++) {
			if (inventory[i] != null && inventory[i].definition != null && name.equals(inventory[i].definition.label)) {
				return inventory[i];
			}
		}
		return null;
	}

	public static Player2 findPlayer(int id) {
		for (int i = 0; i < players.size(); i++) {
			Player2 player = (Player2) players.elementAt(i);
			if (player.id == id) {
				return player;
			}
		}
		return null;
	}

	// makes the NPC of that kind the local player's target before its menu is asked for (nothing is sent)
	public static void spawnActor(int type, int menu, int unused) {
		Player2 npc = findByType(type);
		if (npc != null) {
			Player2.getLocalPlayer().target = npc;
		}
	}

	// opens an NPC's menu
	public static void openMenu(int npc, int menu, int unused) {
		ServerLink.getInstance().sendThreeBytes(npc, menu, unused);
	}

	// chooses a line (and sub-line) of an NPC's menu
	public static void setMenuChoice(int npc, int line, int subLine) {
		ServerLink.getInstance().sendFourBytes((byte) 0, npc, line, subLine);
	}

	// the part table of a look id; the tables' data is hidden with the art, so a look the server names gets a
	// blank placeholder table (every part frame 0 at the origin)
	public static PartTable partTable(int id) {
		if (id < 0) {
			id = 0;
		}
		if (id >= partTables.length) {
			PartTable[] grown = new PartTable[id + 1];
			System.arraycopy(partTables, 0, grown, 0, partTables.length);
			partTables = grown;
		}
		if (partTables[id] == null) {
			PartTable table = partTables[id] = new PartTable(1);
			for (int i = 0; i < table.parts.length; i++) {
				table.parts[i] = new Bonus(0, 0, 0);
			}
		}
		return partTables[id];
	}

	public static byte questMap() {
		return questMapId;
	}

	public static byte questNpc() {
		return questNpcId;
	}

	// the kind of the NPC the player has selected, -1 when none
	public static void refreshSelection() {
		Player2 selected = Player2.getLocalPlayer().selected;
		selectedKindValue = selected instanceof Monster && ((Monster) selected).type != null ? (byte) ((Monster) selected).type.kind : -1;
	}

	public static byte selectedKind() {
		return selectedKindValue;
	}

	public static boolean isBusy() {
		return busy || blocked;
	}

	public static void setActive(boolean on) {
		active = on;
	}

	// centres an area of that size on the screen
	public static void setSize(int w, int h) {
		width = w;
		height = h;
		offsetX = (MainCanvas.screenWidth - w) / 2;
		offsetY = (MainCanvas.screenHeight - h) / 2;
	}

	// everything on the map goes
	public static void clearObjects() {
		players.removeAllElements();
		entities.removeAllElements();
		monsters.removeAllElements();
		actors.removeAllElements();
		mapObjects.removeAllElements();
		objects.removeAllElements();
		effects.removeAllElements();
		items.removeAllElements();
		texts.removeAllElements();
		selectedIndex = -1;
	}

	public static void resetState() {
		blocked = busy = waiting = menuMode = false;
		phase = 0;
		cameraX = cameraY = 0;
		partyMembers.removeAllElements();
		inventory = new GameItem[0];
		MessageBar.setText("");
	}

	// back to the start of the map: the camera on the player
	public static void restart() {
		follow(Player2.getLocalPlayer());
	}

	// the frame's ambient effects
	public static void refresh() {
		idleCounter++;
	}

	// asks for the zones of the map; levelIds stays null until they come
	public final void requestLevelIds() {
		this.levelIds = null;
		ServerLink.getInstance().sendEmpty36();
	}

	// leaves the game
	public final void close() {
		ServerLink.getInstance().sendEmptyR();
		clearObjects();
	}

	public final void refreshInventory() {
		actions.refresh();
	}

	// puts the camera so the character is in the middle of the view
	public static void follow(Player2 player) {
		cameraX = Math.max(0, player.posX - viewWidth / 2);
		cameraY = Math.max(0, player.posY - viewHeight / 2);
	}

	// what is drawn over every screen while in the game: the message bar and the pop-up
	public static void drawOverlay(Graphics2 g) {
		if (MainCanvas.currentScreen == screen && screen != null) {
			MessageBar.draw(g);
			if (Stage.current != null) {
				Stage.current.render(g);
			}
		}
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		viewWidth = MainCanvas.screenWidth;
		viewHeight = MainCanvas.screenHeight;
		exitScreen = this; // the auto re-login (AutoRunner) retries until the map is entered again
		this.upTarget = new MenuButton(StringConstants.menuLabel, 100, null);
		this.leftTarget = new MenuButton(StringConstants.backLabel, MainCanvas.instance, 8886, null);
		restart();
	}

	// the camera follows the player only in the map: the screens after it take touches unshifted
	@Override
	public final void onExit() {
		super.onExit();
		cameraX = cameraY = 0;
	}

	@Override
	public final void onEvent(int id, Object data) {
		Player2 local = Player2.getLocalPlayer();
		switch (id) {
			case 1701: // private chat: to a name, a text
				ServerLink.getInstance().sendTwoStrings(MainCanvas.formInputs.firstField.getText(), MainCanvas.formInputs.secondField.getText());
				MainCanvas.clearDialogs();
				return;
			case 1702: // party chat
				ServerLink.getInstance().sendStringG(MainCanvas.inputPanel.textField.getText());
				MainCanvas.clearDialogs();
				return;
			case 1710:
				MainCanvas.formInputs.show(StringConstants.dialogText, new MenuButton(StringConstants.sendLabel, this, 1701, null),
						new MenuButton(StringConstants.cancelLabel, MainCanvas.instance, 8882, null), 0, 0);
				return;
			case 1711:
				MainCanvas.inputPanel.show(StringConstants.dialogText, new MenuButton(StringConstants.sendLabel, this, 1702, null), 0);
				return;
			case 1713: // a party with the picked player
				if (local.selected != null && players.contains(local.selected)) {
					SyncList party = new SyncList();
					party.addElement(local.selected);
					ServerLink.getInstance().sendPlayerIds(party);
				}
				return;
			case 1712: // map chat
				MainCanvas.inputPanel.show(StringConstants.dialogText, new MenuButton(StringConstants.sendLabel, MainCanvas.instance, 1700, null), 0);
				return;
			case 1703: // a skill
				local.weapon = (Tower) data;
				ServerLink.getInstance().sendShort41(local.weapon.type.index);
				return;
			case 1704: // the zones of the map (the answer opens their menu)
				requestLevelIds();
				return;
			case 1705:
				ServerLink.getInstance().sendCPacketD(((Integer) data).intValue(), 0);
				return;
			case 1706: // trade: ask the selected player, offer the selected bag item, confirm
				if (local.selected != null) {
					ServerLink.getInstance().sendIntC(local.selected.id);
				}
				return;
			case 1707:
				ServerLink.getInstance().sendCountedUnitIds(0, new GameItem[] {inventory[selectedSlot]});
				return;
			case 1708:
				ServerLink.getInstance().sendEmptyG();
				return;
			case 1709: // a bag item: its menu
				selectedSlot = ((Integer) data).intValue();
				int[] ids = {131, 1707, 143, 144, 145, 146, 147, 148, 109, 110, 111, 149, 155};
				SyncList rows = new SyncList();
				for (int i = 0; i < ids.length; i++) {
					rows.addElement(new MenuButton(StringConstants.okLabel, this, ids[i], null));
				}
				MainCanvas.messageBox.setItems(rows);
				return;
			default:
				CommandRouter.getInstance().handleCommand(id, data);
		}
	}

	// the NPCs and players of the map in turn
	private static void selectNext(Player2 local) {
		mapObjects.removeAllElements();
		for (int i = 0; i < monsters.size(); i++) {
			mapObjects.addElement(monsters.elementAt(i));
		}
		for (int i = 0; i < players.size(); i++) {
			mapObjects.addElement(players.elementAt(i));
		}
		if (mapObjects.size() > 0) {
			selectedIndex = (mapObjects.indexOf(local.selected) + 1) % mapObjects.size();
			local.selected = local.target = (Player2) mapObjects.elementAt(selectedIndex);
		}
	}

	private static void attack(Player2 local) {
		SyncList mobs = new SyncList();
		SyncList targets = new SyncList();
		if (local.selected != null && players.contains(local.selected)) {
			targets.addElement(local.selected);
		} else {
			Entity nearest = null;
			for (int i = 0; i < entities.size(); i++) {
				Entity mob = (Entity) entities.elementAt(i);
				if (nearest == null || TrigMath.distance(local.posX, local.posY, mob.posX, mob.posY) < TrigMath.distance(local.posX, local.posY, nearest.posX, nearest.posY)) {
					nearest = mob;
				}
			}
			if (nearest != null) {
				mobs.addElement(nearest);
			}
		}
		ServerLink.getInstance().sendListsByMode(mobs, targets, 1);
	}

	private static void pickUp(Player2 local) {
		Actor nearest = null;
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = (Actor) actors.elementAt(i);
			if (nearest == null || TrigMath.distance(local.posX, local.posY, actor.x, actor.y) < TrigMath.distance(local.posX, local.posY, nearest.x, nearest.y)) {
				nearest = actor;
			}
		}
		if (nearest != null) {
			Player2.moveTo(nearest.x, nearest.y);
			ServerLink.getInstance().sendShortF(nearest.typeId);
		}
	}

	// the map's menu (#): chats, skills, zones, trade, respawn, the map helpers of the bot, leaving
	private void showMapMenu() {
		SyncList rows = new SyncList();
		Player2 local = Player2.getLocalPlayer();
		for (int i = 0; i < local.skills.size(); i++) {
			rows.addElement(new MenuButton(StringConstants.okLabel, this, 1703, local.skills.elementAt(i)));
		}
		int[] ids = {1712, 1710, 1711, 1713, 1704, 1706, 1708, 88845, 99, 120, 137, 8886};
		for (int i = 0; i < ids.length; i++) {
			rows.addElement(new MenuButton(StringConstants.okLabel, ids[i] > 8000 ? (Listener) MainCanvas.instance : this, ids[i], null));
		}
		MainCanvas.messageBox.setItems(rows);
	}

	// the arrow keys walk the player a step a press; each step goes to the server
	@Override
	public final void processActions() {
		Player2 local = Player2.getLocalPlayer();
		if (!blocked && MainCanvas.inputEnabled) {
			int dx = (MainCanvas.keyPressedFlags[4] ? -4 : 0) + (MainCanvas.keyPressedFlags[6] ? 4 : 0);
			int dy = (MainCanvas.keyPressedFlags[2] ? -4 : 0) + (MainCanvas.keyPressedFlags[8] ? 4 : 0);
			if ((dx != 0 || dy != 0) && Player2.canMoveTo(local.posX + dx, local.posY + dy)) {
				local.setPosition(local.posX + dx, local.posY + dy);
				if (dx != 0) {
					local.facing = dx > 0 ? 1 : 0;
				}
				ServerLink.getInstance().updatePosition(local.posX, local.posY);
				follow(local);
			}
		}
		// the * key opens the bot's task menu (CommandRouter 1217), as the menu key opens its main menu (100);
		// 1 picks the next NPC or player (FIRE walks to it), 3 attacks (the picked player, else the nearest
		// monster), 7 picks up the nearest ground item, 9 opens the bag, 0 map chat, # the map's menu
		if (MainCanvas.keyDownFlags[10]) {
			onEvent(1217, null);
		}
		if (MainCanvas.keyDownFlags[1]) {
			selectNext(local);
		}
		if (MainCanvas.keyDownFlags[3]) {
			attack(local);
		}
		if (MainCanvas.keyDownFlags[7]) {
			pickUp(local);
		}
		if (MainCanvas.keyDownFlags[9]) {
			SyncList rows = new SyncList();
			for (int i = 0; i < inventory.length; i++) {
				if (inventory[i] != null) {
					rows.addElement(new MenuButton(inventory[i].definition != null ? inventory[i].definition.label : "", this, 1709, new Integer(i)));
				}
			}
			MainCanvas.messageBox.setItems(rows);
		}
		if (MainCanvas.keyDownFlags[0]) {
			onEvent(1712, null);
		}
		if (MainCanvas.keyDownFlags[11]) {
			showMapMenu();
		}
		super.processActions();
	}

	@Override
	public final void onPause() {
		for (int i = 0; i < players.size(); i++) {
			((Player2) players.elementAt(i)).tick();
		}
		for (int i = 0; i < monsters.size(); i++) {
			((Player2) monsters.elementAt(i)).tick();
		}
		Player2.getLocalPlayer().tick();
		super.onPause();
	}

	@Override
	public final void render(Graphics2 g) {
		g.setColor(0);
		g.fillRectangle(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		MainCanvas.drawBackground(g);
		g.translateOrigin(-cameraX, -cameraY);
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = (Actor) actors.elementAt(i);
			if (!actor.active && actor.info != null) {
				SpriteCache.drawFrameFlipped(g, actor.info.typeId, actor.x, actor.y, 0, 33);
				drawBlock(g, 0xffd040, actor.x - 3, actor.y - 6, 6, 6, 0, 0);
			}
		}
		for (int i = 0; i < entities.size(); i++) {
			Entity entity = (Entity) entities.elementAt(i);
			if (entity.phase != 0) {
				SpriteCache.drawFrameFlipped(g, entity.typeId, entity.posX, entity.posY, 0, 33);
				drawBlock(g, 0xd03030, entity.posX - 6, entity.posY - 12, 12, 12, entity.health, entity.maxHealth);
			}
		}
		for (int i = 0; i < monsters.size(); i++) {
			Player2 npc = (Player2) monsters.elementAt(i);
			drawBlock(g, 0x30c0c0, npc.posX - 5, npc.posY - 16, 10, 16, 0, 0);
			npc.paint(g);
		}
		for (int i = 0; i < players.size(); i++) {
			Player2 player = (Player2) players.elementAt(i);
			drawBlock(g, 0x3060ff, player.posX - 5, player.posY - 16, 10, 16, player.health, player.maxHp);
			player.paint(g);
		}
		Player2 self = Player2.getLocalPlayer();
		drawBlock(g, 0xffffff, self.posX - 5, self.posY - 16, 10, 16, self.health, self.maxHp);
		self.paint(g);
		g.translateOrigin(cameraX, cameraY);
		super.render(g);
	}

	// the art of items, monsters, NPCs and players is not in this build (no sprite table, blank images from the
	// server): each is also drawn as a plain block, with a bar of its hit points where it has them
	private static void drawBlock(Graphics2 g, int color, int x, int y, int width, int height, int hp, int maxHp) {
		g.setColor(color);
		g.fillRectangle(x, y, width, height);
		if (maxHp > 0) {
			g.setColor(0x30d030);
			g.fillRectangle(x, y - 3, width * Math.max(0, hp) / maxHp, 2);
		}
	}
}
