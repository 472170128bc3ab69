package app.game;

/**
 * Runs one setup pass for a task that sends a code-A packet for inventory units. If the local
 * player is available, it hands back to targeting and stops. Otherwise it walks toward character 5
 * when that character is more than 22 units away on either axis, then opens panel 4. While at
 * least one slot is free, it sends a packet for each inventory unit whose info.code equals npcId,
 * or for every unit when npcId is -1. It ends with a one-second pause and clears
 * GameLoop.currentState.
 */
public class AttackTask extends AutoPilot { private int npcId;
  
  private static String label;
  
  static {
    // Runs once at class load, so label is set before any toString call.
    initStrings();
  }
  
  @Override
  public String toString() {
    return label;
  }
  
  // Decodes an obfuscated string; a checksum mismatch yields an empty string.
  private static String decode(byte[] bytes) {
    byte[] decodeKey = new byte[0];
    if (decodeKey.length == 0) return "";
    // The output is two bytes shorter than the input because the last two bytes are the checksum
    // trailer.
    byte[] decoded = new byte[bytes.length - 2];
    int i = 0;
    for (; i < decoded.length; i++)
      decoded[i] = (byte)(((bytes[i] & 0xFF ^ i * 13 & 0xFF ^ decodeKey[i * 7 + 3 & 0xF] & 0xFF) - (decodeKey[i & 0xF] & 0xFF)) & 0xFF); 
    int computed = 0;
    for (i = 0; i < decoded.length; i++)
      computed = computed * 31 + (decoded[i] & 0xFF) & 0xFFFF; 
    // The trailer is read high byte first and compared with a rolling ×31 hash truncated to 16
    // bits.
    int checksum = ((bytes[bytes.length - 2] & 0xFF) << 8) | bytes[bytes.length - 1] & 0xFF;
    if (computed != checksum)
      return ""; 
    try {
      return new String(decoded, 0, decoded.length, "UTF-8");
    } catch (Exception exception) {
      return "";
    } 
  }
  
  private static void initStrings() {
    label = decode(new byte[] {-80, 55, -119, -38, -51, -118, 46, -6, 43, 121, -20, 0, -9});
  }
  
  /**
   * Passing -1 as npcId makes onSetup send every non-null inventory unit rather than only matching
   * codes.
   */
  public AttackTask(int npcId) {
    reset();
    this.npcId = npcId;
  }
  
  @Override
  protected void onSetup() {
    // Available players skip the rest of the pass, including the pause and the state reset at the
    // end.
    if (AutoPilot.isAvailable(Player.getLocalPlayer())) {
      
      AutoPilot.resetTargeting(false);
      return;
    } 
    // Either axis alone triggers the move: a gap of dx 30, dy 0 exceeds 22, but dx 20, dy 20 does
    // not.
    if (Game.findCharacter(5) != null && (Math.abs(Game.findCharacter(5).posX - Player.getLocalPlayer().posX) > 22 || Math.abs(Game.findCharacter(5).posY - Player.getLocalPlayer().posY) > 22))
      
      Player.moveTo(Game.findCharacter(5).posX, Game.findCharacter(5).posY); 
    Game.getInstance().showPanel(4);
    // With a full inventory no packets go out, but the one-second pause and the clearing of
    // currentState still happen.
    if (GameLoop.countEmptySlots() > 0)
      
      for (int i = 0; i < (Player.getLocalPlayer()).inventory.length; i++) {
        Unit live = (Player.getLocalPlayer()).inventory[i];
        if (this.npcId == -1) {
          
          if (live != null) {
            
            PacketSender.getInstance().sendCodeA(live.speed);
            // A 10 ms gap separates consecutive sends.
            BotController.sleepQuietly(10L);
          } 
        } else {
          
          if (live != null && live.info.code == this.npcId) {
            
            PacketSender.getInstance().sendCodeA(live.speed);
            BotController.sleepQuietly(10L);
          } 
        } 
      }  
    BotController.sleepQuietly(1000L);
    GameLoop.currentState = null;
  }
}
