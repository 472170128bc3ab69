package game2;

import lib.Display;

public class GameMenuController {

   // ── Static state (must persist across method calls) ──────────
   public static SyncVector entryList        = new SyncVector();
   public static boolean    swapPendingA     = false;
   public static boolean    swapPendingB     = false;
   public static int        retryCount       = 0;
   public static long       tickLimit        = 100L;

   // ── Menu texts and storage keys (stored encoded) ──────────────
   private static String labelItem103;
   private static String labelItem106;
   private static String labelItem114;
   private static String labelItem159;
   private static String labelItem153;
   private static String prefixToggleK;
   private static String textOn;
   private static String textOff;
   private static String labelItem119;
   private static String labelItem118;
   private static String labelItem140;
   private static String labelItem141;
   private static String prefixJ;
   private static String prefixK;
   private static String prefixCy;
   private static String defaultCyText;
   private static String prefixCv;
   private static String defaultCvText;
   private static String prefixOption123;
   private static String prefixOption135;
   private static String prefixFollowing;
   private static String prefixG;
   private static String labelItem128;
   private static String labelOption154;
   private static String labelItem139;
   private static String labelItem138;
   private static String labelItem1111;
   private static String labelItem1112;
   private static String labelItem1113;
   private static String labelItem1114;
   private static String labelItem1115;
   private static String labelOption158;
   private static String prefixAr2;
   private static String prefixOption156;
   private static String labelItem157;
   private static String labelOption1571;
   private static String labelOption1572;
   private static String labelOption1573;
   private static String labelOption1574;
   private static String titleLevelL;
   private static String labelItem132;
   private static String labelItem133;
   private static String labelItem134;
   private static String msgItem103;
   private static String labelItem107;
   private static String dialogTitle;
   private static String keyCvPrompt;
   private static String keyAC;
   private static String msgOffC;
   private static String msgOnC;
   private static String keyOptB;
   private static String keyH;
   private static String msgOffH;
   private static String msgOnH;
   private static String promptG;
   private static String promptItem133;
   private static String keyJ2;
   private static String keyToggleVw;
   private static String prompt149;
   private static String labelItem150;
   private static String promptLimitJ;
   private static String labelItem152;
   private static String targetText155;
   private static String targetName155;
   private static String keyAltFlag;
   private static String toggleKeyAlt;
   private static String msgItem1111;
   private static String msgItem1112;
   private static String msgItem1113;
   private static String msgItem1114;
   private static String msgItem1115;
   private static String keyG;
   private static String keyCB;
   private static String msgCbMode;
   private static String promptLevel;
   private static String prefixLevelL;
   private static String keyL;
   private static String prefixLevel;
   private static String suffixLevel;
   private static String keyJ;
   private static String keyK;
   private static String keyTickLimit;

   static {
      initStrings();
      if(RecordStorage.readString(keyTickLimit) != null) {
         try {
            tickLimit = Long.parseLong(RecordStorage.readString(keyTickLimit));
         } catch(Exception ex) {
            tickLimit = 100L;
         }
      }
      // the bot menu's saved toggles and numbers, as its rows write them
      AutoPlayer.autoCollect = RecordStorage.readByte(keyAC) == 1;
      AutoPlayer.healEnabled = RecordStorage.readByte(keyH) == 1;
      AutoPlayer.flagJ = RecordStorage.readByte(keyJ2) == 1;
      AutoPlayer.viewToggle = RecordStorage.readByte(keyToggleVw) == 1;
      AutoPlayer.altFlag = RecordStorage.readByte(toggleKeyAlt) == 1;
      AutoPlayer.gapSeconds = (int)readNumber(keyG, AutoPlayer.gapSeconds);
      AutoPlayer.limitJ = readNumber(keyJ, AutoPlayer.limitJ);
      AutoPlayer.limitK = readNumber(keyK, AutoPlayer.limitK);
      AutoPlayer.levelL = (int)readNumber(keyL, AutoPlayer.levelL);
      AutoPlayer.cbMode = (int)readNumber(keyCB, AutoPlayer.cbMode);
   }

   /** A saved number, or the value it has when none is saved. */
   private static long readNumber(String key, long value) {
      try {
         return Long.parseLong(RecordStorage.readString(key));
      } catch(Exception ex) {
         return value;
      }
   }

   // ── Singleton reference (created on first access) ─────────────
   private static GameMenuController instance;
   static {
      new SyncVector();
   }

   // ── Singleton accessor ────────────────────────────────────────
   public static GameMenuController getInstance() {
      if(instance == null) {
         instance = new GameMenuController();
      }
      return instance;
   }

   private static void showHealMenu() {
      SyncVector keyVector = new SyncVector();
      keyVector.addElement(new MenuItem(labelItem132, 132));
      keyVector.addElement(new MenuItem(labelItem133, 133));
      keyVector.addElement(new MenuItem(labelItem134, 134));
      GameScreen.messageQueue.setItems(keyVector);
   }

