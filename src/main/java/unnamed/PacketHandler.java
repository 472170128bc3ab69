package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The incoming dispatcher: it reads each message the server sends, in the layouts written at the top of the
 * stand-in server (stubs/java/stubs/GameServer.java), and fills the client's state: the character list, the
 * local player, the map and what is on it, the bag, chat, NPC menus and downloaded images. Tasks waiting on an
 * answer are woken through SignalGate and BotController.
 */
public final class PacketHandler {
	// the bag holds this many places (the server sends only the filled ones)
	private static final int BAG_SIZE = 20;
	// the last server text shown outside the map, and when
	private static String lastAlert;
	private static long lastAlertTime;

	static {
		new SyncList();
	}

	public final void handle(PacketStream message) throws IOException {
		DataInputStream in = message.getDataInput();
		switch (message.command) {
			case -26:
				onText(in.readUTF());
				break;
			case -25: {
				// data tables: the four counts (0), then the exp table by level
				in.readInt();
				long[] table = new long[in.readByte()];
				for (int i = 0; i < table.length; i++) {
					table[i] = in.readLong();
				}
				World.expTable = table;
				break;
			}
			case -23:
				readTemplates(in);
				break;
			case -24:
				readCharacterList(in);
				break;
			case -21:
				readSelf(in);
				break;
			case -30:
				readGroup(in);
				break;
			case 2:
				readMap(in);
				break;
			case 1: {
				Player2 player = World.findPlayer(in.readInt());
				int x = in.readShort();
				int y = in.readShort();
				if (player != null) {
					player.setPosition(x, y);
				}
				break;
			}
			case 3:
				World.players.addElement(readPlayer(in));
				listPlayers();
				break;
			case 25:
				// the party: byte n, n x (int id, byte gender, UTF name), the leader first (n = 0: no party)
				World.partyMembers.removeAllElements();
				for (int n = in.readByte(); n > 0; n--) {
					int id = in.readInt();
					in.readByte();
					World.partyMembers.addElement(new Ally(id, in.readUTF()));
				}
				listPlayers();
				break;
			case 5: {
				Player2 player = World.findPlayer(in.readInt());
				if (player != null) {
					World.players.removeElement(player);
					if (Player2.getLocalPlayer().target == player) {
						Player2.getLocalPlayer().target = null; // the bots' target left: they look for another
					}
				}
				listPlayers();
				break;
			}
			case 60:
			case 61:
				readHits(message.command, in, message.getData());
				break;
			case 64: {
				// a monster hits a player: byte mobIndex, int targetId, int damage, int hpLeft
				in.readByte();
				Player2 target = findCharacter(in.readInt());
				in.readInt();
				int hp = in.readInt();
				if (target != null) {
					setHp(target, hp);
				}
				break;
			}
			case 36: {
				// the zones of the map: how many players each holds
				in.readShort();
				int[] zones = new int[in.readByte()];
				for (int i = 0; i < zones.length; i++) {
					zones[i] = in.readByte();
				}
				World.getInstance().levelIds = zones;
				if (GameBot.activeState == null) {
					SyncList rows = new SyncList();
					for (int i = 0; i < zones.length; i++) {
						rows.addElement(new MenuButton(String.valueOf(zones[i]), World.getInstance(), 1705, new Integer(i)));
					}
					MainCanvas.messageBox.setItems(rows);
				}
				SignalGate.notifyIfPending();
				break;
			}
			case 43: {
				// a player asks to trade: yes accepts (43 with his id)
				int from = in.readInt();
				World.player().requestCount++;
				MainCanvas.showDialogWithIdAndAlt(in.readUTF(), 88844, new Integer(from), 8882, null);
				break;
			}
			case 44: {
				// trade state: 1 open, 0 cancelled, 2 done
				World.busy = World.waiting = in.readByte() == 1;
				World.player().phase = World.player().ackPhase = 0;
				GameBot.sendChatMessage(in.readInt() + " " + in.readUTF());
				break;
			}
			case 45:
				// the partner's offer answers ours
				World.player().ackPhase = 1;
				break;
			case 46:
				World.player().mode = 2;
				break;
			case 48:
				readDialog(in);
				break;
			case 49: {
				// the quest: its map and NPC, then the item and count it asks for, the stage, the step (-1: none
				// taken) and the steps, where the missions (ActionHandler) read them
				World.questMapId = (byte) in.readShort();
				World.questNpcId = in.readByte();
				in.readShort();
				in.readShort();
				Player2 self = Player2.getLocalPlayer();
				self.stage = in.readByte();
				int step = in.readByte();
				self.task = step < 0 ? null : new Player2.Progress();
				if (self.task != null) {
					self.task.index = self.task.step = step;
					self.task.stage = self.stage;
					self.task.steps = new int[in.readByte()];
				}
				break;
			}
			case 62: {
				Entity entity = findEntity(in.readByte());
				if (entity != null) {
					entity.setHealth(0, entity.maxHealth);
					World.entities.removeElement(entity);
				}
				break;
			}
			case 63: {
				Entity entity = readMonster(in);
				Entity old = findEntity(entity.index);
				if (old != null) {
					World.entities.removeElement(old);
				}
				World.entities.addElement(entity);
				break;
			}
			case -14: {
				int picker = in.readInt();
				Actor actor = findActor(in.readShort());
				if (actor != null) {
					actor.active = true;
					World.actors.removeElement(actor);
				}
				if (picker == Player2.getLocalPlayer().id) {
					SignalGate.notifyIfPending();
				}
				break;
			}
			case -13:
				World.actors.addElement(readGround(in));
				break;
			case 11:
				readBag(in);
				SignalGate.notifyIfPending();
				break;
			case 12:
				readStats(in);
				break;
			case 92: {
				in.readInt();
				String from = in.readUTF();
				onChat(from, in.readUTF());
				break;
			}
			case -22:
			case -20:
				onChat(in.readUTF(), in.readUTF());
				break;
			case 47:
				readNpcMenu(in);
				break;
			case 29: {
				in.readByte();
				in.readByte();
				String text = in.readUTF();
				ActionQueue.pop();
				GameBot.sendChatMessage(text);
				SignalGate.notifyIfPending();
				break;
			}
			case 125:
				readBlob(in);
				break;
			default:
				break;
		}
	}

