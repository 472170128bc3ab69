package app.game3;

    public class RepeatWorker implements Runnable {
        private int count;

        public RepeatWorker(int count) {
            this.count = count;
        }

        @Override
        public void run() {
            for (int i = 0; i < count; i ++) {
                Session.sendCommand(30, 0, 0);
                Session.commandCounter = 0;
                PacketSender.getInstance().sendRepeatAction();
                try {
                    Thread.sleep(BotController.levelTotal);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (i > BotController.repeatLimit) {
                    break;
                }
            }
        }
    };