   public static void showStatusMenu() {
      SyncVector keyVector = new SyncVector();
      if(AutoPlayer.currentState != null) {
         keyVector.addElement(new MenuItem(labelItem103, 103));
      } else {
         keyVector.addElement(new MenuItem(labelItem106, 106));
      }
      keyVector.addElement(new MenuItem(labelItem114, 114));
      keyVector.addElement(new MenuItem(labelItem159, 159));
      keyVector.addElement(new MenuItem(labelItem153, 153));
      keyVector.addElement(new MenuItem(prefixToggleK + (AutoPlayer.viewToggle ? textOn : textOff), 136));
      keyVector.addElement(new MenuItem(labelItem119, 119));
      keyVector.addElement(new MenuItem(labelItem118, 118));
      keyVector.addElement(new MenuItem(labelItem140, 140));
      keyVector.addElement(new MenuItem(labelItem141, 141));
      keyVector.addElement(new MenuItem(prefixJ + AutoPlayer.limitJ + "", 151));
      keyVector.addElement(new MenuItem(prefixK + AutoPlayer.limitK + "", 152));
      keyVector.addElement(new MenuItem(AutoPlayer.cyValue > 0 ? prefixCy + AutoPlayer.cyValue : defaultCyText, 121));
      keyVector.addElement(new MenuItem(AutoPlayer.cvValue > 0 ? prefixCv + AutoPlayer.cvValue : defaultCvText, 122));
      keyVector.addElement(new MenuItem(prefixOption123 + (AutoPlayer.autoCollect ? textOn : textOff), 123));
      keyVector.addElement(new MenuItem(prefixOption135 + (AutoPlayer.flagJ ? textOn : textOff), 135));
      keyVector.addElement(new MenuItem(prefixFollowing + (AutoPlayer.following ? textOn : textOff), 124));
      keyVector.addElement(new MenuItem(prefixG + AutoPlayer.gapSeconds, 126));
      keyVector.addElement(new MenuItem(StringTable.entries[7], 1100068));
      GameScreen.messageQueue.setItems(keyVector);
   }

   public static void showSetValueMenu() {
      SyncVector keyVector = new SyncVector();
      keyVector.addElement(new MenuItem(labelOption1574, 1574));
      keyVector.addElement(new MenuItem(titleLevelL + AutoPlayer.levelL, 1575));
      GameScreen.messageQueue.setItems(keyVector);
   }

   private static void showServiceMenu() {
      SyncVector keyVector = new SyncVector();
      keyVector.addElement(new MenuItem(labelItem128, 128));
      keyVector.addElement(new MenuItem(labelOption154, 154));
      keyVector.addElement(new MenuItem(labelItem139, 139));
      keyVector.addElement(new MenuItem(labelItem138, 138));
      GameScreen.messageQueue.setItems(keyVector);
   }

   public static void showSetupMenu() {
      SyncVector keyVector = new SyncVector();
      keyVector.addElement(new MenuItem(labelOption1571, 1571));
      keyVector.addElement(new MenuItem(labelOption1572, 1572));
      keyVector.addElement(new MenuItem(labelOption1573, 1573));
      GameScreen.messageQueue.setItems(keyVector);
   }

   public static void showSettingsMenu() {
      SyncVector keyVector = new SyncVector();
      keyVector.addElement(new MenuItem(labelOption158, 158));
      keyVector.addElement(new MenuItem(prefixAr2 + tickLimit + "", 150));
      keyVector.addElement(new MenuItem(prefixOption156 + (AutoPlayer.altFlag ? textOn : textOff), 156));
      keyVector.addElement(new MenuItem(labelItem157, 157));
      GameScreen.messageQueue.setItems(keyVector);
   }