	// the connection failed or ended: the relogin runs if the bot was on, else back to the login
	public final void onDisconnect() {
		MainCanvas.clearDialogs();
		MainCanvas.dialogs.autoCloseTicks = 0; // the log-in's wait banner closed early (here, by the readers below) ends with its count
		BotController.printStatus();
	}

	// a server text: the level run reads its lines, the player sees it (in the game as a line across the top,
	// elsewhere as an alert); tasks waiting on an answer go on
	private static void onText(String text) {
		LevelController.parseLevelLine(text);
		MainCanvas.menuActive = false;
		if (MainCanvas.currentScreen == World.screen && World.screen != null) {
			TitleBanner.show(text, 75);
		} else {
			MainCanvas.dialogs.autoCloseTicks = 0; // over the log-in's wait banner: the alert waits for its button
			MainCanvas.showAlert(text);
			lastAlert = text;
			lastAlertTime = System.currentTimeMillis();
		}
		SignalGate.notifyIfPending();
		BotController.wakeWaiters();
	}

	private static void onChat(String from, String text) {
		World.texts.addElement(from + ": " + text);
		GameBot.sendChatMessage(from + ": " + text);
	}

	// T = short templateId, byte type, short iconId, UTF name
	private static void readTemplates(DataInputStream in) throws IOException {
		int count = in.readShort();
		for (int i = 0; i < count; i++) {
			short id = in.readShort();
			byte type = in.readByte();
			in.readShort();
			String name = in.readUTF();
			ItemRegistry.register(new ItemDef(id, type, (byte) 0, name, name, (byte) 0, (short) 0, (short) 0, false));
		}
	}

