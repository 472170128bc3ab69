package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/*
 * GameServer: a plain stand-in for the game's server (not the game's own server, which is not rebuilt here).
 * One small server for all six clients of the suite (unnamed, game2, app.game, app.game2, game3, app.game3).
 * It listens on 127.0.0.1, port = first argument (default 14444), one thread per client, and keeps a small
 * world in memory (accounts, up to 3 characters each, maps in zones, monsters, ground items, NPCs, trades, quests).
 * Its console (stdin) takes lines such as  dialog <character> <kind> <ids...> <text>  (see CONSOLE below).
 * Start: java -cp <classes> stubs.GameServer [port]      In-process: GameServer.start(port) ... stop().
 *
 * ==== FRAMING (both directions; big-endian DataOutputStream; UTF = writeUTF) ====================================
 *   [cmd:1][len:u16][payload:len]; once the key is sent every byte (cmd, both length bytes, payload) is XORed with
 *   K[i++ % K.length], one running index per direction, both from 0.  Client->server cmd -31: the 2 length bytes
 *   travel in clear and do not advance the index.  Long form: [-32][cmd:1][len:u32][payload] (each byte XORed
 *   once keyed); the stand-in sends it only for payloads > 65535, and accepts it from clients.
 *   Key: client sends E5 00 00 (in clear); the server answers in clear  -27 [n:1][k0..k(n-1)]  with n=1, k0=0:
 *   E5 00 02 01 00  -> K = {0}, so all later traffic is readable (the XOR code still runs).
 *
 * ==== SERVER -> CLIENT (chosen once here; every client's incoming dispatcher reads exactly this) ================
 * Records used below:
 *   C  character  = UTF name, byte gender, short level, short head, short body, short leg, short hat (-1 = none)
 *   P  player     = int id, C, short x, short y, int hp, int maxHp
 *   M  monster    = byte index, short typeId, short x, short y, int hp, int maxHp          (index = what cmd 60 sends)
 *                   typeId 1, 2 plain monsters; 0 the quarry of the Clerk's timed task (its -30/2 slot, 0, names
 *                   the kind: game3 HealState, unnamed FarmState hunt the kind their slot names), ranked priority 3
 *                   (game3 reads it so into GameObject.priority, the rank HealState's chooseTarget(kind, 8) takes;
 *                   unnamed into Entity.kind, which FarmState's updateMove(slot, 8) takes).  Each zone: two
 *                   monsters of type 1, two of type 2, two of type 0.
 *   G  ground item= short itemMapId, short templateId, short x, short y                   (itemMapId = what -14 sends)
 *   B  bag item   = byte bagIndex, short templateId, int quantity                          (bagIndex = what 11/14 send)
 *                   An item keeps its bag index: one sold, used up or traded away leaves its slot empty, 11 and -21
 *                   list the filled slots (n = how many), a new item takes the first empty slot.
 *   N  npc        = byte npcId, short templateId, short x, short y, UTF name               (npcId = what 29/47 send)
 *   T  template   = short templateId, byte type, short iconId, UTF name
 *                   type: 16 hp potion, 17 mp potion (the kinds the clients' bots ask for: game3 HealState,
 *                   game2 AutoPlayer, app.game ActionScreen), 2..6 equipment for slot (type-2), 7 other,
 *                   8 travel scroll (used with 11/14: to the home map 1, zone 0, at the start point).
 *                   Templates 219 and 266 are type 7 (game2 TimedScreen and TutorialScreen, app.game2 ScoreLevel and
 *                   TutorialLevel use them with 11 at a spot and keep them: a 11 on type 7 answers -26 "cannot be
 *                   used" and the item stays); the Merchant sells them.
 *   E  map exit   = short toMapId, short x, short y      (walking within 16 px of (x,y) takes you to toMapId)
 *   R  rank line  = int charId, byte gender, UTF name, int points, short level     (best first; rank = place)
 *
 * cmd  meaning                      payload
 * ---  ---------------------------  -------------------------------------------------------------------------------
 * -27  key (answer to -27)          byte n(=1), byte k0(=0)                                   in clear
 * -26  server text / alert          UTF text     (login failed, register result, "not online", any error/notice)
 * -25  data tables                  ubyte 0, ubyte 0, ubyte 0, byte 0: the four counts every package's own table
 *                                   loader reads first (app.game2 StreamLoader.load, game2 TableEntry.load, game3
 *                                   DataLoader.load, app.game3 DataBank.load, app.game SpawnTable.loadTables: one
 *                                   layout, so nothing tells the clients apart; with counts 0 each reads exactly
 *                                   these 4 bytes); then the exp table: byte n (=100), n x long expTable[level] =
 *                                   exp needed in that level for the next (level x 100, [0] = 100; the exp of 12/-21
 *                                   counts from 0 in each level): the table the jobs index by level (app.game2
 *                                   Session.thresholds, game2 GameScreen.expTable, game3 Game.expTable, app.game3
 *                                   Session.expTable, unnamed World.expTable).  Sent once after login, before -23.
 * -23  item templates               short n, n x T.  Sent once after login, before -24.
 * -24  character list = LOGIN OK    byte n (0..3), n x C.  Also sent again after a failed create/select and after -10.
 * -21  self info (char selected     int id, C, int exp, int hp, int maxHp, int mp, int maxMp, int gold,
 *      or created -> enters game)   byte nBag, nBag x B, byte nSkill, nSkill x (short skillId, short mpCost, short damage,
 *                                   short reachX, short reachY: how far the skill reaches on each axis, in px;
 *                                   the bots walk within it before they attack)
 *                                   Always followed by -30/0 (own equipment) and 2 (map entry).
 *  2   map entry (also after zone   short mapId, byte zone, byte background(0..16, level art), short width,
 *      change 28 / respawn -9)      short height, short myX, short myY, byte nNpc, nNpc x N, byte nMob, nMob x M,
 *                                   byte nGround, nGround x G, byte nPlayer, nPlayer x P  (others, not self),
 *                                   byte nExit, nExit x E;
 *                                   then -30/0 for each other player (and the others get 3 and -30/0 of you),
 *                                   then 49 (quest) and, on entering the game, 50 (both rankings).
 *                                   Every map id exists (made on first entry): the same layout, NPCs and its own
 *                                   monsters in ZONES zones, 1000 x 640 (it holds the fixed spots the clients' tasks
 *                                   walk to: (535,528) and (760,504) on 42, (365,335) on 24, (974,240));  exits in
 *                                   three corners, none between them on the edges: to mapId-1 at (24,624) (if >= 0),
 *                                   mapId+1 at (976,624) (if <= 255), the home map 1 at (976,16) (if not beside it).
 *                                   Entering by an exit puts you 48 px above the exit leading back; from there a
 *                                   walk to a spot, a monster, the bottom edge or another exit crosses no exit.
 *  1   player moved                 int id, short x, short y   (sent to everyone in the zone, the mover included;
 *                                   a client may skip its own id)
 *  3   player joined the zone       P
 *  5   player left the zone         int id
 *  60  monsters hit  (reply to      int attackerId, byte n, n x (byte mobIndex, int damage, int hpLeft)
 *      60/4/73; to all in zone)     (first int = attacker id: the bots' existing 60/61 reading stands)
 *  61  players hit (reply to 61/4/73) int attackerId, byte n, n x (int targetId, int damage, int hpLeft)
 *  64  a monster hits a player      byte mobIndex, int targetId, int damage, int hpLeft   (to all in the zone; the
 *                                   target also gets 12).  A living monster hits the nearest living player within
 *                                   48 px every 1.5 s (damage 5 x type + 0..4).  At hp 0 the player is dead: no move,
 *                                   attack, item use or hits until it sends -9 (respawn: full hp/mp, start point,
 *                                   12 and 2).
 *  62  monster dead                 byte mobIndex        (it respawns later with 63)
 *  63  monster (re)appears          M
 * -14  ground item removed          int pickerId (-1 = none), short itemMapId   (to all in zone; if pickerId is you,
 *                                   the item is in your bag: a 11 follows)
 * -13  ground item added (drop)     G
 *  11  bag (whole bag, after pick-  byte n, n x B
 *      up, use, equip, buy)
 *  12  own stats                     int hp, int maxHp, int mp, int maxMp, short level, int exp, int gold
 *  92  map chat                     int fromId, UTF fromName, UTF text    (to all in the zone, sender included)
 * -22  private chat                 UTF fromName, UTF text
 * -20  party chat                   UTF fromName, UTF text                (to the party, sender included)
 *  25  party                        byte n, n x (int charId, byte gender, UTF name): the leader (who formed it)
 *                                   first.  To every member when a party is formed (client 25) and to the members
 *                                   left when one leaves the game or joins another party (n = 0 when fewer than two
 *                                   are left: no party).
 *  47  NPC menu (answer to 40,       byte npcId, byte n, n x UTF line.   NPCs (npcId = templateId but 0 and 1),
 *      -28/-93, 29/47, line < 0)   on every map:  0 Healer (template 1): heal 5 gold, red/blue potion 10 gold;
 *                                   1 Guard (2): where am I, back to the start;  5 Merchant (5): buy line k = shop
 *                                   line k (a 33 comes with its menu);  13 Gatekeeper (13): zones of this map (-> 36),
 *                                   go to the home map;  20 Elder (20): the quest (take / hand in);  25 Clerk (25):
 *                                   where am I, back to the start, a timed task (-> -30/2); on the home map 1
 *                                   its line 1 is "Level" (see -30/2).  (Six NPCs now, 0 and 1 first as
 *                                   before.)
 *  29  NPC menu answer (to 29, 47   byte npcId, byte line, UTF text   (then 11/12/49/1/2 if the choice changed them)
 *      with a line)
 *  33  shop list (with the          byte npcId, byte n, n x (byte index, short templateId, int price)   (index = what
 *      Merchant's menu)             13 sends: 0 red potion 10, 1 blue potion 10, 2 travel scroll (template 35) 20,
 *                                   3 item 219 20, 4 item 266 20)
 *  36  zones of the map (answer to  short mapId, byte n (= ZONES), n x byte playersInZone   (index = zone for 28;
 *      36, Gatekeeper line 0)       e.g. unnamed World.levelIds, game3 Game.levelIds)
 *  43  trade asked                  int fromId, UTF fromName   (to the asked player; it accepts by sending 43 fromId)
 *  44  trade state                  byte state (1 open, 0 cancelled, 2 done), int partnerId, UTF partnerName
 *                                   (to both sides: tradeActive = state 1; on 2 a 11 and 12 follow for both)
 *  45  the partner's offer          int gold, byte n, n x B (the partner's bag items offered)  (e.g. app.game2
 *                                   getState().response = 1 when it comes)
 *  46  the partner confirmed        int partnerId
 *  48  server dialog                byte kind, int id1, int id2, int value, UTF text
 *                                   kind 0 message + OK (OK fires id1), 1 yes/no (yes fires id1, no fires id2),
 *                                   2 one input field, 3 two input fields (OK fires id1; text = the prompt);
 *                                   id2 = -1 unless kind 1.  Each client opens its own dialog of that kind whose
 *                                   buttons fire those event ids through its own event handler (e.g. app.game2
 *                                   GameCanvas.onEvent, unnamed MainCanvas.showDialogWithButton, game2
 *                                   GameScreen.showConfirm, app.game3 8883), with value as the event's payload where
 *                                   the event reads one (Integer / Short / String of it).  value = the dialog's number.
 *  49  quest                        short mapId, byte npcId, short itemTemplateId, short count, byte stage,
 *                                   byte step, byte nSteps, UTF text.   One plain quest per character: bring count
 *                                   items (template 6, Stone: monsters drop it) to the Elder (20) on mapId (1 + stage
 *                                   % 3).  stage = quests done (0..9, fills e.g. app.game2/game2 Player.phase, unnamed
 *                                   Player2.stage); step -1 = no task (taken at the Elder's line 0), 0 = bring the
 *                                   items, 1 = they are in the bag: report to the Elder (line 0 hands them in: exp,
 *                                   gold, stage + 1, step -1); nSteps = 2 (task.steps length; step = task.step/index).
 *                                   mapId/npcId fill unnamed World.questMapId/questNpcId, app.game2 Session's quest map
 *                                   and NPC.  Sent after 2 and whenever it changes.
 *  50  ranking                      byte list (0 by level, points = level x 100 + exp; 1 by gold, points = gold),
 *                                   byte n (<= 10), n x R.  Both lists after the game is entered and after a level up
 *                                   (e.g. app.game RankPanel = list 0, RankListPanel = list 1).
 * -30  PacketHandler group          first byte = PacketHandler sub-command, layouts as the packages' PacketHandler:
 *                                   0 equipment: int charId, 5 x (short templateId; if >= 0: byte level, long expiry,
 *                                     byte group, byte nOpt, nOpt x (ubyte optType, int value))  (stand-in: nOpt 0)
 *                                   1 icon over a character: int charId, short iconId, byte flag   (not sent)
 *                                   2 timed status: short id, UTF label, int seconds, short slot, byte flag (-2 =
 *                                     ended), short mapId, int done; a client keeps one per id (game3 Game.
 *                                     timedEffects, game2 World.statusIcons, app.game2 Session.expiringRecords,
 *                                     app.game3 Session.notices and Actor2.frames), mapId the map the status is for,
 *                                     done how much of seconds is done (where the dungeon tasks read a status's map
 *                                     and done: unnamed FrameInfo .h map / .x done / .y seconds / .w slot, app.game2
 *                                     progress.cost, app.game3 wave.height, game3 progress.mapId).
 *                                     id 1: sent with the Clerk's (25) line 2, the line the bots' timed tasks choose
 *                                     before they read it (app.game3 SkillTask, game3 HealState, game2
 *                                     ItemRefillState, app.game2 SpecState, app.game ItemScreen, unnamed FarmState:
 *                                     29 25 2 0): id 1, "Timed task", 600 s, slot 0, flag 0, the map it was given
 *                                     on, done 0.
 *                                     id 0, the level (the dungeon tasks: unnamed LevelController, app.game2
 *                                     LevelController, app.game3 LevelScreen, game3 LevelController): on the home map
 *                                     1 (any zone) the Clerk's line 1 is "Level" (elsewhere, the maps 139..148
 *                                     included, its old line "Return to start").  A character's level k = 1 + the
 *                                     levels it has cleared; its fight map = 139 + (k - 1) % 10; its goal 2 of its
 *                                     monsters killed on that map: type 1, plain (rank 0), its slot 1 (the dungeon
 *                                     tasks hunt the slot's type among the plain monsters, flag 1, where the timed
 *                                     task's hunt takes its quarry, type 0, rank 3, flag 8).  Sub-line 0 (29 0 25 1
 *                                     0, or 47 25 1; any sub-line but 2 and 3): -30/2 id 0, "Level k", 2, slot 1,
 *                                     flag 0, the fight map,
 *                                     done; then 29 "Level k: d of 2 done on map N".  Sub-line 3 (fight): 29 "Level k:
 *                                     fight on map N", then the character is put on map N, zone 0, at the start point
 *                                     (2 and what follows, as the console's map line).  Each type 1 it kills on map N
 *                                     (any zone) adds one to done, up to 2, and -30/2 id 0 comes again with it.
 *                                     Sub-line 2 (cleared): done >= 2: 50 exp, 20 gold (12), k + 1, done 0, 29 "Level
 *                                     k: cleared, ..."; else 29 "Level k: not cleared yet, d of 2 done".
 *                                     Logged: "Clerk line 1 sub-line 0: Level k status sent (-30/2 id 0, map N, done
 *                                     d of 2)", "Clerk line 1 sub-line 3: Level k fight: put on map N", "Level k: done
 *                                     d of 2 on map N (-30/2 id 0 sent)", "Clerk line 1 sub-line 2: Level k cleared;
 *                                     now Level k+1" / "...: Level k not cleared yet: done d of 2".
 * 125  image / data reply           byte kind, int id, int len, len bytes  (blob = int len + bytes, as Util reads)
 *                                   kind 0: sprite frame/icon image  (asked by -28/-115 int id)
 *                                   kind 1: map/tile image           (asked by 125: byte 1, short id)
 *                                   kind 2: tile animation data      (asked by 125: byte 2, short id)
 *                                   kind 3: effect data              (asked by -28/122: byte 1, byte id)
 *                                   kind 4: effect image             (asked by -28/122: byte 0, byte id)
 *                                   images (0,1,4): a blank 1x1 transparent PNG made in code; data (2,3): len 0
 *                                   (the stand-in has no such data).
 *
 * ==== CLIENT -> SERVER (as the clients' own senders write them; X/Y = cmd X, first payload byte Y) ==============
 *  -27           key request (empty)
 *  -29/-125      client info (read and skipped)
 *  -29/-127      log in: UTF account, UTF password, UTF version, UTF, UTF, UTF savedId, byte mode.
 *                account "-1" = guest, known by its savedId: the same savedId logs into the same guest account.
 *  -29/-122      name check: UTF name -> -26 text (free / taken)
 *  118           register: UTF name, UTF password, UTF email -> -26 text   (118 with UTF + short = a prompt answer)
 *  -28/-125      create character: UTF name, byte gender, byte head -> enters game (-21, -30/0, 2) or -26 + -24
 *  -28/-126      select character: UTF name -> -21, -30/0, 2 (and 3 to the others)
 *  1             move: short x, short y
 *  60            attack monsters: byte mobIndex x n (to the end);  61: int playerId x n;
 *  4 / 73        attack both: byte nMob, nMob x byte mobIndex, then int playerId (-1 = none) to the end
 *  41            select skill: short skillId;   74: byte skill slot (index into the -21 skill list)
 *  11            use bag item: byte bagIndex;   14: byte bagIndex, int count
 *  -14           pick up: short itemMapId  (unnamed, game2, app.game, game3 write it; app.game2's -14 writer is
 *                sendShortSlot; app.game3 has no writer yet and uses -14 too)
 *  92            short id, UTF text [, byte channel]: id 100 = map chat (unnamed, game3, app.game3 write it this way);
 *                other ids answer server prompts (a dialog answer, see 48)
 *  -22           private chat: UTF toName, UTF text;   -20: party chat: UTF text
 *  25            form a party: byte n, n x int playerId (sender + those online players become one party,
 *                leaving any other; the sender leads) -> 25 to each member
 *  47            NPC talk: byte npcId, byte line: a line of that NPC's menu chosen, answered as 29 answers it
 *                (-> 29 ...); line < 0 or absent opens the menu (-> 47 (33)).  Every client's first-commit sender
 *                writes these two bytes alone, its third argument unsent (app.game sendByteTriple, app.game2
 *                sendBytePairWithExtra, app.game3 sendBytePair47, game2 sendTwoBytesCmd47, game3/unnamed
 *                sendThreeBytes); its callers, the quest tasks, send (npc, line) with lines 0..2 of the dialog.
 *  40            open NPC menu by template: short templateId (unnamed, app.game, game3, app.game2)       -> 47 (33)
 *  -28/-93       open NPC menu by name: UTF npcName, the N name (game2, app.game3; unnamed, app.game, game3 too)
 *  29            NPC menu: byte kind (0 choose, 1 close), byte npcId, byte line, byte subLine; line < 0 opens the menu;
 *                subLine (0 if absent) matters only for the Clerk's line 1 on the home map 1 (see -30/2)
 *  28            change zone: byte zone, byte itemIndex (read and ignored); a zone the map lacks: no answer
 *  36            zones of this map (empty) -> 36.  On the level maps 139..148 it leaves them: the character is put
 *                on the home map 1, zone 0, at the start point (2 ...; logged "36 on level map N: left for the home map
 *                1"): the dungeon tasks' leave once their level is done (unnamed AutoWalker.retreat, app.game2
 *                escapeDanger, app.game3 leaveArena, game3 escapeFromDanger) steps 400 px from the Gatekeeper and
 *                sends it there, as app.game3's first commit leaves those maps (BotController2.handleInput).
 *  -9            respawn after death;   -10: leave the game
 *  13            buy: byte shopNpcId (any: one shop list), byte index [, short amount (default 1)] -> 11, 12 or -26
 *  17            sell: byte bagIndex (the whole stack; 1 gold each for type 7, else 5 each) -> 11, 12
 *  16            sell a worn item: byte part (the -30/0 part index): 5 gold -> -30/0 to the zone, 12; logged "16: sold
 *                the worn item of part P (template T) for 5 gold" / "16: nothing worn in part P, nothing sold".
 *                Its senders, each at the Merchant (NPC 5) for every item of a kind: app.game2 ClearUnitsTask, over
 *                the worn items (first commit: Player.bodyItems, whose tier PacketHandler:36 sets to the part index),
 *                as ActionTask sends 17 for the bag; app.game ClearTargetsTask and game2 ClearTask send the field
 *                their first commit's -30/0 readers set to the part index on worn items (app.game PacketHandler
 *                units[i].speed = i, game2 PacketHandler jobs[i].progress = i); unnamed ItemPickupTask:77-81 and
 *                LootPickupTask:72-77 send a bag item's rank (its bag index: put the bag item in storage).  The
 *                stand-in cannot tell these senders apart: all six clients' client info (-29/-125) and log-in
 *                (-29/-127) write the same fields, and here the same values (type/platform byte 0, hidden strings
 *                empty, the same device's screen; their flags are the user's settings), but game3's log-in byte (1),
 *                and game3 sends no 16.  So 16 keeps one meaning, the worn part's, and drops unnamed's storage: a
 *                bag index is read as a part (the worn item of that part, if any, is sold; the bag stays as it
 *                was).  The stand-in keeps no storage.
 *  43            trade: int playerId  - asks that player (he gets 43) or, if he asked you, opens it (44 to both);
 *                ignored while you trade
 *  45            trade offer: int gold, byte n, n x byte bagIndex   (replaces your offer, clears both confirms;
 *                the partner gets 45)
 *  46            trade confirm (empty): the partner gets 46; on both confirms gold and items move (44 state 2, 11,
 *                12 to both; a full bag or too little gold: 44 state 0 and -26).  Leaving the game, the map or the
 *                zone (a death's respawn too) cancels the trade (44 state 0 to both sides).
 *                (game3's senders write the ask as 31 and the confirm as 30: taken as 43 and 46.)
 *  dialog answer any message other than 1, 60, 61, 4, 73, 41, 74, -14, -30/any, 125, -28/-72, -28/-115, -28/122 that
 *                comes from a character while a dialog (48) is open on it is logged as that dialog's answer (then
 *                handled as usual).  The clients' dialog events send e.g. (app.game2) 8887 -> 81 int value,
 *                8888 -> 80 int value, 8889 -> 24 UTF, 88811 -> 56 (empty), 88818 -> 92 short value + UTF field,
 *                88819 -> 113 short value, 1608 -> -21 UTF "field1 field2" (one UTF, the two
 *                fields joined by a space), byte 0 (16081: byte 1): all six clients' senders write it so.
 *  -28/-115      image: int id;  125: byte 1|2, short id;  -28/122: byte 1|0, byte id   (-> 125)
 *  -28/-104      int, int: dropped (read and ignored).  Its senders give it no one meaning: app.game2's task 25
 *                (TargetPoller) a bag index at the Gatekeeper and -1 (a travel scroll's bag index where none stands),
 *                ToolScreenB the quest NPC and 0 before it waits for another map, GameCanvas 88838 two 6-digit
 *                numbers of a form; app.game's GameScreen:648 (its 88838, the same two numbers of a form) and
 *                ActionScreen:251 (after Game.switchTo(extra, 0, 0): extra and 0); game2's CombatActionState:322-323
 *                (after World.transition(paramByte2, 0, 0): paramByte2 and 0); none reads an answer, and where it
 *                would take the player is not in it.
 *  anything else (heartbeat -30/-84, keep-alive -28/-72, profile 123 ...) is read and ignored.
 *
 * ==== CONSOLE (stdin of the server; an empty or closed stdin changes nothing) ===================================
 *  dialog <character> <kind> <id1> [<id2>] <text...>   kind 0..3 (or ok, yesno, input, input2); sends 48 to that
 *                character (online); logs "dialog #n -> <character>" and later "dialog #n answered by <character>:
 *                cmd X ..." (the payload as hex, and its UTF strings).
 *  level <character> <n>   sets that character's level to n (1..99, exp 0 in it); if online it gets 12 (own stats,
 *                the level the clients' level-gated jobs read, e.g. game3's timed raid at 30) and both 50.
 *  map <character> <mapId>   puts that online character on map mapId (0..255), zone 0, at the start point, as a
 *                trip through an exit does (2 and what follows it), e.g. map 42 or a level map 139..148.
 *  A wrong line prints the usage.
 */