   private static void initStrings() {
      labelItem103 = decodeString(new byte[] {});
      labelItem106 = decodeString(new byte[] {});
      labelItem114 = decodeString(new byte[] {});
      labelItem159 = decodeString(new byte[] {});
      labelItem153 = decodeString(new byte[] {});
      prefixToggleK = decodeString(new byte[] {});
      textOn = decodeString(new byte[] {});
      textOff = decodeString(new byte[] {});
      labelItem119 = decodeString(new byte[] {});
      labelItem118 = decodeString(new byte[] {});
      labelItem140 = decodeString(new byte[] {});
      labelItem141 = decodeString(new byte[] {});
      prefixJ = decodeString(new byte[] {});
      prefixK = decodeString(new byte[] {});
      prefixCy = decodeString(new byte[] {});
      defaultCyText = decodeString(new byte[] {});
      prefixCv = decodeString(new byte[] {});
      defaultCvText = decodeString(new byte[] {});
      prefixOption123 = decodeString(new byte[] {});
      prefixOption135 = decodeString(new byte[] {});
      prefixFollowing = decodeString(new byte[] {});
      prefixG = decodeString(new byte[] {});
      labelItem128 = decodeString(new byte[] {});
      labelOption154 = decodeString(new byte[] {});
      labelItem139 = decodeString(new byte[] {});
      labelItem138 = decodeString(new byte[] {});
      labelItem1111 = decodeString(new byte[] {});
      labelItem1112 = decodeString(new byte[] {});
      labelItem1113 = decodeString(new byte[] {});
      labelItem1114 = decodeString(new byte[] {});
      labelItem1115 = decodeString(new byte[] {});
      labelOption158 = decodeString(new byte[] {});
      prefixAr2 = decodeString(new byte[] {});
      prefixOption156 = decodeString(new byte[] {});
      labelItem157 = decodeString(new byte[] {});
      labelOption1571 = decodeString(new byte[] {});
      labelOption1572 = decodeString(new byte[] {});
      labelOption1573 = decodeString(new byte[] {});
      labelOption1574 = decodeString(new byte[] {});
      titleLevelL = decodeString(new byte[] { (byte) -102, (byte) -103, (byte) 76, (byte) 0, (byte) -125, (byte) 117, (byte) 69, (byte) 124, (byte) -30, (byte) 88, (byte) 99,
            (byte) -68, (byte) -61, (byte) -44, (byte) -81, (byte) -98, (byte) 42, (byte) 8, (byte) 33, (byte) -30, (byte) -52, (byte) -37, (byte) -15, (byte) -68, (byte) -45, (byte) -10 });
      labelItem132 = decodeString(new byte[] {});
      labelItem133 = decodeString(new byte[] {});
      labelItem134 = decodeString(new byte[] {});
      msgItem103 = decodeString(new byte[] {});
      labelItem107 = decodeString(new byte[] {});
      dialogTitle = decodeString(new byte[] {});
      keyCvPrompt = decodeString(new byte[] {});
      keyAC = decodeString(new byte[] {});
      if (keyAC.length() == 0) keyAC = "GameMenuController.keyAC"; // hidden store name: a name of its own, apart from the others
      msgOffC = decodeString(new byte[] {});
      msgOnC = decodeString(new byte[] {});
      keyOptB = decodeString(new byte[] {});
      keyH = decodeString(new byte[] {});
      if (keyH.length() == 0) keyH = "GameMenuController.keyH"; // hidden store name: a name of its own, apart from the others
      msgOffH = decodeString(new byte[] {});
      msgOnH = decodeString(new byte[] {});
      promptG = decodeString(new byte[] { (byte) -102, (byte) -103, (byte) 76, (byte) 0, (byte) -125, (byte) 117, (byte) 69, (byte) 67, (byte) -30, (byte) 88, (byte) 99, (byte) -68, (byte) -31, (byte) 80, (byte) 81, (byte) -25, (byte) -98, (byte) -3, (byte) -38, (byte) -79, (byte) 72, (byte) -38, (byte) -14, (byte) -24, (byte) 58, (byte) -48, (byte) 35, (byte) 106, (byte) 122 });
      promptItem133 = decodeString(new byte[] { (byte) -103, (byte) -103, (byte) 76, (byte) 0, (byte) 64, (byte) -119, (byte) 71, (byte) 92, (byte) -30, (byte) 88, (byte) 105, (byte) 98, (byte) -8, (byte) -107, (byte) 70, (byte) 74, (byte) -16, (byte) -77, (byte) -49, (byte) 65,
            (byte) -78, (byte) -128, (byte) 42, (byte) -18, (byte) -81, (byte) 35 });
      keyJ2 = decodeString(new byte[] {});
      if (keyJ2.length() == 0) keyJ2 = "GameMenuController.keyJ2"; // hidden store name: a name of its own, apart from the others
      keyToggleVw = decodeString(new byte[] {});
      if (keyToggleVw.length() == 0) keyToggleVw = "GameMenuController.keyToggleVw"; // hidden store name: a name of its own, apart from the others
      prompt149 = decodeString(new byte[] { (byte) -103, (byte) -103, (byte) 76, (byte) 0, (byte) 64, (byte) -119, (byte) 71, (byte) 92, (byte) -30, (byte) 88, (byte) 105, (byte) 98, (byte) -8, (byte) -107, (byte) 70, (byte) 74, (byte) -16, (byte) -77, (byte) -49, (byte) 65,
            (byte) -44, (byte) -64, (byte) -1, (byte) -114, (byte) -102 });
      labelItem150 = decodeString(new byte[] { (byte) -102, (byte) -103, (byte) 76, (byte) 0, (byte) -125, (byte) 117, (byte) 69, (byte) 67, (byte) -30, (byte) 88, (byte) 99, (byte) -68, (byte) -28, (byte) -44, (byte) -82, (byte) -98, (byte) -98, (byte) -12, (byte) 90,
            (byte) -6, (byte) -11, (byte) -37, (byte) -16, (byte) -68, (byte) 41, (byte) -35, (byte) 36, (byte) -77, (byte) 14, (byte) -71, (byte) 112, (byte) -120, (byte) 23, (byte) 100,
            (byte) -17 });
      promptLimitJ = decodeString(new byte[] {});
      labelItem152 = decodeString(new byte[] {});
      targetText155 = decodeString(new byte[] {});
      targetName155 = decodeString(new byte[] {});
      keyAltFlag = decodeString(new byte[] {});
      toggleKeyAlt = decodeString(new byte[] {});
      if (toggleKeyAlt.length() == 0) toggleKeyAlt = "GameMenuController.toggleKeyAlt"; // hidden store name: a name of its own, apart from the others
      msgItem1111 = decodeString(new byte[] {});
      msgItem1112 = decodeString(new byte[] {});
      msgItem1113 = decodeString(new byte[] {});
      msgItem1114 = decodeString(new byte[] {});
      msgItem1115 = decodeString(new byte[] {});
      keyG = decodeString(new byte[] {});
      if (keyG.length() == 0) keyG = "GameMenuController.keyG"; // hidden store name: a name of its own, apart from the others
      keyCB = decodeString(new byte[] {});
      if (keyCB.length() == 0) keyCB = "GameMenuController.keyCB"; // hidden store name: a name of its own, apart from the others
      msgCbMode = decodeString(new byte[] {});
      promptLevel = decodeString(new byte[] {});
      prefixLevelL = decodeString(new byte[] { (byte) -102, (byte) -103, (byte) 76, (byte) 0, (byte) -125, (byte) 117, (byte) 69, (byte) 124, (byte) -30, (byte) 88, (byte) 99, (byte) -68, (byte) -61, (byte) -44, (byte) -81, (byte) -98, (byte) 42, (byte) 8, (byte) 33, (byte) -30, (byte) -52, (byte) -37, (byte) -15, (byte) -68, (byte) 84, (byte) 78,
            (byte) -47, (byte) -11, (byte) 6, (byte) 69, (byte) 23, (byte) 26, (byte) -128, (byte) -7, (byte) -97, (byte) 113, (byte) 124, (byte) 112, (byte) -39, (byte) 108, (byte) 93, (byte) 93,
            (byte) -58, (byte) 116 });
      keyL = decodeString(new byte[] {});
      if (keyL.length() == 0) keyL = "GameMenuController.keyL"; // hidden store name: a name of its own, apart from the others
      prefixLevel = decodeString(new byte[] {});
      suffixLevel = decodeString(new byte[] { (byte) 78, (byte) 8, (byte) 49, (byte) 88, (byte) 1, (byte) -33, (byte) 88, (byte) 103, (byte) -34, (byte) 0 });
      keyJ = decodeString(new byte[] {});
      if (keyJ.length() == 0) keyJ = "GameMenuController.keyJ"; // hidden store name: a name of its own, apart from the others
      keyK = decodeString(new byte[] {});
      if (keyK.length() == 0) keyK = "GameMenuController.keyK"; // hidden store name: a name of its own, apart from the others
      keyTickLimit = decodeString(new byte[] {});
      if (keyTickLimit.length() == 0) keyTickLimit = "GameMenuController.keyTickLimit"; // hidden store name: a name of its own, apart from the others
   }