	// C = UTF name, byte gender, short level, short head, short body, short leg, short hat (-1 = none)
	private static void readCharacterList(DataInputStream in) throws IOException {
		SaveSlotMenu menu = SaveSlotMenu.getInstance();
		menu.slotNames = new String[3];
		menu.slotTypes = new byte[3];
		menu.scores = new int[3];
		menu.faceIds = new int[3];
		menu.bodyIds = new int[3];
		menu.legIds = new int[3];
		menu.hatIds = new int[3];
		menu.slotInfos = new String[] {"", "", ""};
		menu.noSaves = true;
		int count = in.readByte();
		for (int i = 0; i < count; i++) {
			Player2 character = new Player2();
			readCharacter(in, character);
			if (i < 3) {
				menu.slotNames[i] = character.name;
				menu.slotTypes[i] = (byte) character.gender;
				menu.scores[i] = character.level;
				menu.faceIds[i] = character.head;
				menu.bodyIds[i] = character.body;
				menu.legIds[i] = character.leg;
				menu.hatIds[i] = character.hat;
				World.partTable(character.head);
				World.partTable(character.body);
				World.partTable(character.leg);
				World.partTable(character.hat);
			}
		}
		menu.selectedSlot = 0;
		// a list that comes back after a create or select follows its refusal: the refusal stays shown
		boolean refused = System.currentTimeMillis() - lastAlertTime < 2000L
				&& (MainCanvas.currentScreen instanceof LevelSelectScreen || MainCanvas.currentScreen == menu);
		MainCanvas.clearDialogs();
		MainCanvas.dialogs.autoCloseTicks = 0;
		MainCanvas.menuActive = false;
		menu.onEnter();
		if (refused) {
			MainCanvas.showAlert(lastAlert);
		}
		BotController.wakeWaiters();
	}

	private static void readCharacter(DataInputStream in, Player2 character) throws IOException {
		character.name = character.playerName = in.readUTF();
		character.gender = in.readByte();
		character.level = character.combatLevel = in.readShort();
		character.head = in.readShort();
		character.body = in.readShort();
		character.leg = in.readShort();
		character.hat = in.readShort();
	}

	// P = int id, C, short x, short y, int hp, int maxHp
	private static Player2 readPlayer(DataInputStream in) throws IOException {
		Player2 player = new Player2();
		player.id = player.playerId = in.readInt();
		readCharacter(in, player);
		int x = in.readShort();
		int y = in.readShort();
		player.setPosition(x, y);
		player.hp = player.health = in.readInt();
		player.maxHp = in.readInt();
		return player;
	}

	// int id, C, int exp, int hp, int maxHp, int mp, int maxMp, int gold, bag, skills: the local player
	private static void readSelf(DataInputStream in) throws IOException {
		Player2.resetAll();
		Player2 local = Player2.getLocalPlayer();
		local.id = local.playerId = in.readInt();
		readCharacter(in, local);
		local.exp = in.readInt();
		local.hp = local.health = in.readInt();
		local.maxHp = in.readInt();
		local.mana = local.points = in.readInt();
		local.maxMana = in.readInt();
		local.gold = local.money = in.readInt();
		readBag(in);
		int skills = in.readByte();
		for (int i = 0; i < skills; i++) {
			Tower skill = new Tower();
			skill.typeId = in.readShort();
			skill.slotIndex = in.readShort();
			skill.tier = in.readShort();
			skill.baseRange = in.readShort(); // the bot's reach (AutoWalker: on x, baseCapacity on y)
			skill.baseCapacity = in.readShort();
			skill.type = new TowerClass();
			skill.type.index = skill.typeId;
			if (skill.typeId >= 0 && skill.typeId < World.skillSlots.length) {
				World.skillSlots[skill.typeId] = i;
			}
			local.towers.addElement(skill);
			local.skills.addElement(skill);
			local.skillList.addElement(skill);
			if (local.weapon == null) {
				local.weapon = skill;
			}
		}
		SaveSlotMenu.selectedName = local.name;
		MainCanvas.clearDialogs();
		MainCanvas.dialogs.autoCloseTicks = 0;
		MainCanvas.menuActive = false;
	}

