/*
 * Steps through levels kept in the static field level, which every instance shares and which
 * parseCommand can set from a text command. On each execute call it stops once level exceeds 20,
 * and it cancels attacks while the player is dead. On a valid map it moves through a cycle driven
 * by the frame in wave: a null wave starts a level, a finished wave asks for a retry, and an
 * unfinished one advances. On any other map it first returns to the map stored in lastTargetId or
 * in wave before it walks or waits.
 */
package app.game3;

/**
 * Бот, последовательно проходящий уровни.
 * 
 * Номер текущего уровня хранится в {@code level}; когда он превышает 20,
 * бот отправляет сообщение и останавливается.
 */
public final class LevelScreen extends BotController2 {
 /** Префикс строки, возвращаемой toString */
 private static String levelPrefix;
 private static String retryMessage;
 /** Номер текущего уровня */
 private static int level;
 private static String doneMessage;
 /** Суффикс, добавляемый после номера уровня */
 private static String levelSuffix;
 private FrameData wave;
 private static String waveMessage;
 public static boolean enabled;
 private static String noFreeSlotsMessage;
 /** Метка, после которой в команде следует номер уровня */
 private static String levelKey;
 /** Массив ключей разбора команды */
 private static String[] keys;
 private static String levelStartMessage;
 private static String resetKey;
 /** Метка конца номера уровня в команде */
 private static String terminatorKey;

 static {
  initStrings();

  // Must follow initStrings, because the array copies the current string references and would
  // otherwise hold nulls.
  initKeys();

  new SyncVector();
 }

 /**
  * Разбирает команду управления уровнем.
  * 
  * @param command команда для разбора
  */
 public static void parseCommand(String command) {
  int index;
  if (command.equals(keys[0])) {
   // Setting 21 pushes level past the limit of 20, so the next execute call sends doneMessage and
   // stops.
   level = 21;
   BotSettings.finish();
   return;
  } else if ((index = command.indexOf(keys[1])) >= 0) {
   // Takes the text between the end of keys[1] and the first keys[2], trimmed, so " 7 " becomes
   // level 7; a value that is not a number leaves level unchanged.
   String value = command.substring(index + keys[1].length(),
     command.indexOf(keys[2])).trim();
   try {
    level = Integer.parseInt(value);
   } catch (NumberFormatException ignored) {
   }
  }
 }

 @Override
 public final String toString() {
  return new StringBuilder(levelPrefix).append(level).append(levelSuffix)
    .toString();
 }

 private static void initStrings() {
  resetKey = decodeString(new byte[] {});
  levelKey = decodeString(new byte[] {});
  terminatorKey = decodeString(new byte[] {});
  levelStartMessage = decodeString(new byte[] {});
  levelSuffix = decodeString(new byte[] {});
  noFreeSlotsMessage = decodeString(new byte[] {});
  retryMessage = decodeString(new byte[] {});
  waveMessage = decodeString(new byte[] {});
  doneMessage = decodeString(new byte[] {});
  levelPrefix = decodeString(new byte[] {});
 }

 public final void reset() {
  level = 0;
  wave = Actor2.getFrame(0);
  super.reset();
  // Keeps the current map as the return point when it is valid and falls back to map 1 otherwise.
  if (Config.isValidMap(Config.currentMap))
   lastTargetId = Config.currentMap;
  else
   lastTargetId = 1;
 }

 private static void initKeys() {
  keys = new String[] { resetKey, levelKey, terminatorKey };
 }

 @Override
 public final void onStart() {
  wave = Actor2.getFrame(0);
 }

 /** Расшифровывает строку; последние два байта — контрольная сумма. */
 private static String decodeString(byte[] data) {
  byte[] key = {};
  if (key.length == 0) return "";
  int length = data.length - 2;
  byte[] result = new byte[length];
  for (int i = 0; i < length; i++)
   result[i] = ((byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF))
     - (key[i & 15] & 0xFF) & 0xFF));
  int checksum = 0;
  for (int i = 0; i < length; i++)
   checksum = checksum * 31 + (result[i] & 0xFF) & 0xFFFF;
  int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);
  if (checksum != expected)
   return "";
  try {
   return new String(result, 0, length, "UTF-8");
  } catch (Exception e) {
   return "";
  }
 }

 @Override
 protected void execute() {
  if (level > 20) {
   BotController.sendMessage(doneMessage);
   BotController.stop();
   return;
  } else {
   if (isDead(Actor2.getLocalPlayer())) {
    cancelAttacks(false);
    return;
   }
   if (Config.isValidMap(Config.currentMap)) {
    // A null wave means a level has to start: it announces level+1, sets the state, and fetches
    // the frame again.
    if (wave == null) {
     BotController.sendMessage(new StringBuilder(levelStartMessage).append(
       level + 1).append(levelSuffix).toString());
     Session.setState(25, 1, 0);
     BotSettings.prepare();
     wave = Actor2.getFrame(0);
     return;
    }
    if (wave.x >= wave.width) {
     // A retry needs at least one empty inventory slot; without one, the call ends with a message
     // and wave stays as it is.
     if (BotController.countEmptyInventorySlots() <= 0) {
      BotController.sendMessage(noFreeSlotsMessage);
      return;
     }
     BotController.sendMessage(new StringBuilder(retryMessage).append(level)
       .append(levelSuffix).toString());
     Session.setState(25, 1, 2);
     // Clearing wave sends the next call on a valid map through the level-start branch above.
     wave = null;
    } else {
     BotController.sendMessage(new StringBuilder(waveMessage).append(level)
       .append(levelSuffix).toString());
     Session.setState(25, 1, 3);
     Config.refresh();
     moveToIndex(currentTarget);
    }
   } else {
    // Until the current map equals wave.height, or while wave is null, the only action is
    // handleInput toward lastTargetId, which is reset to 1 when it is not a valid map.
    if (wave == null || Config.currentMap != wave.height) {
     if (Config.currentMap != lastTargetId) {
      if (!Config.isValidMap(lastTargetId))
       lastTargetId = 1;
      handleInput(lastTargetId, -2, -1, -1);
     }
     return;
    }
    if (wave.x >= wave.width)
     waitForClear();
    else
     navigateTo(wave.rows, 1);
    return;
   }
  }
 }
}