   private static void showCacheMenu() {
      SyncVector keyVector = new SyncVector();
      keyVector.addElement(new MenuItem(labelItem1111, 1111));
      keyVector.addElement(new MenuItem(labelItem1112, 1112));
      keyVector.addElement(new MenuItem(labelItem1113, 1113));
      keyVector.addElement(new MenuItem(labelItem1114, 1114));
      keyVector.addElement(new MenuItem(labelItem1115, 1115));
      // the other bot states and jobs, each started as app.game2's BotMenu starts its twin, with the inputs it takes
      for(int action = 1116; action <= 1131; action++) {
         keyVector.addElement(new MenuItem("", action));
      }
      GameScreen.messageQueue.setItems(keyVector);
   }

   // the bag item kind a two-step task start (1128: a kind, then a player) remembers between its steps
   private static int pickedKind;

   /** The bag's items, each row carrying its item to the action. */
   private static void showBag(int action) {
      SyncVector rows = new SyncVector();
      Job[] bag = Player.getLocalPlayer().inventory;
      for(int i = 0; i < bag.length; i++) {
         if(bag[i] != null && bag[i].template != null) {
            rows.addElement(new MenuItem(bag[i].template.displayName, action, bag[i]));
         }
      }
      GameScreen.messageQueue.setItems(rows);
   }

   /** The other players on the map, each row carrying its player to the action. */
   private static void showPlayers(int action) {
      SyncVector rows = new SyncVector();
      for(int i = 0; i < World.players.size(); i++) {
         Player player = (Player)World.players.elementAt(i);
         rows.addElement(new MenuItem(player.name, action, player));
      }
      GameScreen.messageQueue.setItems(rows);
   }

