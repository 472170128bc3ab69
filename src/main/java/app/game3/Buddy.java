/*
 * Describes one entry of a score list or friends list, with an icon chosen from a type index. The
 * friend constructor links the entry to a live Actor2: the local player when the id matches,
 * otherwise whatever Session.findPlayer returns. relinkAll and unlinkPlayer walk Session.buddyList
 * to refresh or drop those links as players come and go, so they need the list to hold only Buddy
 * objects.
 */
package app.game3;

public final class Buddy {
    public int rank;
    public  int score;
    public int id;
    public boolean online;
    public short icon;
    public Actor2 player;
    public String name;

    static {
        new SyncVector();
    }

    /**
     * Type indexes 0 to 6 select an icon id, and any other value leaves icon at 0. The switch is
     * repeated in the friend constructor, so a change to the mapping has to be made in both
     * places.
     */
    public Buddy(byte type, int score, String name, int rank) {
        switch (type) {
            case 0:
                this.icon = (short) 647;
                break;
            case 1:
                this.icon = (short) 1182;
                break;
            case 2:
                this.icon = (short) 1181;
                break;
            case 3:
                this.icon = (short) 643;
                break;
            case 4:
                this.icon = (short) 645;
                break;
            case 5:
                this.icon = (short) 676;
                break;
            case 6:
                this.icon = (short) 1119;
                break;
        }
        this.name = name;
        this.score = score;
        this.rank = rank;
    }

    /**
     * The local player is checked first by id; every other id goes through Session.findPlayer, and
     * its result, possibly null, is stored as is.
     */
    public Buddy(int id, byte friendIconIndex, String friendName, boolean friendIsOnline) {
        this.id = id;
        this.online = friendIsOnline;
        switch (friendIconIndex) {
            case 0:
                this.icon = (short) 647;
                break;
            case 1:
                this.icon = (short) 1182;
                break;
            case 2:
                this.icon = (short) 1181;
                break;
            case 3:
                this.icon = (short) 643;
                break;
            case 4:
                this.icon = (short) 645;
                break;
            case 5:
                this.icon = (short) 676;
                break;
            case 6:
                this.icon = (short) 1119;
                break;
        }
        this.name = friendName;
        if (id == Actor2.getLocalPlayer().id)
            this.player = Actor2.getLocalPlayer();
        else
            this.player = Session.findPlayer(id);
    }


    public static void relinkAll() {
        for (int auto=0; auto < Session.buddyList.size(); auto++) {
            Buddy record = (Buddy) Session.buddyList.elementAt(auto);
            // The local player's entry is skipped, so it keeps the reference set in its
            // constructor.
            if (record.id != Actor2.getLocalPlayer().id)
                record.player = Session.findPlayer(record.id);
        }
    }


    public static void unlinkPlayer(int playerId) {
        for (int auto=0; auto < Session.buddyList.size(); auto++) {
            Buddy record = (Buddy) Session.buddyList.elementAt(auto);
            // Only the first entry with a matching id is cleared because of the break, and any
            // later duplicate keeps its player link.
            if (record.id == playerId) {
                record.player = null;
                break;
            }
        }
    }
}