public class GameServer implements Runnable {
    static final int MAP_ID = 1, BACKGROUND = 1, WIDTH = 1000, HEIGHT = 640, START_X = 200, START_Y = 160, ZONES = 3;
    static final int BAG_SIZE = 20, RESPAWN_MS = 10000, MAX_MAP = 255, EXIT_REACH = 16;
    static final int HIT_REACH = 48, HIT_MS = 1500, LEVELS = 100;

    /** Item templates: id, type (16 hp potion, 17 mp potion, 2..6 equipment slot type-2, 7 other, 8 travel scroll),
     *  icon, name. Monsters drop one of the first six. */
    static final int[][] TEMPLATES = {{1, 16, 1}, {2, 17, 2}, {3, 2, 3}, {4, 3, 4}, {5, 4, 5}, {6, 7, 6}, {35, 8, 35},
            {219, 7, 219}, {266, 7, 266}};
    static final String[] TEMPLATE_NAMES = {"Red potion", "Blue potion", "Wooden sword", "Cloth hat", "Leather coat", "Stone",
            "Travel scroll", "Item 219", "Item 266"};
    static final int DROPS = 6;
    /** The Merchant's shop: template, price. */
    static final int[][] SHOP = {{1, 10}, {2, 10}, {35, 20}, {219, 20}, {266, 20}};
    /** The quest: the Elder, the item to bring and how many, the reward. */
    static final int QUEST_NPC = 20, QUEST_ITEM = 6, QUEST_COUNT = 3, QUEST_EXP = 50, QUEST_GOLD = 20, QUESTS = 9;
    /** Skills: id, mp cost, damage, reach x, reach y. */
    static final int[][] SKILLS = {{1, 0, 10, 40, 30}, {2, 5, 25, 80, 50}, {3, 12, 45, 120, 70}};
    /** Monsters of a zone: type, x, y; the max hp by type. Type 0 is the timed task's quarry (its slot 0). */
    static final int[][] MOBS = {{1, 80, 80}, {1, 380, 90}, {2, 100, 250}, {2, 360, 240}, {0, 560, 120}, {0, 640, 200}};
    static final int[] MOB_HP = {30, 50, 90};
    /** NPCs (the same on every map): id, template, x, y; their names and menu lines. */
    static final int[][] NPCS = {{0, 1, 140, 120}, {1, 2, 300, 120}, {5, 5, 240, 60}, {13, 13, 440, 170},
            {20, 20, 160, 300}, {25, 25, 40, 160}};
    static final String[] NPC_NAMES = {"Healer", "Guard", "Merchant", "Gatekeeper", "Elder", "Clerk"};
    static final String[][] NPC_LINES = {{"Heal (5 gold)", "Buy red potion (10 gold)", "Buy blue potion (10 gold)"},
            {"Where am I?", "Return to start"},
            {"Buy red potion (10 gold)", "Buy blue potion (10 gold)", "Buy travel scroll (20 gold)", "Buy item 219 (20 gold)",
                    "Buy item 266 (20 gold)"},
            {"Zones of this map", "Go to the home map"}, {"Quest"}, {"Where am I?", "Return to start", "Timed task"}};
    /** The Clerk's timed task (its line 2, which the bots' tasks ask for: 29 25 2): -30/2 id, seconds. */
    static final int TIMED_ID = 1, TIMED_SECONDS = 600;
    /** The level (the dungeon tasks: unnamed LevelController, app.game2 LevelController, app.game3 LevelScreen,
     *  game3 LevelController): given by the Clerk's line 1 on the home map (sub-line 0 its status, -30/2 id LEVEL_ID;
     *  2 cleared; 3 fight); level k is fought on map FIRST_LEVEL_MAP + (k - 1) % LEVEL_MAPS, its goal LEVEL_GOAL
     *  monsters of type LEVEL_TYPE (plain, its slot) killed there; the reward for a cleared level; the line's label on
     *  the home map. */
    static final int FIRST_LEVEL_MAP = 139, LEVEL_MAPS = 10, LEVEL_ID = 0, LEVEL_GOAL = 2, LEVEL_EXP = 50, LEVEL_GOLD = 20;
    static final int LEVEL_TYPE = 1;
    static final String LEVEL_LINE = "Level";