   // Handles a menu command id; returns false when the id is not handled here.
   public boolean handleCommand(int action, Object data) {
      switch(action) {
         case 99:
            Player playerOfType2 = World.findPlayerOfType(5);
            if(playerOfType2 != null && (Math.abs(playerOfType2.worldX - Player.getLocalPlayer().worldX) > 22 || Math.abs(playerOfType2.worldY - Player.getLocalPlayer().worldY) > 22)) {
               Player.walkTo(playerOfType2.worldX, playerOfType2.worldY);
            }

            World.getHud().setMode(4);
            break;
         case 100:
            showStatusMenu();
            break;
         case 103:
            AutoPlayer.showMessage(msgItem103);
            AutoPlayer.currentState = null;
            break;
         case 106:
            SyncVector syncVector = new SyncVector();
            syncVector.addElement(new MenuItem(labelItem107, 107, null));

            for(int i = 0; i < entryList.size(); i++) {
               LevelData2 levelData2 = (LevelData2)entryList.elementAt(i);
               syncVector.addElement(new MenuItem(levelData2.label, 108, levelData2));
            }

            GameScreen.messageQueue.setItems(syncVector);
            break;
         case 107:
            AutoPlayer.navigateTo(-1, Config.defaultMode);
            AutoPlayer.showMessage(labelItem107);
            break;
         case 108:
            AutoPlayer.navigateTo(((LevelData2)data).width, Config.defaultMode);
            break;
         case 109:
            Job jobOfType3 = World.findJobOfType(3);
            if(jobOfType3 != null) {
               AutoPlayer.removeIgnoredId(jobOfType3.template.itemId);
            }
            break;
         case 110:
            Job jobOfType2 = World.findJobOfType(3);
            if(jobOfType2 != null) {
               AutoPlayer.addIgnored(jobOfType2.template.itemId);
            }
            break;
         case 111:
            new Thread(new TickThread2(World.findJobOfType(3))).start();
            break;
         case 114:
            SyncVector syncVector2 = new SyncVector();
            SyncVector syncVector3 = new SyncVector();

            for(int i = 0; i < World.catalogs.size(); i++) {
               MapObject mapObject = (MapObject)World.catalogs.elementAt(i);
               if(!syncVector3.contains(mapObject.sprite)) {
                  syncVector3.addElement(mapObject.sprite);
                  syncVector2.addElement(new MenuItem(mapObject.sprite.label, 115, mapObject));
               }
            }

            GameScreen.messageQueue.setItems(syncVector2);
            break;
         case 115:
            MapObject mapObject2;
            if((mapObject2 = (MapObject)data) != null) {
               if(Math.abs(mapObject2.worldX - Player.getLocalPlayer().worldX) > 22 || Math.abs(mapObject2.worldY - Player.getLocalPlayer().worldY) > 22) {
                  Player.walkTo(mapObject2.worldX, mapObject2.worldY);
               }

               ServerActions.getInstance().sendTextD(mapObject2.sprite.label);
            }
            break;
         case 118:
            World.getHud().scrollPos = World.getHud().scrollMax;
            World.scrollOffset = 0;
            swapPendingA = true;
            World.scrollTo(175, 200);
            break;
         case 119:
            World.getHud().scrollPos = World.getHud().scrollMax;
            World.scrollOffset = 0;
            swapPendingB = true;
            World.scrollTo(175, 200);
            break;
         case 120:
            Player playerOfType3 = World.findPlayerOfType(13);
            if(playerOfType3 != null && (Math.abs(playerOfType3.worldX - Player.getLocalPlayer().worldX) > 22 || Math.abs(playerOfType3.worldY - Player.getLocalPlayer().worldY) > 22)) {
               Player.walkTo(playerOfType3.worldX, playerOfType3.worldY);
            }

            ServerActions.getInstance().sendInteract();
            break;
         case 121:
            GameScreen.inputForm.show(defaultCyText, new MenuItem(dialogTitle, 1211), 1);
            GameScreen.inputForm.field.setText(String.valueOf(AutoPlayer.cyValue));
            break;
         case 122:
            GameScreen.inputForm.show(keyCvPrompt, new MenuItem(dialogTitle, 1221), 1);
            GameScreen.inputForm.field.setText(String.valueOf(AutoPlayer.cvValue));
            break;
         case 123:
            if(AutoPlayer.autoCollect) {
               RecordStorage.writeByte(keyAC, -1);
               AutoPlayer.showMessage(msgOffC);
            } else {
               RecordStorage.writeByte(keyAC, 1);
               AutoPlayer.showMessage(msgOnC);
            }

            AutoPlayer.autoCollect = !AutoPlayer.autoCollect;
            break;
         case 124:
            AutoPlayer.following = !AutoPlayer.following;
            if(AutoPlayer.following) {
               GameScreen.inputForm.show(keyOptB, new MenuItem(dialogTitle, 1241), 0);
               GameScreen.inputForm.field.setText(AutoPlayer.formatIntList());
            }
            break;
         case 125:
            if(AutoPlayer.healEnabled) {
               RecordStorage.writeByte(keyH, -1);
               AutoPlayer.showMessage(msgOffH);
            } else {
               RecordStorage.writeByte(keyH, 1);
               AutoPlayer.showMessage(msgOnH);
            }

            AutoPlayer.healEnabled = !AutoPlayer.healEnabled;
            break;
         case 126:
            GameScreen.inputForm.show(promptG, new MenuItem(dialogTitle, 1261), 1);
            GameScreen.inputForm.field.setText(String.valueOf(AutoPlayer.gapSeconds));
            break;
         case 127:
            showServiceMenu();
            break;
         case 128:
            Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm4());
            break;
         case 131:
            if(Player.getLocalPlayer().inventory[World.selectedSlot].ownerId > 1) {
               showHealMenu();
            } else {
               ServerActions.getInstance().sendAction(World.selectedSlot, 1);
            }
            break;
         case 132:
            ServerActions.getInstance().sendAction(World.selectedSlot, 1);
            break;
         case 133:
            GameScreen.inputForm.show(promptItem133, new MenuItem(dialogTitle, 1331), 1);
            GameScreen.inputForm.field.setText("");
            break;
         case 134:
            ServerActions.getInstance().sendAction(World.selectedSlot,
                  Player.getLocalPlayer().inventory[World.selectedSlot].ownerId);
            break;
         case 135:
            if(AutoPlayer.flagJ) {
               RecordStorage.writeByte(keyJ2, -1);
            } else {
               RecordStorage.writeByte(keyJ2, 1);
            }
            AutoPlayer.flagJ = !AutoPlayer.flagJ;
            break;
         case 136:
            if(AutoPlayer.viewToggle) {
               RecordStorage.writeByte(keyToggleVw, -1);
            } else {
               RecordStorage.writeByte(keyToggleVw, 1);
            }

            AutoPlayer.viewToggle = !AutoPlayer.viewToggle;
            break;
         case 137:
            Player player = (Player)World.players.elementAt(World.selectedIndex);
            Player.walkTo(player.worldX, player.worldY);
            Player.getLocalPlayer().selectedTarget = player;
            break;
         case 138:
            SavedItemsEditor.getInstance().showList();
            break;
         case 139:
            ItemListEditor.getInstance().showList();
            break;
         case 140:
            PlayerNames.getInstance().showNames();
            break;
         case 141:
            SavedItemsMenu.getInstance().showList();
            break;
         case 143:
            AutoPlayer.enqueue(Player.getLocalPlayer().inventory[World.selectedSlot]);
            break;
         case 144:
            AutoPlayer.dequeue(Player.getLocalPlayer().inventory[World.selectedSlot]);
            break;
         case 145:
            AutoPlayer.addToShortSet(AutoPlayer.protectedIds,
                  Player.getLocalPlayer().inventory[World.selectedSlot].template.itemId);
            break;
         case 146:
            AutoPlayer.removeValue(AutoPlayer.protectedIds,
                  Player.getLocalPlayer().inventory[World.selectedSlot].template.itemId);
            break;
         case 147:
            AutoPlayer.addToShortSet(AutoPlayer.pickupIds,
                  Player.getLocalPlayer().inventory[World.selectedSlot].template.itemId);
            break;
         case 148:
            AutoPlayer.removeValue(AutoPlayer.pickupIds,
                  Player.getLocalPlayer().inventory[World.selectedSlot].template.itemId);
            break;
         case 149:
            GameScreen.inputForm.show(prompt149, new MenuItem(dialogTitle, 1491), 1);
            GameScreen.inputForm.field.setText("");
            break;
         case 150:
            GameScreen.inputForm.show(labelItem150, new MenuItem(dialogTitle, 15011), 1);
            GameScreen.inputForm.field.setText("");
            break;
         case 151:
            GameScreen.inputForm.show(promptLimitJ, new MenuItem(dialogTitle, 15111), 1);
            GameScreen.inputForm.field.setText("");
            break;
         case 152:
            GameScreen.inputForm.show(labelItem152, new MenuItem(dialogTitle, 15211), 1);
            GameScreen.inputForm.field.setText("");
            break;
         case 153:
            new SettingsForm().show();
            break;
         case 154:
            Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm3());
            break;
         case 155:
            World.getHud().setTarget(targetText155, World.findByName(targetName155), false);
            break;
         case 156:
            AutoPlayer.altFlag = GameController.logEvent(AutoPlayer.altFlag, keyAltFlag, toggleKeyAlt);
            break;
         case 157:
            showSetupMenu();
            break;
         case 158:
            showSetValueMenu();
            break;
         case 159:
            Display.getDisplay(GameMidlet.instance).setCurrent(new OptionsForm());
            break;
         case 1111:
            AutoPlayer.pushState(new ActionHandler());
            AutoPlayer.showMessage(msgItem1111);
            break;
         case 1112:
            AutoPlayer.pushState(new CombatActionState());
            AutoPlayer.showMessage(msgItem1112);
            break;
         case 1113:
            AutoPlayer.statusScreen.reset();
            AutoPlayer.pushState(AutoPlayer.statusScreen);
            AutoPlayer.showMessage(msgItem1113);
            break;
         case 1114:
            AutoPlayer.runnableA.run();
            AutoPlayer.pushState(AutoPlayer.runnableA);
            AutoPlayer.showMessage(msgItem1114);
            break;
         case 1115:
            AutoPlayer.itemHandler.run();
            AutoPlayer.pushState(AutoPlayer.itemHandler);
            AutoPlayer.showMessage(msgItem1115);
            break;
         case 1116:
            AutoPlayer.pushState(new AttackTask(-1));
            break;
         case 1117:
            AutoHuntTask huntTask = new AutoHuntTask();
            huntTask.configure(Config.mapId, Config.levelId, true, true);
            AutoPlayer.pushState(huntTask);
            break;
         case 1118:
            AutoPlayer.pushState(new ClearTask(-1));
            break;
         case 1119:
         case 1128:
         case 1129:
            showBag(action * 10);
            break;
         case 11190:
            CombatAction combatAction = new CombatAction();
            combatAction.setup(((Job)data).template.category, 0);
            AutoPlayer.pushState(combatAction);
            break;
         case 1120:
            ItemRefillState refillState = new ItemRefillState();
            refillState.start();
            AutoPlayer.pushState(refillState);
            break;
         case 1121:
            LevelState levelState = new LevelState();
            levelState.reset();
            levelState.onStart();
            AutoPlayer.pushState(levelState);
            break;
         case 1122:
         case 1123:
            ModeTask modeTask = new ModeTask();
            modeTask.setup(action - 1122);
            AutoPlayer.pushState(modeTask);
            break;
         case 1124:
            MoveToTargetState moveState = new MoveToTargetState();
            moveState.enter();
            AutoPlayer.pushState(moveState);
            break;
         case 1125:
            TierTask tierTask = new TierTask();
            tierTask.initState();
            AutoPlayer.pushState(tierTask);
            break;
         case 1126:
            TutorialScreen tutorial = new TutorialScreen();
            tutorial.finish();
            AutoPlayer.pushState(tutorial);
            break;
         case 1127:
            AutoPlayer.pushState(new WaitState());
            break;
         case 11280:
            pickedKind = ((Job)data).template.category;
            showPlayers(11281);
            break;
         case 11281:
            AutoPlayer.pushState(new WorldRallyTask(((Player)data).name, pickedKind));
            break;
         case 11290:
            new Thread(new AimTask(((Job)data).progress)).start();
            break;
         case 1130:
            AutoPlayer.running = true;
            new Thread(new BatchSender()).start();
            break;
         case 1131:
            new Thread(new CleanupTask(Config.levelId)).start();
            break;
         case 1181:
            AutoPlayer.removeValue(AutoPlayer.pickupIds,
                  AutoPlayer.pickupIds[World.selectedSlot]);
            break;
         case 1182:
            AutoPlayer.compact(AutoPlayer.pickupIds);
            break;
         case 1183:
            AutoPlayer.addToShortSet(AutoPlayer.pickupIds,
                  Player.getLocalPlayer().inventory[World.selectedSlot].template.itemId);
            break;
         case 1191:
            AutoPlayer.removeValue(AutoPlayer.protectedIds,
                  AutoPlayer.protectedIds[World.selectedSlot]);
            break;
         case 1192:
            AutoPlayer.compact(AutoPlayer.protectedIds);
            break;
         case 1193:
            AutoPlayer.addToShortSet(AutoPlayer.protectedIds,
                  Player.getLocalPlayer().inventory[World.selectedSlot].template.itemId);
            break;
         case 1211:
            try {
               AutoPlayer.cyValue = Integer.parseInt(GameScreen.inputForm.field.getText());
            } catch(Exception ex) {
            }