	// byte n, n x B (byte bagIndex, short templateId, int quantity): the whole bag; the bag index is the item's
	// rank (what the item senders write) and its slot
	private static void readBag(DataInputStream in) throws IOException {
		int count = in.readByte();
		GameItem[] bag = new GameItem[BAG_SIZE];
		for (int i = 0; i < count; i++) {
			int slot = in.readByte();
			GameItem item = new GameItem();
			item.typeId = in.readShort();
			item.count = in.readInt();
			item.slot = item.rank = slot;
			item.definition = ItemRegistry.find((short) item.typeId);
			if (slot >= bag.length) {
				GameItem[] grown = new GameItem[slot + 1];
				System.arraycopy(bag, 0, grown, 0, bag.length);
				bag = grown;
			}
			bag[slot] = item;
		}
		Player2 local = Player2.getLocalPlayer();
		local.items = local.inventory = World.inventory = bag;
		World.getActions().refresh();
	}

	// int hp, int maxHp, int mp, int maxMp, short level, int exp, int gold
	private static void readStats(DataInputStream in) throws IOException {
		Player2 local = Player2.getLocalPlayer();
		setHp(local, in.readInt());
		local.maxHp = in.readInt();
		local.mana = local.points = in.readInt();
		local.maxMana = in.readInt();
		local.level = local.combatLevel = in.readShort();
		local.exp = in.readInt();
		local.gold = local.money = in.readInt();
	}

	// a character's hp; the local player's death opens the respawn prompt (its button asks to respawn, -9)
	private static void setHp(Player2 character, int hp) {
		boolean dies = character == Player2.getLocalPlayer() && character.health > 0 && hp <= 0;
		character.hp = character.health = hp;
		if (dies) {
			MainCanvas.showDialogWithButtonOnly(StringConstants.dialogText, new MenuButton(StringConstants.okLabel, MainCanvas.instance, 88845, null));
		}
	}

	// the PacketHandler group: a sub-command byte, then its layout
	private static void readGroup(DataInputStream in) throws IOException {
		switch (in.readByte()) {
			case 0: {
				Player2 character = findCharacter(in.readInt());
				for (int part = 0; part < 5; part++) {
					short templateId = in.readShort();
					GameItem item = null;
					if (templateId >= 0) {
						item = new GameItem();
						item.typeId = templateId;
						item.definition = ItemRegistry.find(templateId);
						item.level = in.readByte();
						item.timeMillis = in.readLong();
						item.rank = in.readByte();
						int options = in.readByte();
						for (int i = 0; i < options; i++) {
							in.readUnsignedByte();
							in.readInt();
						}
					}
					if (character != null) {
						character.equipment[part] = item;
					}
				}
				break;
			}
			case 1: {
				Player2 character = findCharacter(in.readInt());
				in.readShort();
				boolean shown = in.readByte() != 0;
				if (character != null) {
					character.hasEffects = shown;
				}
				break;
			}
			case 2: {
				int id = in.readShort();
				String label = in.readUTF();
				int seconds = in.readInt();
				int slot = in.readShort();
				in.readByte();
				int map = in.readShort();
				int done = in.readInt();
				// kept by its id where the tasks read it (Player2.getFrameInfo: FarmState 1, LevelController 0): the
				// map it is for (h) and how much of its seconds is done (x); a status sent again updates the one kept,
				// which the running task holds
				FrameInfo[] kept = new FrameInfo[Math.max(Player2.frameInfos.length, id + 1)];
				System.arraycopy(Player2.frameInfos, 0, kept, 0, Player2.frameInfos.length);
				if (kept[id] == null) {
					kept[id] = new FrameInfo((byte) id, done, seconds, label, label, slot, map);
				}
				kept[id].x = done;
				kept[id].y = seconds;
				kept[id].w = slot;
				kept[id].h = map;
				kept[id].label = label;
				Player2.frameInfos = kept;
				GameBot.sendChatMessage(label + " " + Util.formatDuration(seconds));
				break;
			}
			default:
				break;
		}
	}