    static boolean verbose;
    static final List<String> KINDS = Arrays.asList("ok", "yesno", "input", "input2");

    static final class Account {
        String name, password;
        boolean guest;
        final List<Chr> chars = new ArrayList<Chr>();
    }

    static final class Chr {
        int id, exp, hp, maxHp, mp, maxMp, gold, x, y, skill;
        String name;
        int gender, level, head, body, leg, hat;
        final List<int[]> bag = new ArrayList<int[]>();   // {templateId, quantity}; list index = bag index, null = empty
        final int[] equip = {-1, -1, -1, -1, -1};
        Set<Chr> party;
        int questStage, questStep = -1;
        int levelsCleared, levelDone;   // the level: its number is levelsCleared + 1; its monsters killed on its map
    }

    /** A trade between two players: each side's offered gold and bag indexes, and its confirm. */
    static final class Trade {
        final Connection[] sides;
        final int[] gold = new int[2];
        final int[][] items = {new int[0], new int[0]};
        final boolean[] confirmed = new boolean[2];

        Trade(Connection a, Connection b) {
            sides = new Connection[]{a, b};
        }

        int side(Connection c) {
            return sides[0] == c ? 0 : 1;
        }
    }

    static final class Mob {
        int index, type, x, y, hp, maxHp;
        long respawnAt, nextHit;
    }

    static final class Ground {
        int id, template, x, y;
        long until;
    }

    static final class Zone {
        int mapId, number;
        final Mob[] mobs = new Mob[MOBS.length];
        final List<Ground> ground = new ArrayList<Ground>();
        final List<Connection> players = new ArrayList<Connection>();
    }

    private final ServerSocket serverSocket;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<Connection> online = new ArrayList<Connection>();
    private final Map<Integer, Zone[]> maps = new HashMap<Integer, Zone[]>();
    private final Random random = new Random();
    private int nextCharId = 1, nextGroundId = 1, nextGuest = 1, nextConnection = 1, nextDialog = 1;
    private volatile boolean running = true;
    private Thread acceptThread, tickThread;
    private static byte[] blankPng;

    GameServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        zones(MAP_ID);
    }

    /** The zones of a map; every map id exists, made with the same layout on its first use. */
    private Zone[] zones(int mapId) {
        Zone[] zones = maps.get(mapId);
        if (zones != null) {
            return zones;
        }
        zones = new Zone[ZONES];
        maps.put(mapId, zones);
        for (int z = 0; z < ZONES; z++) {
            Zone zone = zones[z] = new Zone();
            zone.mapId = mapId;
            zone.number = z;
            for (int j = 0; j < MOBS.length; j++) {
                Mob m = zone.mobs[j] = new Mob();
                m.index = j;
                m.type = MOBS[j][0];
                m.x = MOBS[j][1];
                m.y = MOBS[j][2];
                m.hp = m.maxHp = MOB_HP[m.type];
            }
            addGround(zone, 1, 220, 200, 0);
            addGround(zone, 3, 260, 140, 0);
        }
        return zones;
    }

    /** Starts a server on 127.0.0.1:port in this process (accept and tick threads are daemons). */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.acceptThread = new Thread(server, "GameServer-accept");
        server.acceptThread.setDaemon(true);
        server.acceptThread.start();
        server.tickThread = new Thread(new Runnable() {
            public void run() {
                server.tickLoop();
            }
        }, "GameServer-tick");
        server.tickThread.setDaemon(true);
        server.tickThread.start();
        return server;
    }

    /** Stops accepting, closes every client and ends the threads. */
    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed
        }
        if (tickThread != null) {
            tickThread.interrupt();
        }
        synchronized (this) {
            for (Connection c : new ArrayList<Connection>(online)) {
                c.close();
            }
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 14444;
        verbose = true;
        GameServer server = start(port);
        System.out.println("GameServer (stand-in) listening on 127.0.0.1:" + server.getPort());
        Thread console = new Thread(new Runnable() {
            public void run() {
                server.console(new BufferedReader(new InputStreamReader(System.in)));
            }
        }, "GameServer-console");
        console.setDaemon(true);
        console.start();
        server.acceptThread.join();
    }

    /** Reads console lines until the input ends (an empty or closed stdin just ends this thread). */
    void console(BufferedReader in) {
        String line;
        while ((line = readLine(in)) != null) {
            String[] w = line.trim().split("\\s+");
            try {
                int kind = w.length < 5 ? -1 : KINDS.indexOf(w[2]) >= 0 ? KINDS.indexOf(w[2]) : Integer.parseInt(w[2]);
                if (w[0].equals("dialog") && kind >= 0 && w.length > (kind == 1 ? 5 : 4)) {
                    int texts = kind == 1 ? 5 : 4;
                    StringBuilder text = new StringBuilder();
                    for (int j = texts; j < w.length; j++) {
                        text.append(j > texts ? " " : "").append(w[j]);
                    }
                    System.out.println(dialog(w[1], kind, Integer.parseInt(w[3]), kind == 1 ? Integer.parseInt(w[4]) : -1,
                            text.toString()));
                    continue;
                }
                if (w[0].equals("level") && w.length == 3) {
                    System.out.println(level(w[1], Integer.parseInt(w[2])));
                    continue;
                }
                if (w[0].equals("map") && w.length == 3) {
                    System.out.println(map(w[1], Integer.parseInt(w[2])));
                    continue;
                }
            } catch (NumberFormatException e) {
                // not a number where one belongs: the usage below
            }
            if (line.trim().length() > 0) {
                System.out.println("console: dialog <character> <kind 0..3|ok|yesno|input|input2> <id1> [<id2>] <text>"
                        + " | level <character> <n> | map <character> <mapId 0.." + MAX_MAP + ">");
            }
        }
    }

    private static String readLine(BufferedReader in) {
        try {
            return in.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    /** Opens a server dialog (48) on a character that is online; its answer is logged when it comes. */
    synchronized String dialog(String name, int kind, int id1, int id2, String text) {
        Connection c = findOnline(name);
        if (c == null || kind < 0 || kind > 3) {
            return "dialog: " + (c == null ? name + " is not online" : "kind is 0..3");
        }
        c.dialog = nextDialog++;
        c.send(new Msg(48).b(kind).i(id1).i(id2).i(c.dialog).utf(text));
        return "dialog #" + c.dialog + " -> " + c.chr.name;
    }

    /** Sets a character's level (1 .. LEVELS - 1, the -25 exp table's rows); if it is online it gets 12 and both 50. */
    synchronized String level(String name, int level) {
        Chr ch = findChr(name);
        if (ch == null || level < 1 || level >= LEVELS) {
            return "level: " + (ch == null ? "no character " + name : "the level is 1.." + (LEVELS - 1));
        }
        ch.level = level;
        ch.exp = 0;
        Connection c = findOnline(name);
        if (c != null) {
            c.send(stats(ch));
            c.send(ranking(0));
            c.send(ranking(1));
        }
        return "level: " + ch.name + " is level " + level + (c != null ? "" : " (offline)");
    }

    /** Puts an online character on a map, zone 0, at its start point, as a trip through an exit does (2 follows). */
    synchronized String map(String name, int mapId) {
        Connection c = findOnline(name);
        if (c == null || mapId < 0 || mapId > MAX_MAP) {
            return "map: " + (findChr(name) == null ? "no character " + name : c == null ? name + " is not online"
                    : "the map is 0.." + MAX_MAP);
        }
        travel(c, mapId, 0, -1);
        return "map: " + c.chr.name + " is on map " + mapId + " zone 0";
    }

    public void run() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                Connection c;
                synchronized (this) {
                    c = new Connection(this, s, nextConnection++);
                    online.add(c);
                }
                log(c, "connected");
                Thread t = new Thread(c, "GameServer-client-" + c.number);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    void log(Connection c, String text) {
        if (verbose) {
            System.out.println("[stand-in] #" + c.number + (c.chr != null ? " " + c.chr.name : "") + ": " + text);
        }
    }

    private void tickLoop() {
        while (running) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            tick(System.currentTimeMillis());
        }
    }

    /** Dead monsters come back after RESPAWN_MS; dropped items vanish after their time. */
    synchronized void tick(long now) {
        List<Zone> all = new ArrayList<Zone>();
        for (Zone[] zones : maps.values()) {
            all.addAll(Arrays.asList(zones));
        }
        for (Zone zone : all) {
            for (Mob m : zone.mobs) {
                if (m.hp <= 0 && now >= m.respawnAt) {
                    m.hp = m.maxHp;
                    m.x = MOBS[m.index][1];
                    m.y = MOBS[m.index][2];
                    broadcast(zone, mob(new Msg(63), m));
                } else if (m.hp > 0 && now >= m.nextHit) {
                    m.nextHit = now + (hitBack(zone, m) ? HIT_MS : HIT_MS / 2);
                }
            }
            for (int j = zone.ground.size() - 1; j >= 0; j--) {
                Ground g = zone.ground.get(j);
                if (g.until != 0 && now >= g.until) {
                    zone.ground.remove(j);
                    broadcast(zone, new Msg(-14).i(-1).s(g.id));
                }
            }
        }
    }

    /** A monster hits the nearest living player within reach (64 to the zone, 12 to the player); false if none. */
    private boolean hitBack(Zone zone, Mob m) {
        Connection target = null;
        int best = HIT_REACH * HIT_REACH + 1;
        for (Connection o : zone.players) {
            int d = (o.chr.x - m.x) * (o.chr.x - m.x) + (o.chr.y - m.y) * (o.chr.y - m.y);
            if (o.chr.hp > 0 && d < best) {
                best = d;
                target = o;
            }
        }
        if (target == null) {
            return false;
        }
        Chr ch = target.chr;
        int damage = Math.min(ch.hp, 5 * m.type + random.nextInt(5));
        ch.hp -= damage;
        broadcast(zone, new Msg(64).b(m.index).i(ch.id).i(damage).i(ch.hp));
        target.send(stats(ch));
        if (ch.hp <= 0) {
            log(target, "killed by monster " + m.index + "; dead until -9");
        }
        return true;
    }

    synchronized void disconnected(Connection c) {
        leaveZone(c);
        if (c.chr != null) {
            leaveParty(c.chr);
        }
        online.remove(c);
        log(c, "disconnected");
    }

    // ---- dispatch of client messages (ids as in the table at the top) ----

    synchronized void handle(Connection c, int cmd, DataInputStream in) throws IOException {
        if (verbose && cmd != -30) {
            log(c, "cmd " + cmd + " (" + in.available() + " bytes)");
        }
        if (c.dialog != 0) {
            dialogAnswer(c, cmd, in);
        }
        switch (cmd) {
            case -29: {
                int sub = in.readByte();
                if (sub == -127) {
                    login(c, in.readUTF(), in.readUTF(), readRest(in));
                } else if (sub == -122) {
                    String name = in.readUTF();
                    c.send(text(findChr(name) != null ? "The name " + name + " is taken" : "The name " + name + " is free"));
                }
                break;
            }
            case 118: {
                String name = in.readUTF();
                if (in.available() > 2) {
                    register(c, name, in.readUTF());
                }
                break;
            }
            case -28: {
                int sub = in.readByte();
                if (sub == -125) {
                    create(c, in.readUTF(), in.readByte(), in.readByte());
                } else if (sub == -126) {
                    select(c, in.readUTF());
                } else if (sub == -115) {
                    c.send(image(0, in.readInt()));
                } else if (sub == -93) {
                    openNpc(c, npcByName(in.readUTF()));
                } else if (sub == 122) {
                    int kind = in.readByte();
                    int id = in.readByte();
                    if (kind == 1) {
                        c.send(data(3, id));
                    } else if (kind == 0) {
                        c.send(image(4, id));
                    }
                }
                break;
            }
            case 125: {
                int kind = in.readByte();
                int id = in.readShort();
                if (kind == 1) {
                    c.send(image(1, id));
                } else if (kind == 2) {
                    c.send(data(2, id));
                }
                break;
            }
            case 1:
                move(c, in.readShort(), in.readShort());
                break;
            case 60:
                attack(c, readBytes(in), new int[0]);
                break;
            case 61:
                attack(c, new int[0], readInts(in));
                break;
            case 4:
            case 73: {
                int[] mobs = new int[in.readByte()];
                for (int j = 0; j < mobs.length; j++) {
                    mobs[j] = in.readByte();
                }
                attack(c, mobs, readInts(in));
                break;
            }
            case 41:
                selectSkill(c, in.readShort(), -1);
                break;
            case 74:
                selectSkill(c, -1, in.readByte());
                break;
            case 11:
                useItem(c, in.readByte(), 1);
                break;
            case 14:
                useItem(c, in.readByte(), in.readInt());
                break;
            case -14:
                pickUp(c, in.readShort());
                break;
            case 92: {
                int id = in.readShort();
                String text = in.readUTF();
                if (id == 100 && c.chr != null && c.zone != null) {
                    broadcast(c.zone, new Msg(92).i(c.chr.id).utf(c.chr.name).utf(text));
                }
                break;
            }
            case -22:
                privateChat(c, in.readUTF(), in.readUTF());
                break;
            case -20:
                partyChat(c, in.readUTF());
                break;
            case 25: {
                int[] ids = new int[in.readByte()];
                for (int j = 0; j < ids.length; j++) {
                    ids[j] = in.readInt();
                }
                formParty(c, ids);
                break;
            }
            case 47: {
                int npc = in.readByte();
                int line = in.available() > 0 ? in.readByte() : -1;
                if (line < 0) {
                    openNpc(c, npcById(npc));
                } else {
                    chooseNpc(c, npcById(npc), line, 0);
                }
                break;
            }
            case 40:
                openNpc(c, npcByTemplate(in.readShort()));
                break;
            case 29: {
                int kind = in.readByte();
                int npc = in.readByte();
                int line = in.readByte();
                int sub = in.available() > 0 ? in.readByte() : 0;
                if (kind == 0 && line < 0) {
                    openNpc(c, npcById(npc));
                } else if (kind == 0) {
                    chooseNpc(c, npcById(npc), line, sub);
                }
                break;
            }
            case 28:
                changeZone(c, in.readByte());
                break;
            case 36:
                if (c.zone != null && c.zone.mapId >= FIRST_LEVEL_MAP && c.zone.mapId < FIRST_LEVEL_MAP + LEVEL_MAPS) {
                    log(c, "36 on level map " + c.zone.mapId + ": left for the home map " + MAP_ID);
                    travel(c, MAP_ID, 0, -1);
                } else {
                    zoneList(c);
                }
                break;
            case 13: {
                in.readByte();
                int index = in.readByte();
                String failed = buy(c, index, in.available() >= 2 ? in.readShort() : 1);
                if (failed != null) {
                    c.send(text(failed));
                }
                break;
            }
            case 17:
                sell(c, in.readByte());
                break;
            case 16:
                sellWorn(c, in.readByte());
                break;
            case 43:
            case 31:
                askTrade(c, in.readInt());
                break;
            case 45: {
                int gold = in.readInt();
                int[] items = new int[in.readByte()];
                for (int j = 0; j < items.length; j++) {
                    items[j] = in.readByte();
                }
                offer(c, gold, items);
                break;
            }
            case 46:
            case 30:
                confirmTrade(c);
                break;
            case -9:
                respawn(c);
                break;
            case -10:
                if (c.chr != null) {
                    leaveZone(c);
                    leaveParty(c.chr);
                    c.chr = null;
                    c.send(charList(c.account));
                }
                break;
            default:
                break;   // heartbeat, keep-alive, client info, profile ...: read and ignored
        }
    }

    /** A client message other than the routine ones, while a dialog is open on it: logged as the dialog's answer. */
    private void dialogAnswer(Connection c, int cmd, DataInputStream in) throws IOException {
        byte[] p = new byte[in.available()];
        in.mark(p.length);
        in.readFully(p);
        in.reset();
        int sub = p.length > 0 ? p[0] : 0;
        if (Arrays.asList(1, 60, 61, 4, 73, 41, 74, -14, -30, 125).contains(cmd)
                || cmd == -28 && (sub == -72 || sub == -115 || sub == 122)) {
            return;
        }
        StringBuilder hex = new StringBuilder(), texts = new StringBuilder();
        for (int j = 0; j < p.length; j++) {
            hex.append(String.format("%02x", p[j] & 255));
            int n = j + 1 < p.length ? (p[j] & 255) << 8 | p[j + 1] & 255 : 0;
            if (n > 0 && j + 2 + n <= p.length) {
                String t = new String(p, j + 2, n, java.nio.charset.StandardCharsets.UTF_8);
                if (t.matches("[\\p{L}\\p{N}\\p{P}\\p{Zs}]+")) {
                    texts.append(" \"").append(t).append('"');
                }
            }
        }
        System.out.println("dialog #" + c.dialog + " answered by " + (c.chr != null ? c.chr.name : "#" + c.number)
                + ": cmd " + cmd + ", " + p.length + " bytes " + hex + (texts.length() > 0 ? ", texts" + texts : ""));
        c.dialog = 0;
    }

    private static String readRest(DataInputStream in) throws IOException {
        in.readUTF();
        in.readUTF();
        in.readUTF();
        return in.readUTF();   // saved id
    }

    private static int[] readBytes(DataInputStream in) throws IOException {
        int[] r = new int[in.available()];
        for (int j = 0; j < r.length; j++) {
            r[j] = in.readByte();
        }
        return r;
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int[] r = new int[in.available() / 4];
        for (int j = 0; j < r.length; j++) {
            r[j] = in.readInt();
        }
        return r;
    }

    // ---- accounts and characters ----

    private void login(Connection c, String name, String password, String savedId) {
        Account acc;
        if ("-1".equals(name)) {
            String key = savedId.length() > 0 ? "guest " + savedId : null;   // a guest is known by its saved id
            acc = key != null ? accounts.get(key) : null;
            if (acc == null || !acc.guest) {
                acc = new Account();
                acc.guest = true;
                acc.name = key;
                while (acc.name == null || accounts.containsKey(acc.name)) {
                    acc.name = "guest" + nextGuest++;
                }
                acc.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
                accounts.put(acc.name, acc);
            }
        } else {
            acc = accounts.get(name);
            if (acc == null || !acc.password.equals(password)) {
                c.send(text("Wrong account or password"));
                return;
            }
        }
        for (Connection other : new ArrayList<Connection>(online)) {
            if (other != c && other.account == acc) {
                other.close();   // the same account logs in again: the old session ends
            }
        }
        leaveZone(c);
        if (c.chr != null) {
            leaveParty(c.chr);
        }
        c.account = acc;
        c.chr = null;
        log(c, "logged in as " + acc.name);
        Msg tables = new Msg(-25).raw(new byte[4]).b(LEVELS);   // the loaders' four counts 0, then the exp table
        for (int level = 0; level < LEVELS; level++) {
            tables.l(Math.max(1, level) * 100L);
        }
        c.send(tables);
        Msg t = new Msg(-23).s(TEMPLATES.length);
        for (int j = 0; j < TEMPLATES.length; j++) {
            t.s(TEMPLATES[j][0]).b(TEMPLATES[j][1]).s(TEMPLATES[j][2]).utf(TEMPLATE_NAMES[j]);
        }
        c.send(t);
        c.send(charList(acc));
    }

    private void register(Connection c, String name, String password) {
        name = name.trim();
        if (name.length() == 0 || password.length() == 0 || "-1".equals(name)) {
            c.send(text("Account name and password must not be empty"));
        } else if (accounts.containsKey(name)) {
            c.send(text("The account " + name + " already exists"));
        } else {
            Account acc = new Account();
            acc.name = name;
            acc.password = password;
            accounts.put(name, acc);
            c.send(text("Account " + name + " created"));
        }
    }

    private Chr findChr(String name) {
        for (Account acc : accounts.values()) {
            for (Chr ch : acc.chars) {
                if (ch.name.equalsIgnoreCase(name)) {
                    return ch;
                }
            }
        }
        return null;
    }

    private void create(Connection c, String name, int gender, int head) {
        if (c.account == null) {
            c.send(text("Log in first"));
            return;
        }
        name = name.trim();
        if (name.length() == 0 || findChr(name) != null) {
            c.send(text("The name " + name + " is taken"));
            c.send(charList(c.account));
            return;
        }
        if (c.account.chars.size() >= 3) {
            c.send(text("No free character slot"));
            c.send(charList(c.account));
            return;
        }
        Chr ch = new Chr();
        ch.id = nextCharId++;
        ch.name = name;
        ch.gender = gender;
        ch.level = 1;
        ch.head = head;
        ch.body = gender;
        ch.leg = gender;
        ch.hat = -1;
        ch.hp = ch.maxHp = 100;
        ch.mp = ch.maxMp = 50;
        ch.gold = 50;
        ch.bag.add(new int[]{1, 3});
        ch.bag.add(new int[]{2, 2});
        c.account.chars.add(ch);
        log(c, "created " + name);
        enterGame(c, ch);
    }

    private void select(Connection c, String name) {
        if (c.account != null) {
            for (Chr ch : c.account.chars) {
                if (ch.name.equals(name)) {
                    enterGame(c, ch);
                    return;
                }
            }
        }
        c.send(text("No character " + name));
        if (c.account != null) {
            c.send(charList(c.account));
        }
    }

    private void enterGame(Connection c, Chr ch) {
        leaveZone(c);
        if (c.chr != null) {
            leaveParty(c.chr);
        }
        c.chr = ch;
        ch.x = START_X;
        ch.y = START_Y;
        c.send(selfInfo(ch));
        c.send(equipment(ch));
        joinZone(c, zones(MAP_ID)[0]);
        c.send(ranking(0));
        c.send(ranking(1));
    }

    // ---- the map ----

    private void joinZone(Connection c, Zone zone) {
        c.zone = zone;
        Chr me = c.chr;
        Msg m = new Msg(2).s(zone.mapId).b(zone.number).b(BACKGROUND).s(WIDTH).s(HEIGHT).s(me.x).s(me.y);
        m.b(NPCS.length);
        for (int j = 0; j < NPCS.length; j++) {
            m.b(NPCS[j][0]).s(NPCS[j][1]).s(NPCS[j][2]).s(NPCS[j][3]).utf(NPC_NAMES[j]);
        }
        int alive = 0;
        for (Mob mob : zone.mobs) {
            if (mob.hp > 0) {
                alive++;
            }
        }
        m.b(alive);
        for (Mob mob : zone.mobs) {
            if (mob.hp > 0) {
                mob(m, mob);
            }
        }
        m.b(zone.ground.size());
        for (Ground g : zone.ground) {
            m.s(g.id).s(g.template).s(g.x).s(g.y);
        }
        m.b(zone.players.size());
        for (Connection o : zone.players) {
            player(m, o.chr);
        }
        List<int[]> exits = exits(zone.mapId);
        m.b(exits.size());
        for (int[] e : exits) {
            m.s(e[0]).s(e[1]).s(e[2]);
        }
        c.send(m);
        for (Connection o : zone.players) {
            c.send(equipment(o.chr));
            o.send(player(new Msg(3), me));
            o.send(equipment(me));
        }
        zone.players.add(c);
        c.send(questState(me));
        log(c, "entered map " + zone.mapId + " zone " + zone.number);
    }

    /** The exits of a map: {toMapId, x, y} to the maps beside it and to the home map. */
    private static List<int[]> exits(int mapId) {
        List<int[]> exits = new ArrayList<int[]>();
        if (mapId > 0) {
            exits.add(new int[]{mapId - 1, 24, HEIGHT - 16});
        }
        if (mapId < MAX_MAP) {
            exits.add(new int[]{mapId + 1, WIDTH - 24, HEIGHT - 16});
        }
        if (Math.abs(mapId - MAP_ID) > 1) {
            exits.add(new int[]{MAP_ID, WIDTH - 24, 16});
        }
        return exits;
    }

    /** Takes the player to a map's zone: near the exit there that leads back where it came from, else the start. */
    private void travel(Connection c, int mapId, int zone, int fromMap) {
        Chr ch = c.chr;
        leaveZone(c);
        ch.x = START_X;
        ch.y = START_Y;
        for (int[] e : exits(mapId)) {
            if (e[0] == fromMap) {
                ch.x = e[1];
                ch.y = e[2] - 3 * EXIT_REACH;
            }
        }
        joinZone(c, zones(mapId)[zone]);
    }

    private void leaveZone(Connection c) {
        Zone zone = c.zone;
        if (zone == null) {
            return;
        }
        zone.players.remove(c);
        c.zone = null;
        broadcast(zone, new Msg(5).i(c.chr.id));
        Trade t = c.trade;
        if (t != null) {
            Connection other = t.sides[1 - t.side(c)];
            c.trade = other.trade = null;
            other.send(new Msg(44).b(0).i(c.chr.id).utf(c.chr.name));
            c.send(new Msg(44).b(0).i(other.chr.id).utf(other.chr.name));
        }
    }

    private void changeZone(Connection c, int zone) {
        if (c.chr == null || c.zone == null) {
            return;
        }
        if (zone < 0 || zone >= ZONES) {
            return;
        }
        int mapId = c.zone.mapId;
        leaveZone(c);
        joinZone(c, zones(mapId)[zone]);
    }

    private void move(Connection c, int x, int y) {
        if (c.chr == null || c.zone == null || c.chr.hp <= 0) {
            return;
        }
        c.chr.x = Math.max(0, Math.min(WIDTH, x));
        c.chr.y = Math.max(0, Math.min(HEIGHT, y));
        broadcast(c.zone, new Msg(1).i(c.chr.id).s(c.chr.x).s(c.chr.y));
        for (int[] e : exits(c.zone.mapId)) {
            if (Math.abs(c.chr.x - e[1]) <= EXIT_REACH && Math.abs(c.chr.y - e[2]) <= EXIT_REACH) {
                travel(c, e[0], 0, c.zone.mapId);
                return;
            }
        }
    }

    private void respawn(Connection c) {
        if (c.chr == null || c.chr.hp > 0) {
            return;
        }
        Chr ch = c.chr;
        ch.hp = ch.maxHp;
        ch.mp = ch.maxMp;
        Zone zone = c.zone != null ? c.zone : zones(MAP_ID)[0];
        leaveZone(c);
        ch.x = START_X;
        ch.y = START_Y;
        c.send(stats(ch));
        joinZone(c, zone);
    }

    // ---- fighting ----

    private void selectSkill(Connection c, int id, int slot) {
        if (c.chr == null) {
            return;
        }
        for (int j = 0; j < SKILLS.length; j++) {
            if (SKILLS[j][0] == id || j == slot) {
                c.chr.skill = j;
                return;
            }
        }
    }

    private void attack(Connection c, int[] mobs, int[] targets) {
        Chr me = c.chr;
        if (me == null || c.zone == null || me.hp <= 0) {
            return;
        }
        int[] skill = SKILLS[me.skill];
        if (me.mp < skill[1]) {
            return;   // not enough mana: dropped quietly (a bot asks again several times a second)
        }
        me.mp -= skill[1];
        Zone zone = c.zone;
        List<Mob> hitMobs = new ArrayList<Mob>();
        for (int index : mobs) {
            if (index >= 0 && index < zone.mobs.length && zone.mobs[index].hp > 0 && !hitMobs.contains(zone.mobs[index])) {
                hitMobs.add(zone.mobs[index]);
            }
        }
        if (!hitMobs.isEmpty()) {
            Msg m = new Msg(60).i(me.id).b(hitMobs.size());
            for (Mob mob : hitMobs) {
                int damage = Math.min(mob.hp, damage(me, skill));
                mob.hp -= damage;
                m.b(mob.index).i(damage).i(mob.hp);
            }
            broadcast(zone, m);
            for (Mob mob : hitMobs) {
                if (mob.hp <= 0) {
                    killed(c, zone, mob);
                }
            }
        }
        List<Connection> hit = new ArrayList<Connection>();
        for (int id : targets) {
            for (Connection o : zone.players) {
                if (o != c && o.chr.id == id && o.chr.hp > 0 && !hit.contains(o)) {
                    hit.add(o);
                }
            }
        }
        if (!hit.isEmpty()) {
            Msg m = new Msg(61).i(me.id).b(hit.size());
            for (Connection o : hit) {
                int damage = Math.min(o.chr.hp, damage(me, skill));
                o.chr.hp -= damage;
                m.i(o.chr.id).i(damage).i(o.chr.hp);
            }
            broadcast(zone, m);
            for (Connection o : hit) {
                o.send(stats(o.chr));
            }
        }
        if (!hitMobs.isEmpty() || !hit.isEmpty()) {
            c.send(stats(me));
        } else {
            me.mp += skill[1];   // nothing alive was hit: no mana spent
        }
    }

    private int damage(Chr me, int[] skill) {
        int bonus = me.equip[0] >= 0 ? 5 : 0;
        return skill[2] + me.level * 2 + bonus + random.nextInt(5);
    }

    private void killed(Connection c, Zone zone, Mob mob) {
        Chr me = c.chr;
        mob.respawnAt = System.currentTimeMillis() + RESPAWN_MS;
        broadcast(zone, new Msg(62).b(mob.index));
        me.gold += 3 * mob.type;
        gainExp(c, 10 * mob.type);
        if (mob.type == LEVEL_TYPE && zone.mapId == levelMap(me) && me.levelDone < LEVEL_GOAL) {
            me.levelDone++;
            c.send(levelStatus(me));
            log(c, LEVEL_LINE + " " + (me.levelsCleared + 1) + ": done " + me.levelDone + " of " + LEVEL_GOAL + " on map "
                    + zone.mapId + " (-30/2 id " + LEVEL_ID + " sent)");
        }
        int template = TEMPLATES[random.nextInt(DROPS)][0];
        Ground g = addGround(zone, template, mob.x, mob.y, System.currentTimeMillis() + 60000);
        broadcast(zone, new Msg(-13).s(g.id).s(g.template).s(g.x).s(g.y));
    }

    /** Adds exp; each level up (exp needed = level x 100, as the -25 exp table says) sends both rankings. */
    private void gainExp(Connection c, int exp) {
        Chr me = c.chr;
        me.exp += exp;
        while (me.exp >= me.level * 100) {
            me.exp -= me.level * 100;
            me.level++;
            me.maxHp += 10;
            me.maxMp += 5;
            me.hp = me.maxHp;
            me.mp = me.maxMp;
            c.send(ranking(0));
            c.send(ranking(1));
        }
    }

    private Ground addGround(Zone zone, int template, int x, int y, long until) {
        Ground g = new Ground();
        g.id = nextGroundId;
        nextGroundId = nextGroundId >= 32000 ? 1 : nextGroundId + 1;
        g.template = template;
        g.x = x;
        g.y = y;
        g.until = until;
        zone.ground.add(g);
        return g;
    }

    // ---- items ----

    private static int typeOf(int template) {
        for (int[] t : TEMPLATES) {
            if (t[0] == template) {
                return t[1];
            }
        }
        return 7;
    }

    /** Adds to the bag (potions and other items stack); false when the bag is full. */
    private static boolean addToBag(Chr ch, int template, int quantity) {
        int type = typeOf(template);
        if (type == 16 || type == 17 || type == 7) {
            for (int[] it : ch.bag) {
                if (it != null && it[0] == template) {
                    it[1] += quantity;
                    return true;
                }
            }
        }
        int free = ch.bag.indexOf(null);
        if (free >= 0) {
            ch.bag.set(free, new int[]{template, quantity});
            return true;
        }
        if (ch.bag.size() >= BAG_SIZE) {
            return false;
        }
        ch.bag.add(new int[]{template, quantity});
        return true;
    }

    private void pickUp(Connection c, int id) {
        if (c.chr == null || c.zone == null) {
            return;
        }
        for (Ground g : c.zone.ground) {
            if (g.id == id) {
                if (!addToBag(c.chr, g.template, 1)) {
                    c.send(text("The bag is full"));
                    return;
                }
                c.zone.ground.remove(g);
                broadcast(c.zone, new Msg(-14).i(c.chr.id).s(g.id));
                c.send(bag(c.chr));
                questProgress(c);
                return;
            }
        }
        // the item is gone: dropped quietly, as for a refused skill
    }

    private void useItem(Connection c, int index, int count) {
        Chr ch = c.chr;
        if (ch == null || index < 0 || index >= ch.bag.size() || ch.bag.get(index) == null || ch.hp <= 0) {
            return;
        }
        int[] it = ch.bag.get(index);
        int type = typeOf(it[0]), old = -1;
        count = Math.max(1, Math.min(count, it[1]));
        if (type == 16) {
            ch.hp = Math.min(ch.maxHp, ch.hp + 50 * count);
        } else if (type == 17) {
            ch.mp = Math.min(ch.maxMp, ch.mp + 30 * count);
        } else if (type >= 2 && type <= 6) {
            count = 1;
            old = ch.equip[type - 2];
            ch.equip[type - 2] = it[0];
            if (c.zone != null) {
                broadcast(c.zone, equipment(ch));
            } else {
                c.send(equipment(ch));
            }
        } else if (type == 8) {
            count = 1;
        } else {
            c.send(text("This item cannot be used"));
            return;
        }
        it[1] -= count;
        if (it[1] <= 0) {
            ch.bag.set(index, null);
        }
        if (old >= 0) {
            addToBag(ch, old, 1);
        }
        c.send(bag(ch));
        c.send(stats(ch));
        questProgress(c);
        if (type == 8 && c.zone != null) {
            travel(c, MAP_ID, 0, -1);
        }
    }

    // ---- chat and party ----

    private Connection findOnline(String name) {
        for (Connection o : online) {
            if (o.chr != null && o.chr.name.equalsIgnoreCase(name)) {
                return o;
            }
        }
        return null;
    }

    private void privateChat(Connection c, String to, String text) {
        if (c.chr == null) {
            return;
        }
        Connection o = findOnline(to);
        if (o == null) {
            c.send(text(to + " is not online"));
        } else {
            o.send(new Msg(-22).utf(c.chr.name).utf(text));
        }
    }

    private void formParty(Connection c, int[] ids) {
        if (c.chr == null) {
            return;
        }
        Set<Chr> party = new LinkedHashSet<Chr>();   // the leader (who formed it) first
        party.add(c.chr);
        for (int id : ids) {
            for (Connection o : online) {
                if (o.chr != null && o.chr.id == id) {
                    party.add(o.chr);
                }
            }
        }
        for (Chr member : party) {
            leaveParty(member);
            member.party = party;
        }
        c.send(text("Party of " + party.size()));
        tellParty(party);
    }

    /** Takes a character out of its party (it left the game or joins another); the members left get 25. */
    private void leaveParty(Chr ch) {
        Set<Chr> party = ch.party;
        ch.party = null;
        if (party != null && party.remove(ch)) {
            tellParty(party);
        }
    }

    /** 25 to every member online: the party, leader first; n 0 (and no party) when fewer than two are in it. */
    private void tellParty(Set<Chr> party) {
        boolean gone = party.size() < 2;
        Msg m = new Msg(25).b(gone ? 0 : party.size());
        for (Chr member : party) {
            if (!gone) {
                m.i(member.id).b(member.gender).utf(member.name);
            }
        }
        for (Connection o : online) {
            if (o.chr != null && party.contains(o.chr)) {
                o.send(m);
                o.chr.party = gone ? null : party;
                log(o, "told its party (25): " + (gone ? 0 : party.size()) + " members");
            }
        }
    }

    private void partyChat(Connection c, String text) {
        if (c.chr == null) {
            return;
        }
        if (c.chr.party == null || c.chr.party.size() < 2) {
            c.send(text("You are not in a party"));
            return;
        }
        Msg m = new Msg(-20).utf(c.chr.name).utf(text);
        for (Connection o : online) {
            if (o.chr != null && c.chr.party.contains(o.chr)) {
                o.send(m);
            }
        }
    }

    // ---- trade ----

    private void askTrade(Connection c, int id) {
        if (c.chr == null || c.trade != null) {
            return;
        }
        Connection o = null;
        for (Connection p : online) {
            o = p != c && p.chr != null && p.chr.id == id ? p : o;
        }
        if (o == null || o.trade != null) {
            c.send(text(o == null ? "That player is not online" : o.chr.name + " is trading"));
        } else if (o.asked == c) {
            c.asked = o.asked = null;
            c.trade = o.trade = new Trade(o, c);
            c.send(new Msg(44).b(1).i(o.chr.id).utf(o.chr.name));
            o.send(new Msg(44).b(1).i(c.chr.id).utf(c.chr.name));
            log(c, "trades with " + o.chr.name);
        } else {
            c.asked = o;
            o.send(new Msg(43).i(c.chr.id).utf(c.chr.name));
        }
    }

    private void offer(Connection c, int gold, int[] items) {
        Trade t = c.trade;
        if (t == null) {
            return;
        }
        int side = t.side(c);
        Set<Integer> seen = new HashSet<Integer>();
        Msg m = new Msg(45).i(gold).b(items.length);
        for (int index : items) {
            if (index < 0 || index >= c.chr.bag.size() || c.chr.bag.get(index) == null || !seen.add(index)) {
                c.send(text("No such item in your bag"));
                return;
            }
            m.b(index).s(c.chr.bag.get(index)[0]).i(c.chr.bag.get(index)[1]);
        }
        t.gold[side] = Math.max(0, gold);
        t.items[side] = items;
        t.confirmed[0] = t.confirmed[1] = false;
        t.sides[1 - side].send(m);
    }

    /** A side confirms; on both confirms the offered gold and items move (44 state 2, 11, 12 to both). */
    private void confirmTrade(Connection c) {
        Trade t = c.trade;
        if (t == null) {
            return;
        }
        int side = t.side(c);
        t.confirmed[side] = true;
        t.sides[1 - side].send(new Msg(46).i(c.chr.id));
        if (!t.confirmed[1 - side]) {
            return;
        }
        Chr a = t.sides[0].chr, b = t.sides[1].chr;
        List<int[]> bagA = afterTrade(a, t.items[0], b, t.items[1]), bagB = afterTrade(b, t.items[1], a, t.items[0]);
        boolean ok = bagA != null && bagB != null && a.gold >= t.gold[0] && b.gold >= t.gold[1];
        for (int s = 0; s < 2; s++) {
            Connection me = t.sides[s], other = t.sides[1 - s];
            me.trade = null;
            me.send(new Msg(44).b(ok ? 2 : 0).i(other.chr.id).utf(other.chr.name));
            if (!ok) {
                me.send(text("The trade failed: a bag is full or the gold is missing"));
            }
        }
        if (ok) {
            a.bag.clear();
            a.bag.addAll(bagA);
            b.bag.clear();
            b.bag.addAll(bagB);
            a.gold += t.gold[1] - t.gold[0];
            b.gold += t.gold[0] - t.gold[1];
            for (Connection me : t.sides) {
                me.send(bag(me.chr));
                me.send(stats(me.chr));
                questProgress(me);
            }
            log(c, "trade done with " + t.sides[1 - side].chr.name);
        }
    }

    /** My bag after the trade: without what I give, with what I get (stacked); null if it would not fit. */
    private static List<int[]> afterTrade(Chr me, int[] give, Chr other, int[] get) {
        Chr after = new Chr();
        for (int j = 0; j < me.bag.size(); j++) {
            boolean given = false;
            for (int index : give) {
                given |= index == j;
            }
            after.bag.add(given || me.bag.get(j) == null ? null : me.bag.get(j).clone());
        }
        for (int index : get) {
            if (index >= other.bag.size() || other.bag.get(index) == null
                    || !addToBag(after, other.bag.get(index)[0], other.bag.get(index)[1])) {
                return null;
            }
        }
        return after.bag;
    }

    // ---- NPCs ----

    /** The index in NPCS of the NPC with that id, template or name; -1 if none. */
    private static int npcById(int id) {
        return npcBy(0, id, null);
    }

    private static int npcByTemplate(int template) {
        return npcBy(1, template, null);
    }

    private static int npcByName(String name) {
        return npcBy(-1, 0, name);
    }

    private static int npcBy(int field, int value, String name) {
        for (int j = 0; j < NPCS.length; j++) {
            if (field >= 0 ? NPCS[j][field] == value : NPC_NAMES[j].equalsIgnoreCase(name.trim())) {
                return j;
            }
        }
        return -1;
    }

    private void openNpc(Connection c, int n) {
        if (c.chr == null || n < 0) {
            return;
        }
        Msg m = new Msg(47).b(NPCS[n][0]).b(NPC_LINES[n].length);
        for (int j = 0; j < NPC_LINES[n].length; j++) {
            m.utf(n == 5 && j == 1 && c.zone != null && c.zone.mapId == MAP_ID ? LEVEL_LINE : NPC_LINES[n][j]);
        }
        c.send(m);
        if (n == 2) {
            Msg shop = new Msg(33).b(NPCS[n][0]).b(SHOP.length);
            for (int j = 0; j < SHOP.length; j++) {
                shop.b(j).s(SHOP[j][0]).i(SHOP[j][1]);
            }
            c.send(shop);
        }
    }

    /** The map where a character fights its level. */
    private static int levelMap(Chr ch) {
        return FIRST_LEVEL_MAP + ch.levelsCleared % LEVEL_MAPS;
    }

    /** -30/2 id LEVEL_ID: the character's level, its goal, its monsters' type as the slot, its fight map and the kills
     *  so far. */
    private static Msg levelStatus(Chr ch) {
        return new Msg(-30).b(2).s(LEVEL_ID).utf(LEVEL_LINE + " " + (ch.levelsCleared + 1)).i(LEVEL_GOAL).s(LEVEL_TYPE).b(0)
                .s(levelMap(ch)).i(ch.levelDone);
    }

    private void chooseNpc(Connection c, int n, int line, int sub) {
        Chr ch = c.chr;
        if (ch == null || c.zone == null || n < 0 || line >= NPC_LINES[n].length) {
            return;
        }
        String answer;
        boolean statsChanged = false, bagChanged = false, moved = false, home = false, questChanged = false;
        int fightMap = -1;
        if (n == 0) {
            int price = line == 0 ? 5 : 10;
            if (ch.gold < price) {
                answer = "You need " + price + " gold, you have " + ch.gold;
            } else if (line == 0) {
                ch.gold -= price;
                ch.hp = ch.maxHp;
                ch.mp = ch.maxMp;
                answer = "You are healed";
                statsChanged = true;
            } else if (addToBag(ch, line, 1)) {   // line 1 = template 1 (red), line 2 = template 2 (blue)
                ch.gold -= price;
                answer = "Here is your " + TEMPLATE_NAMES[line - 1];
                statsChanged = bagChanged = true;
            } else {
                answer = "Your bag is full";
            }
        } else if (n == 2) {
            answer = buy(c, line, 1);
        } else if (n == 3) {
            answer = line == 0 ? "Zones of map " + c.zone.mapId + ": " + zoneList(c) + " players" : "To the home map";
            home = line == 1;
        } else if (n == 4) {
            int stage = ch.questStage, step = ch.questStep;
            answer = quest(c);
            statsChanged = bagChanged = stage != ch.questStage;
            questChanged = step != ch.questStep;
        } else if (n == 5 && line == 2) {
            c.send(new Msg(-30).b(2).s(TIMED_ID).utf(NPC_LINES[5][2]).i(TIMED_SECONDS).s(0).b(0).s(c.zone.mapId).i(0));
            answer = NPC_LINES[5][2] + ": " + TIMED_SECONDS / 60 + " minutes";
        } else if (n == 5 && line == 1 && c.zone.mapId == MAP_ID) {
            String level = LEVEL_LINE + " " + (ch.levelsCleared + 1);
            if (sub == 3) {
                fightMap = levelMap(ch);
                answer = level + ": fight on map " + fightMap;
                log(c, "Clerk line 1 sub-line 3: " + level + " fight: put on map " + fightMap);
            } else if (sub == 2 && ch.levelDone >= LEVEL_GOAL) {
                ch.levelsCleared++;
                ch.levelDone = 0;
                ch.gold += LEVEL_GOLD;
                gainExp(c, LEVEL_EXP);
                statsChanged = true;
                answer = level + ": cleared, " + LEVEL_EXP + " exp and " + LEVEL_GOLD + " gold";
                log(c, "Clerk line 1 sub-line 2: " + level + " cleared; now " + LEVEL_LINE + " " + (ch.levelsCleared + 1));
            } else if (sub == 2) {
                answer = level + ": not cleared yet, " + ch.levelDone + " of " + LEVEL_GOAL + " done";
                log(c, "Clerk line 1 sub-line 2: " + level + " not cleared yet: done " + ch.levelDone + " of " + LEVEL_GOAL);
            } else {
                c.send(levelStatus(ch));
                answer = level + ": " + ch.levelDone + " of " + LEVEL_GOAL + " done on map " + levelMap(ch);
                log(c, "Clerk line 1 sub-line " + sub + ": " + level + " status sent (-30/2 id " + LEVEL_ID + ", map "
                        + levelMap(ch) + ", done " + ch.levelDone + " of " + LEVEL_GOAL + ")");
            }
        } else if (line == 0) {
            int alive = 0;
            for (Mob mob : c.zone.mobs) {
                if (mob.hp > 0) {
                    alive++;
                }
            }
            answer = "Map " + c.zone.mapId + ", zone " + c.zone.number + ", you stand at " + ch.x + "," + ch.y + "; "
                    + alive + " monsters and " + c.zone.players.size() + " players here";
        } else {
            ch.x = START_X;
            ch.y = START_Y;
            answer = "Back to the start";
            moved = true;
        }
        c.send(new Msg(29).b(NPCS[n][0]).b(line).utf(answer));
        if (bagChanged) {
            c.send(bag(ch));
            questProgress(c);
        }
        if (statsChanged) {
            c.send(stats(ch));
        }
        if (questChanged) {
            c.send(questState(ch));
        }
        if (moved && c.zone != null) {
            broadcast(c.zone, new Msg(1).i(ch.id).s(ch.x).s(ch.y));
        }
        if (home) {
            travel(c, MAP_ID, 0, -1);
        }
        if (fightMap >= 0) {
            travel(c, fightMap, 0, -1);
        }
    }

    /** Sends the zones of the player's map with their player counts (36); returns the counts as text. */
    private String zoneList(Connection c) {
        if (c.chr == null || c.zone == null) {
            return "";
        }
        Zone[] zones = zones(c.zone.mapId);
        Msg m = new Msg(36).s(c.zone.mapId).b(zones.length);
        StringBuilder counts = new StringBuilder();
        for (Zone zone : zones) {
            m.b(zone.players.size());
            counts.append(counts.length() > 0 ? "/" : "").append(zone.players.size());
        }
        c.send(m);
        return counts.toString();
    }

    // ---- shop ----

    /** Buys amount of the shop's line index: 11 and 12 and null, or the reason it failed. */
    private String buy(Connection c, int index, int amount) {
        Chr ch = c.chr;
        if (ch == null || index < 0 || index >= SHOP.length || amount < 1) {
            return "There is no such ware";
        }
        int price = SHOP[index][1] * amount;
        if (ch.gold < price) {
            return "You need " + price + " gold, you have " + ch.gold;
        }
        if (!addToBag(ch, SHOP[index][0], amount)) {
            return "Your bag is full";
        }
        ch.gold -= price;
        c.send(bag(ch));
        c.send(stats(ch));
        questProgress(c);
        return null;
    }

    private void sell(Connection c, int index) {
        Chr ch = c.chr;
        if (ch == null || index < 0 || index >= ch.bag.size() || ch.bag.get(index) == null) {
            return;
        }
        int[] it = ch.bag.set(index, null);
        ch.gold += it[1] * (typeOf(it[0]) == 7 ? 1 : 5);
        c.send(bag(ch));
        c.send(stats(ch));
        questProgress(c);
    }

    /** Sells the worn item of an equipment part (the -30/0 order) at 17's price: -30/0 to the zone, 12. */
    private void sellWorn(Connection c, int part) {
        Chr ch = c.chr;
        if (ch == null || c.zone == null) {
            return;
        }
        if (part < 0 || part >= ch.equip.length || ch.equip[part] < 0) {
            log(c, "16: nothing worn in part " + part + ", nothing sold");
            return;
        }
        log(c, "16: sold the worn item of part " + part + " (template " + ch.equip[part] + ") for 5 gold");
        ch.equip[part] = -1;
        ch.gold += 5;
        broadcast(c.zone, equipment(ch));
        c.send(stats(ch));
    }

    // ---- the quest ----

    private static int questMap(Chr ch) {
        return MAP_ID + ch.questStage % 3;
    }

    private static int count(Chr ch, int template) {
        int n = 0;
        for (int[] it : ch.bag) {
            n += it != null && it[0] == template ? it[1] : 0;
        }
        return n;
    }

    private static Msg questState(Chr ch) {
        String text = ch.questStage >= QUESTS ? "No more quests"
                : ch.questStep < 0 ? "Talk to the Elder on map " + questMap(ch)
                : ch.questStep == 0 ? "Bring " + QUEST_COUNT + " x " + TEMPLATE_NAMES[5] + " to the Elder on map " + questMap(ch)
                : "Report to the Elder on map " + questMap(ch);
        return new Msg(49).s(questMap(ch)).b(QUEST_NPC).s(QUEST_ITEM).s(QUEST_COUNT).b(ch.questStage).b(ch.questStep)
                .b(2).utf(text);
    }

    /** The Elder's line 0: takes the quest, tells what is missing, or takes the items and gives the reward. */
    private String quest(Connection c) {
        Chr ch = c.chr;
        if (ch.questStage >= QUESTS) {
            return "I have no more tasks for you";
        }
        if (c.zone.mapId != questMap(ch)) {
            return "Find me on map " + questMap(ch);
        }
        if (ch.questStep < 0) {
            ch.questStep = count(ch, QUEST_ITEM) >= QUEST_COUNT ? 1 : 0;
            return "Bring me " + QUEST_COUNT + " x " + TEMPLATE_NAMES[5];
        }
        if (count(ch, QUEST_ITEM) < QUEST_COUNT) {
            return "You still need " + (QUEST_COUNT - count(ch, QUEST_ITEM)) + " x " + TEMPLATE_NAMES[5];
        }
        for (int left = QUEST_COUNT, j = ch.bag.size() - 1; j >= 0 && left > 0; j--) {
            int[] it = ch.bag.get(j);
            if (it != null && it[0] == QUEST_ITEM) {
                int taken = Math.min(left, it[1]);
                it[1] -= taken;
                left -= taken;
                if (it[1] == 0) {
                    ch.bag.set(j, null);
                }
            }
        }
        ch.questStage++;
        ch.questStep = -1;
        ch.gold += QUEST_GOLD;
        gainExp(c, QUEST_EXP);
        return "Well done: " + QUEST_EXP + " exp and " + QUEST_GOLD + " gold";
    }

    /** After the bag changed: a taken quest's step follows whether the items are in the bag (49 if it changed). */
    private void questProgress(Connection c) {
        Chr ch = c.chr;
        int step = count(ch, QUEST_ITEM) >= QUEST_COUNT ? 1 : 0;
        if (ch.questStep >= 0 && ch.questStep != step) {
            ch.questStep = step;
            c.send(questState(ch));
        }
    }

    // ---- message builders ----

    private void broadcast(Zone zone, Msg m) {
        for (Connection o : zone.players) {
            o.send(m);
        }
    }

    private static Msg text(String s) {
        return new Msg(-26).utf(s);
    }

    /** Ranking list 0 (by level: points = level x 100 + exp) or 1 (by gold), the best ten, best first. */
    private Msg ranking(int list) {
        List<Chr> all = new ArrayList<Chr>();
        for (Account acc : accounts.values()) {
            all.addAll(acc.chars);
        }
        int[] points = new int[all.size()];
        Integer[] order = new Integer[all.size()];
        for (int j = 0; j < order.length; j++) {
            order[j] = j;
            points[j] = list == 0 ? all.get(j).level * 100 + all.get(j).exp : all.get(j).gold;
        }
        Arrays.sort(order, (x, y) -> points[y] - points[x]);
        Msg m = new Msg(50).b(list).b(Math.min(10, order.length));
        for (int j = 0; j < order.length && j < 10; j++) {
            Chr ch = all.get(order[j]);
            m.i(ch.id).b(ch.gender).utf(ch.name).i(points[order[j]]).s(ch.level);
        }
        return m;
    }

    private static Msg charRecord(Msg m, Chr ch) {
        return m.utf(ch.name).b(ch.gender).s(ch.level).s(ch.head).s(ch.body).s(ch.leg).s(ch.hat);
    }

    private static Msg charList(Account acc) {
        Msg m = new Msg(-24).b(acc.chars.size());
        for (Chr ch : acc.chars) {
            charRecord(m, ch);
        }
        return m;
    }

    private static Msg player(Msg m, Chr ch) {
        return charRecord(m.i(ch.id), ch).s(ch.x).s(ch.y).i(ch.hp).i(ch.maxHp);
    }

    private static Msg mob(Msg m, Mob mob) {
        return m.b(mob.index).s(mob.type).s(mob.x).s(mob.y).i(mob.hp).i(mob.maxHp);
    }

    private static Msg bagItems(Msg m, Chr ch) {
        m.b(ch.bag.size() - Collections.frequency(ch.bag, null));
        for (int j = 0; j < ch.bag.size(); j++) {
            if (ch.bag.get(j) != null) {
                m.b(j).s(ch.bag.get(j)[0]).i(ch.bag.get(j)[1]);
            }
        }
        return m;
    }

    private static Msg bag(Chr ch) {
        return bagItems(new Msg(11), ch);
    }

    private static Msg stats(Chr ch) {
        return new Msg(12).i(ch.hp).i(ch.maxHp).i(ch.mp).i(ch.maxMp).s(ch.level).i(ch.exp).i(ch.gold);
    }

    private static Msg selfInfo(Chr ch) {
        Msg m = charRecord(new Msg(-21).i(ch.id), ch).i(ch.exp).i(ch.hp).i(ch.maxHp).i(ch.mp).i(ch.maxMp).i(ch.gold);
        bagItems(m, ch);
        m.b(SKILLS.length);
        for (int[] sk : SKILLS) {
            m.s(sk[0]).s(sk[1]).s(sk[2]).s(sk[3]).s(sk[4]);
        }
        return m;
    }

    /** -30 sub 0, PacketHandler's equipment layout: int id, 5 x (short template; if >= 0: level, expiry, group, nOpt). */
    private static Msg equipment(Chr ch) {
        Msg m = new Msg(-30).b(0).i(ch.id);
        for (int slot : ch.equip) {
            m.s(slot);
            if (slot >= 0) {
                m.b(1).l(0).b(0).b(0);
            }
        }
        return m;
    }

    private static Msg image(int kind, int id) {
        byte[] png = blankPng();
        return new Msg(125).b(kind).i(id).i(png.length).raw(png);
    }

    private static Msg data(int kind, int id) {
        return new Msg(125).b(kind).i(id).i(0);
    }

    /** A valid 1x1 fully transparent PNG, built here. */
    static synchronized byte[] blankPng() {
        if (blankPng == null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                DataOutputStream h = new DataOutputStream(header);
                h.writeInt(1);
                h.writeInt(1);
                h.write(new byte[]{8, 6, 0, 0, 0});   // 8 bits, RGBA, deflate, no filter, no interlace
                chunk(out, "IHDR", header.toByteArray());
                Deflater deflater = new Deflater();
                deflater.setInput(new byte[]{0, 0, 0, 0, 0});   // filter byte + one transparent pixel
                deflater.finish();
                byte[] buf = new byte[64];
                int n = deflater.deflate(buf);
                deflater.end();
                byte[] idat = new byte[n];
                System.arraycopy(buf, 0, idat, 0, n);
                chunk(out, "IDAT", idat);
                chunk(out, "IEND", new byte[0]);
                blankPng = bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return blankPng;
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