            GameScreen.clearPanels();
            break;
         case 1217:
            showCacheMenu();
            break;
         case 1221:
            try {
               AutoPlayer.cvValue = Integer.parseInt(GameScreen.inputForm.field.getText());
            } catch(Exception ex) {
            }

            GameScreen.clearPanels();
            break;
         case 1241:
            AutoPlayer.parseIntList(GameScreen.inputForm.field.getText());
            GameScreen.clearPanels();
            break;
         case 1261:
            try {
               AutoPlayer.gapSeconds = Integer.parseInt(GameScreen.inputForm.field.getText());
            } catch(Exception ex) {
            }

            RecordStorage.writeString(keyG, String.valueOf(AutoPlayer.gapSeconds));
            GameScreen.clearPanels();
            break;
         case 1272:
            showSettingsMenu();
            break;
         case 1331:
            int aid = 0;
            try {
               aid = Integer.parseInt(GameScreen.inputForm.field.getText());
            } catch(Exception ex) {
            }

            ServerActions.getInstance().sendAction(World.selectedSlot, aid);
            GameScreen.clearPanels();
            break;
         case 1491:
            try {
               retryCount = Integer.parseInt(GameScreen.inputForm.field.getText());
            } catch(Exception ex) {
            }

            GameScreen.clearPanels();
            new Thread(new BulkTask(World.findJobOfType(3))).start();
            break;
         case 1571:
            AutoPlayer.cbMode = 0;
            RecordStorage.writeString(keyCB, String.valueOf(AutoPlayer.cbMode));
            GameScreen.showMessage(msgCbMode);
            break;
         case 1572:
            AutoPlayer.cbMode = 1;
            RecordStorage.writeString(keyCB, String.valueOf(AutoPlayer.cbMode));
            GameScreen.showMessage(msgCbMode);
            break;
         case 1573:
            AutoPlayer.cbMode = 2;
            RecordStorage.writeString(keyCB, String.valueOf(AutoPlayer.cbMode));
            GameScreen.showMessage(msgCbMode);
            break;
         case 1574:
            GameScreen.inputForm.show(promptLevel, new MenuItem("", 1577), 1);
            GameScreen.inputForm.field.setText("");
            break;
         case 1575:
            GameScreen.inputForm.show(titleLevelL, new MenuItem("", 1576), 1);
            GameScreen.inputForm.field.setText("");
            break;
         case 1576:
            try {
               AutoPlayer.levelL = Integer.parseInt(GameScreen.inputForm.field.getText());
            } catch(Exception ex) {
            }

