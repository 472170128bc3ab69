package app.game2;

// The bot's worker. Out of the map (the bot started from the start menu, or the connection was lost) it logs back
// in with the start menu's account, selects the character played last (else the first) and enters the map, at most
// ten rounds; in the map it runs one step of the current task after another while the bot is on, and sleeps on
// BotMain's lock while there is no task.
public final class CycleRunner implements Runnable {
    // [0]: -1 when the bot (re)starts after a disconnect; [1]: the seconds to wait before logging in again
    public static int[] waitState = new int[]{-1, 3};

    CycleRunner() {
        waitState[1] = waitState[0] == -1 ? 3 : 1;
    }

    public final void run() {
        while (BotMain.running) {
            if (GameCanvas.currentScreen != Session.getInstance() || !ServerConnection.getInstance().isConnected()) {
                if (!enterMap()) {
                    BotMain.running = false;
                }
                continue;
            }
            AutoBot task = GameBot.currentTask;
            if (task == null) {
                BotMain.waitLock(1000L);
                continue;
            }
            try {
                task.runStep();
                waitState[0]++;
            } catch (Exception e) {
                e.printStackTrace();
                BotMain.sleepQuietly(500L);
            }
            BotMain.sleepQuietly(10L);
        }
    }

    private static boolean enterMap() {
        for (int round = 1; round <= 10 && BotMain.running; round++) {
            if (ServerConnection.getInstance().isConnected()) {
                ServerConnection.getInstance().resetSession();
            }
            GameCanvas.instance.resetGame();
            BotMain.sleepQuietly(waitState[1] * 1000L);
            waitState[1] = 3;
            // the start menu's log in: the saved (or typed) account, else the guest
            GameCanvas.networkHandler.onEvent(ServerSelectScreen.userName.equals("")
                    && ServerSelectScreen.pendingUserName.equals("") ? 10001 : 1003, null);
            if (!waitForScreen(SlotMenuScreen.getInstance())) {
                continue;
            }
            SlotMenuScreen list = SlotMenuScreen.getInstance();
            list.selectedSlot = 0; // the first character unless the one played last is found (a tap beside the slots left -1)
            for (int i = 0; i < list.names.length; i++) {
                if (list.names[i] != null && list.names[i].equals(SlotMenuScreen.selectedName)) {
                    list.selectedSlot = i;
                }
            }
            list.onEvent(1000, null);
            if (waitForScreen(Session.getInstance())) {
                waitState[0] = 0;
                return true;
            }
        }
        return false;
    }

    // Waits up to 15 s for the screen to show.
    private static boolean waitForScreen(Object screen) {
        for (int i = 0; i < 150 && BotMain.running; i++) {
            if (GameCanvas.currentScreen == screen) {
                return true;
            }
            BotMain.sleepQuietly(100L);
        }
        return false;
    }
}
