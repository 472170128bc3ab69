/*
 * Runs as a one-shot bot task that sends inventory items to the server. Each step flushes the
 * queue and stops if the local player is inactive, walks toward entity 5 when it is far off, and
 * opens panel 4. If the inventory has a free slot, it sends the tier byte of chosen items. It then
 * clears GameBot.currentTask so the task does not repeat.
 */
package app.game2;

//Task that moves near entity 5 and sends inventory items, all or of one type id
public class ActionTask extends AutoBot {
	/**
	 * Item filter: -1 sends every non-null item, and any other value sends only items whose
	 * info.id equals it; the no-arg constructor leaves it at Java's default 0.
	 */
	private int targetId2;
    private static String label;
    
    static {
        initLabel();
    }
    //Convert byte array to string
    private static String decodeString26(byte[] data) {
        int len = data.length-2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] out = new byte[len];
        for(int i=0; i<len; i++) {
            out[i] = (byte)(((data[i]&0xFF)^(i*13&0xFF)^(key[(i*7+3)&0xF]&0xFF))-(key[i&0xF]&0xFF)&0xFF);
        }
        int checksum = 0;
        for(int j=0; j<len; j++) {
            checksum = (checksum*31+(out[j]&0xFF))&0xFFFF;
        }
        // The last two bytes of data hold a big-endian 16-bit rolling hash (times 31, masked to
        // 0xFFFF) of the decoded bytes, and a mismatch yields an empty string.
        if(checksum != (((data[len]&0xFF)<<8)|(data[len+1]&0xFF))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch(Exception ex) {
            return "";
        }
    }
    
    public ActionTask(int mode) {
        reset();
        this.targetId2 = mode;
    }

    // a task built on this one that picks no item type of its own (the daily event)
    public ActionTask() {
        reset();
    }
    @Override
    public String toString() {
        return label;
    }
    //init string label
    private static void initLabel() {
    	byte[] bytearray = new byte[] { -80, 55, -119, -38, -51, -118, 46, -6, 43, 121, -20, 0, -9 };
    	label = decodeString26(bytearray);
    }
    @Override
    protected void runStep() {
    	if (AutoBot.isInactive(Player.getLocalPlayer())) {
			AutoBot.flushQueue(false);
			return;
		}
		// Each axis is tested on its own, so a gap of 23 on X alone, with 0 on Y, is enough to
		// trigger a walk.
		if (Session.findNpc(5) != null && (
			Math.abs(Session.findNpc(5).posX - Player.getLocalPlayer().posX) > 22 || 
			Math.abs(Session.findNpc(5).posY - Player.getLocalPlayer().posY) > 22))
			Player.walkTo(Session.findNpc(5).posX, Session.findNpc(5).posY); 
		Session.getInstance().openPanel(4);
		// With no free slot nothing is sent, but the step still sleeps and ends the task.
		if (GameBot.countEmptyInvSlots() > 0)
			for (int i = 0; i < (Player.getLocalPlayer()).inventory.length; i++) {
				GameItem item = (Player.getLocalPlayer()).inventory[i];
				if (this.targetId2 == -1) {
					if (item != null) {
						PacketSender.getInstance().sendByteId(item.tier);
						// The 10 ms pause spaces out consecutive item packets.
						BotMain.sleepQuietly(10L);
					} 
					continue;
				} 
				if (item != null && item.info.id == this.targetId2) {
					PacketSender.getInstance().sendByteId(item.tier);
					BotMain.sleepQuietly(10L);
				} 
			}  
		BotMain.sleepQuietly(1000L);
		// Clearing the current task makes this a single pass, not a repeating loop.
		GameBot.currentTask = null;
		return;
    }
}