	// the map the player enters, and everything on it
	private static void readMap(DataInputStream in) throws IOException {
		// the map and zone, under each name the bot's tasks read them (ModeToggleTask and CombatTask: currentStep,
		// currentTarget; ChaseTask: chaseStep, chaseTargetIndex; WaitScreen: currentPosition; the missions: stepTarget)
		Config.stepTarget = Config.currentMap = Config.currentStep = Config.chaseStep = in.readShort();
		Config.currentLevel = Config.currentTarget = Config.chaseTargetIndex = Config.currentPosition = in.readByte();
		Config.backgroundId = in.readByte();
		Config.maxX = in.readShort();
		Config.groundY = in.readShort();
		int x = in.readShort();
		int y = in.readShort();
		World.clearObjects();
		int npcs = in.readByte();
		Monster.types = new MonsterType[128]; // by NPC id, as the missions look an NPC's type up (ActionHandler)
		for (int i = 0; i < npcs; i++) {
			int npcId = in.readByte();
			int templateId = in.readShort();
			int npcX = in.readShort();
			int npcY = in.readShort();
			MonsterType type = Monster.types[npcId] = new MonsterType();
			type.kind = type.spriteId = templateId;
			type.label = in.readUTF();
			type.parts = new String[0][];
			Monster npc = new Monster(0, 0, npcX, npcY, npcId);
			npc.id = npcId;
			npc.name = npc.playerName = type.label;
			npc.setPosition(npcX, npcY);
			World.monsters.addElement(npc);
		}
		int mobs = in.readByte();
		for (int i = 0; i < mobs; i++) {
			World.entities.addElement(readMonster(in));
		}
		int ground = in.readByte();
		for (int i = 0; i < ground; i++) {
			World.actors.addElement(readGround(in));
		}
		int players = in.readByte();
		for (int i = 0; i < players; i++) {
			World.players.addElement(readPlayer(in));
		}
		Player2.getLocalPlayer().setPosition(x, y);
		Player2.getLocalPlayer().target = Player2.getLocalPlayer().selected = null; // the one picked stays behind
		listPlayers();
		MainCanvas.clearDialogs();
		MainCanvas.dialogs.autoCloseTicks = 0;
		MainCanvas.menuActive = false;
		MainCanvas.setupLevel(Config.backgroundId);
		World.getInstance().onEnter();
		SignalGate.notifyIfPending();
		BotController.wakeWaiters();
	}

	// the bot menu's follow list (106): the other players on the map
	private static void listPlayers() {
		CommandRouter.entries.removeAllElements();
		for (int i = 0; i < World.players.size(); i++) {
			Player2 player = (Player2) World.players.elementAt(i);
			CommandRouter.entries.addElement(new LevelData(player.name, (short) player.id));
		}
		// and the party's members (World.partyMembers, also allies) to their characters on the map
		for (int i = 0; i < World.partyMembers.size(); i++) {
			Ally ally = (Ally) World.partyMembers.elementAt(i);
			ally.character = findCharacter(ally.id);
		}
	}

	// M = byte index, short typeId, short x, short y, int hp, int maxHp
	private static Entity readMonster(DataInputStream in) throws IOException {
		int index = in.readByte();
		int typeId = in.readShort();
		int x = in.readShort();
		int y = in.readShort();
		int hp = in.readInt();
		Entity monster = new Entity(index, typeId, x, y, hp, in.readInt());
		monster.kind = typeId == 0 ? 3 : 0; // the stand-in's quarry (type 0) ranks 3, the kind the kill-count task hunts
		return monster;
	}

	// G = short itemMapId, short templateId, short x, short y
	private static Actor readGround(DataInputStream in) throws IOException {
		short itemMapId = in.readShort();
		short templateId = in.readShort();
		int x = in.readShort();
		return new Actor(itemMapId, templateId, x, in.readShort());
	}

	// int attackerId, byte n, n x (byte mobIndex | int targetId, int damage, int hpLeft); the running bot
	// task reads the attacker itself
	private static void readHits(byte command, DataInputStream in, byte[] payload) throws IOException {
		int attacker = in.readInt();
		int count = in.readByte();
		for (int i = 0; i < count; i++) {
			if (command == 60) {
				Entity entity = findEntity(in.readByte());
				in.readInt();
				int hp = in.readInt();
				if (entity != null) {
					entity.setHealth(hp, entity.maxHealth);
				}
			} else {
				Player2 target = findCharacter(in.readInt());
				in.readInt();
				int hp = in.readInt();
				if (target != null) {
					setHp(target, hp);
				}
			}
		}
		AutoWalker task = GameBot.activeState;
		if (task != null) {
			task.setMode(command);
			task.setInput(payload);
			task.handleCommand();
		}
		if (attacker == Player2.getLocalPlayer().id) {
			SignalGate.notifyIfPending();
		}
	}

