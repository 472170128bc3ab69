package game3;

/**
 * * Responsavel por enviar um pacote a cada intervalo de tempo...
 */
public class TimedRepeater implements Runnable {
private int repeatCount;

public TimedRepeater(int repeatCount) {
	this.repeatCount = repeatCount;
}

@Override
public void run() {
	for (int i = 0; i < repeatCount; i++) {
      Game.queueCommand(30, 0, 0);
      Game.idleTicks = 0;
      NetworkClient.getInstance().sendDefaultByte();
		try {
			Thread.sleep(BotController.repeatDelay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (i > BotController.maxRepeats) break;
   }
}
}