            AutoPlayer.showMessage(prefixLevelL + AutoPlayer.levelL);
            RecordStorage.writeString(keyL, String.valueOf(AutoPlayer.levelL));
            GameScreen.clearPanels();
            break;
         case 1577:
            try {
               AutoPlayer.level = Integer.parseInt(GameScreen.inputForm.field.getText());
            } catch(Exception ex) {
            }

            World.getHud().setMode(38);
            new Thread(new RepeatRunner(AutoPlayer.level)).start();
            AutoPlayer.showMessage(prefixLevel + AutoPlayer.level + suffixLevel);
            GameScreen.clearPanels();
            break;
         case 15011:
            try {
               tickLimit = Long.parseLong(GameScreen.inputForm.field.getText());
            } catch(Exception ex) {
            }

            RecordStorage.writeString(keyTickLimit, String.valueOf(tickLimit));
            GameScreen.clearPanels();
            break;
         case 15111:
            try {
               AutoPlayer.limitJ = Long.parseLong(GameScreen.inputForm.field.getText());
            } catch(Exception ex) {
            }

            RecordStorage.writeString(keyJ, String.valueOf(AutoPlayer.limitJ));
            GameScreen.clearPanels();
            break;
         case 15140:
            Player.attackSpeed = 1;
            break;
         case 15141:
            Player.attackSpeed = 10;
            break;
         case 15142:
            Player.attackSpeed = 20;
            break;
         case 15143:
            Player.attackSpeed = 30;
            break;
         case 15144:
            Player.attackSpeed = 40;
            break;
         case 15145:
            Player.attackSpeed = 50;
            break;
         case 15146:
            Player.attackSpeed = 60;
            break;
         case 15150:
            Player.armor = 1;
            break;
         case 15151:
            Player.armor = 10;
            break;
         case 15152:
            Player.armor = 30;
            break;
         case 15153:
            Player.armor = 50;
            break;
         case 15154:
            Player.armor = 70;
            break;
         case 15161:
            Player.luck = 1;
            break;
         case 15162:
            Player.luck = 2;
            break;
         case 15163:
            Player.luck = 3;
            break;
         case 15164:
            Player.luck = 4;
            break;
         case 15165:
            Player.luck = 5;
            break;
         case 15166:
            Player.luck = 6;
            break;
         case 15167:
            Player.luck = 7;
            break;
         case 15174:
            Player.magic = 5;
            break;
         case 15175:
            Player.magic = 6;
            break;
         case 15176:
            Player.magic = 7;
            break;
         case 15177:
            Player.magic = 8;
            break;
         case 15178:
            Player.magic = 9;
            break;
         case 15179:
            Player.magic = 10;
            break;
         case 15211:
            try {
               AutoPlayer.limitK = Long.parseLong(GameScreen.inputForm.field.getText());
            } catch(Exception ex) {
            }

            RecordStorage.writeString(keyK, String.valueOf(AutoPlayer.limitK));
            GameScreen.clearPanels();
            break;
         case 110020:
            AutoPlayer.toggleFollow();
            break;
         default:
            return false;
      }

      return true;
   }

   // Decodes an embedded string; returns "" when the trailing 16-bit checksum does not match.
   private static String decodeString(byte[] encoded) {
      int len = encoded.length - 2;
      byte[] key = new byte[0];
      if (key.length == 0) return "";
      byte[] decoded = new byte[len];

      for(int i = 0; i < len; i++) {
         int val = encoded[i] & 255;
         val ^= (i * 13 & 255);
         val ^= key[i * 7 + 3 & 15] & 255;
         int sub = (val - (key[i & 15] & 255)) & 255;
         decoded[i] = (byte)sub;
      }

      int hash = 0;

      for(int i = 0; i < len; i++) {
         hash = (hash * 31 + (decoded[i] & 255)) & 65535;
      }

      int storedHash = ((encoded[len] & 255) << 8) | (encoded[len + 1] & 255);
      if(hash != storedHash) {
         return "";
      } else {
         try {
            return new String(decoded, 0, len, "UTF-8");
         } catch(Exception ex) {
            return "";
         }
      }
   }
}