	// byte npcId, byte n, n x UTF line: the menu opens with the NPC as the player's target
	private static void readNpcMenu(DataInputStream in) throws IOException {
		int npcId = in.readByte();
		int count = in.readByte();
		SyncList items = new SyncList();
		String[][] lines = new String[count][];
		for (int i = 0; i < count; i++) {
			lines[i] = new String[] {in.readUTF()};
			items.addElement(new MenuButton(lines[i][0], MainCanvas.instance, 88817, null));
		}
		// the NPC's lines, where the missions' step looks for its line (ActionHandler: types[npc].parts[line][0])
		Monster.types[npcId].parts = lines;
		for (int i = 0; i < World.monsters.size(); i++) {
			Player2 npc = (Player2) World.monsters.elementAt(i);
			if (npc.id == npcId) {
				Player2.getLocalPlayer().target = npc;
			}
		}
		if (items.size() > 0) {
			MainCanvas.messageBox.setItems(items);
		}
		SignalGate.notifyIfPending();
	}

	// byte kind, int id1, int id2, int value, UTF text: the server's dialog of that kind, whose buttons fire the
	// event ids with the value as the event reads it; the SMS event (8883) opens the SMS prompt
	private static void readDialog(DataInputStream in) throws IOException {
		int kind = in.readByte();
		int id1 = in.readInt();
		int id2 = in.readInt();
		int value = in.readInt();
		String text = in.readUTF();
		Object data = id1 == 88818 || id1 == 88819 || id1 == 888181 ? (Object) new Short((short) value)
				: id1 == 8889 || id1 == 888391 ? (Object) String.valueOf(value)
				: id1 == 88812 || id1 == 88840 || id1 == 88841 ? (Object) World.findPlayer(value) : new Integer(value);
		MenuButton ok = new MenuButton(StringConstants.okLabel, MainCanvas.instance, id1, data);
		if (id1 == 8883) {
			MainCanvas.instance.showDialogWithButton(StringConstants.okLabel, StringConstants.cancelLabel, (short) value, text, text);
		} else if (kind == 1) {
			MainCanvas.showDialogWithIdAndAlt(text, id1, data, id2, data);
		} else if (kind == 2) {
			MainCanvas.inputPanel.show(text, ok, 0);
		} else if (kind == 3) {
			MainCanvas.formInputs.show(text, ok, new MenuButton(StringConstants.cancelLabel, MainCanvas.instance, 8882, null), 0, 0);
		} else {
			MainCanvas.showDialogWithButtonOnly(text, ok);
		}
	}

	// byte kind, int id, int len, len bytes: images and data the client asked for
	private static void readBlob(DataInputStream in) throws IOException {
		int kind = in.readByte();
		int id = in.readInt();
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		switch (kind) {
			case 0:
				SpriteCache.cacheImage(id, data);
				break;
			case 1:
				ImageStore.storeImage((short) id, data);
				break;
			case 2: {
				DataBlock entry = (DataBlock) ImageStore.secondaryCache.get("" + id);
				if (entry == null) {
					ImageStore.secondaryCache.put("" + id, entry = new DataBlock());
				}
				entry.data = data;
				break;
			}
			case 3:
				AnimEffect.storeSlot((short) id, data);
				break;
			case 4:
				AnimEffect.storePage((short) id, data);
				break;
			default:
				break;
		}
	}

	private static Entity findEntity(int index) {
		for (int i = 0; i < World.entities.size(); i++) {
			Entity entity = (Entity) World.entities.elementAt(i);
			if (entity.index == index) {
				return entity;
			}
		}
		return null;
	}

	private static Actor findActor(int itemMapId) {
		for (int i = 0; i < World.actors.size(); i++) {
			Actor actor = (Actor) World.actors.elementAt(i);
			if (actor.typeId == itemMapId) {
				return actor;
			}
		}
		return null;
	}

	// the local player or another player on the map
	private static Player2 findCharacter(int id) {
		if (id == Player2.getLocalPlayer().id) {
			return Player2.getLocalPlayer();
		}
		return World.findPlayer(id);
	}
}
