package app.game3;

/**
 * Бот, который доходит до запомненной точки карты, а затем, пока сеанс
 * активен, проводит обмен с сервером и ждёт его подтверждения.
 */
public class PauseScreen extends BotController2 {
	/** Строка, возвращаемая toString */
	private static String title;

	static {
		initStrings();

		new SyncVector();
	}

	/**
	 * Запоминает текущую карту и позицию как цель.
	 */
	PauseScreen() {
		super.reset();
		lastTargetId = Config.currentMap;
		currentTarget = Config.zoneId;
	}

	@Override
   public String toString() {
      return title;
   }

   @Override
   protected void execute() {
      if (BotController2.isDead(Actor2.getLocalPlayer())) {
         this.cancelAttacks(false);
         return;
      }
      if (lastTargetId == Config.currentMap && currentTarget == Config.zoneId) {
         if (Session.running) {
            Session.getState().counter = 0;
            TimedItem[] items = new TimedItem[12];
            Session.items = items;
            PacketSender.getInstance().sendIntWithItems(0, items);
            Session.getState().phase = 1;
            // ждём подтверждения первой фазы
            while (true) {
               if (Session.getState().confirmedPhase == 1) {
                  break;
               }
               GameUtil.sleepMs(100L);
               if (!Session.running) {
                  return;
               }
            }
            long start = System.currentTimeMillis();
            while (true) {
               if (System.currentTimeMillis() - start >= 5000L) {
                  break;
               }
               GameUtil.sleepMs(100L);
               if (!Session.running) {
                  return;
               }
            }
            PacketSender.getInstance().sendSignalQ();
            Session.getState().phase = 2;
            while (Session.running) {
               GameUtil.sleepMs(100L);
            }
         }
      } else {
         this.handleInput(lastTargetId, currentTarget, -1, -1);
      }
   }


 /**
   * Расшифровывает строки класса.
   */
  private static void initStrings() {
    title = decodeString(new byte[] {});
  }

  /**
   * Декодирует зашифрованную строку массива байтов в виде текста.
   * <p>
   * Выполняет следующие операции:
   * <ol>
   * <li>XOR-дешифрование с ключом key</li>
   * <li>Проверка контрольной суммы (checksum) для валидации данных</li>
   * <li>Преобразование байтов в строку UTF-8</li>
   * </ol>
   *
   * @param data зашифрованный массив байтов (с 2 байтами checksum в конце)
   * @return расшифрованная строка или пустая строка при ошибке validation
   */
  private static String decodeString(byte[] data) {
    byte[] key = {};
    if (key.length == 0) return "";
    int len = data.length - 2;
    byte[] result = new byte[len];

    for (int i = 0; i < len; i++) {
      result[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF) & 0xFF);
    }

    int checksum = 0;
    for (int i = 0; i < len; i++) {
      checksum = ((checksum * 31) + (result[i] & 0xFF)) & 0xFFFF;
    }

    int expectedChecksum = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
    if (checksum != expectedChecksum) {
      return "";
    }

    try {
      return new String(result, 0, len, "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }
}
