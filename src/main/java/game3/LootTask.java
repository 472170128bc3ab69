/*
 * A bot task that does its work in tick while the local player is alive. It walks back toward
 * actor 5 if the player is more than 22 tiles away on either axis, then selects menu 4. If
 * BotController has pending work, it sends each inventory item, or only those matching targetId,
 * with 10 ms pauses. It then pauses one second and clears the current target; toString returns the
 * decoded label.
 */
package game3;

public class LootTask extends AbstractBot {
	static {
		initLabel();
	}

	/**
	 * targetId -1 means every non-null inventory item is sent. reset runs before the field is
	 * assigned.
	 */
	public LootTask(int targetId) {
		reset();
		this.targetId = targetId;
	}
	
	// Decodes an obfuscated string; returns "" when the trailing checksum does not match.
	private static String decodeString(byte[] data) {
		byte[] key = {};
		if (key.length == 0) return "";
		int len = data.length - 2;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) (((data[i] & 0xFF ^ i * 13 & 0xFF) ^ key[(i * 7 + 3) & 0xF] & 0xFF)
					- (key[i & 0xF] & 0xFF) & 0xFF);
		}
		int checksum = 0;
		for (int i = 0; i < len; i++)
			checksum = checksum * 31 + (out[i] & 0xFF) & 0xFFFF;
		int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (checksum != expected)
			return "";
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public String toString() {
		return label;
	}

	private static void initLabel() {
		label = decodeString(new byte[] { -80, 55, -119, -38, -51, -118, 46, -6,
				43, 121, -20, 0, -9 });
	}

	private static String label;

	private int targetId;

	@Override
	protected void tick() {
		// While dead, the task only refreshes targets (without the flag) and skips the rest of the
		// tick.
		if (isDead(Actor.localPlayer())) {
			refreshTargets(false);
			return;
		}
			// For example, with actor 5 at x 130 and the player at x 100, the gap of 30 is more
			// than 22, so the player moves to the actor's tile.
			if(Game.findActor(5)!=null&&(Math.abs(Game.findActor(5).tileX-Actor.localPlayer().tileX)>22||Math.abs(Game.findActor(5).tileY-Actor.localPlayer().tileY)>22)){
				Actor.moveTo(Game.findActor(5).tileX,Game.findActor(5).tileY);
			}
			Game.getScreen().selectMenu(4);
			if (BotController.pendingCount() > 0) {
				for(int i=0;i<Actor.localPlayer().inventory.length;i++){
					GameItem item = Actor.localPlayer().inventory[i];
					if(targetId==-1){
						if(item!=null){
							NetworkClient.getInstance().sendInventoryItem(item.value);
							GameHelper.sleep(10);
						}
					}else{
						if(item!=null&&item.info.id==targetId){
							NetworkClient.getInstance().sendInventoryItem(item.value);
							GameHelper.sleep(10);
						}
					}
				}
			}
			GameHelper.sleep(1000);
		// Cleared on every tick that gets this far, whether or not any item was sent.
		BotController.currentTarget = null;
	}
}
