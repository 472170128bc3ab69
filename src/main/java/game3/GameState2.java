package game3;

/** NPC menus and the synchronised hand-in the bot drives. */
public final class GameState2 {
    /** A synchronised hand-in: items offered, the request sent and the answer seen. */
    public static final class Session {
        public int pending;
        public int requestState;
        public int responseState;
    }

    private static final Session session = new Session();
    public static GameItem[] selectedItems = new GameItem[0];
    public static boolean syncActive;
    public static byte tutorialMap;
    public static byte tutorialNpc;

    static {
        new ObjectList();
    }

    public static Session getSession() {
        return session;
    }

    public static byte getTutorialMap() {
        return tutorialMap;
    }

    public static byte getTutorialNpc() {
        return tutorialNpc;
    }

    /** Opens an NPC's menu. */
    public static void openNpc(byte npc) {
        NetworkClient.getInstance().sendThreeBytes(npc, -1, -1);
    }

    /** Chooses a line (and sub-line) of an NPC's menu. */
    public static void select(int npc, int line, int sub) {
        Game.switchMode(npc, line, sub);
    }

    public static void select(byte npc, int line, int sub) {
        select((int) npc, line, sub);
    }
}
