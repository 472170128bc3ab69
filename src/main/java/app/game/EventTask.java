/*
 * An AutoPilot task for a level-banded area. Below band 157 it walks the band's path or travels
 * there. At band 157 it runs a three-room sequence in rooms 157, 158 and 159. In each room it
 * locks a target, marks a flag once a category-19 movement appears, and closes the stage once that
 * movement is gone. Static flags carry progress between calls and are cleared by reset2 or by the
 * restLevel 0 reset. A timed event window, driven by getCalendarField and OptionsForm2.cacheSize,
 * decides when to send chat messages and the final cards packet.
 */
package app.game;

import java.util.Calendar;
import java.util.TimeZone;

public class EventTask extends AutoPilot {
    /**
     * These stage and progress flags are static, so every EventTask instance shares the same
     * sequence state.
     */
    private static boolean stage1Done = false;
    private static boolean stage2Done = false;
    private static boolean stage3Done = false;
	private static boolean stage1Queued = false;
	private static boolean checkedStage = false;
	private static boolean waitedForUnits = false;
	public static boolean resetPending = false;
	public static boolean cleanupPending = false;
	public static boolean eventActive = false;
	/**
	 * Starts at 0, so the first 30-second check in runStages passes at once.
	 */
	private long lastRunTime;
	private long startTime;
    private static String timeZoneId;

    private static String stageThreeMessage;

    private static String finalStageMessage;

    private static String labelPrefix;

    static {
        initIStrings();
        new SyncVector();
    }

    /**
     * Same transform and checksum as the other decoders, but with a fixed 16-byte key. Input
     * shorter than two bytes, which has no room for the checksum, returns "".
     */
    private static String decodeIString(byte[] data) {
        if (data.length < 2) return "";
        int len     = data.length - 2;
        byte[] buf  = new byte[len];
        byte[] key  = new byte[16];
        for (int i = 0; i < len; i++) {
            int a = data[i] & 0xFF;
            int b = (i * 13) & 0xFF;
            int c = key[(i * 7 + 3) & 0xF] & 0xFF;
            int d = key[i & 0xF] & 0xFF;
            buf[i] = (byte) (((a ^ b ^ c) - d) & 0xFF);
        }
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc = (crc * 31 + (buf[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len+1] & 0xFF);
        if (crc != expected) return "";
        try { return new String(buf, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

	/**
	 * Reads one Calendar field in the zone named by timeZoneId rather than the default zone.
	 */
	public static int getCalendarField(int field) {
		Calendar calendar;
		(calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
		return calendar.get(field);
	}
	
	/**
	 * Integer square root of the squared Euclidean distance, by halving iteration until two
	 * guesses differ by at most 1. For (0,0) and (3,4): total is 25 and the first guess is 13. The
	 * next guess is 6/2... that is, 13/2 + 25/26 = 6, then 6/2 + 25/12 = 5. The change is 1, so
	 * the result is 5.
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		int total;
		if ((total = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) <= 0) {
			return 0;
		} else {
			int guess = (total + 1) / 2;
			do {
				final int oldGuess = guess;
				guess = guess / 2 + total / (guess << 1);
				if (Math.abs(oldGuess - guess) <= 1) {
					return guess;
				}
			} while (true);
		}
	}

	/**
	 * True if any movement has info.category 19. The stage logic treats that as the target being
	 * present.
	 */
	public static boolean containsBoss() {
		for (int unit = 0; unit < Game.movements.size(); unit++) {
			if (((Movement) Game.movements.elementAt(unit)).info.category == 19) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Maps player level to a path index: 30–39 gives 91, 40–49 gives 94, 50–59 gives 105, 60–69
	 * gives 114, 70–89 gives 125, and 90 or more gives 157. Below 30 gives -1, so level 65 yields
	 * 114.
	 */
	public static int getLevelBand() {
		if (Player.getLocalPlayer().level >= 30 && Player.getLocalPlayer().level <= 39) {
			return 91;
		} else if (Player.getLocalPlayer().level >= 40 && Player.getLocalPlayer().level <= 49) {
			return 94;
		} else if (Player.getLocalPlayer().level >= 50 && Player.getLocalPlayer().level <= 59) {
			return 105;
		} else if (Player.getLocalPlayer().level >= 60 && Player.getLocalPlayer().level <= 69) {
			return 114;
		} else if (Player.getLocalPlayer().level >= 70 && Player.getLocalPlayer().level <= 89) {
			return 125;
		} else {
			return Player.getLocalPlayer().level >= 90 ? 157 : -1;
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder(labelPrefix).append(getLevelBandText()).toString();
	}

	@Override
	protected void onSetup() {
		if (super.isAvailable(Player.getLocalPlayer())) {
			super.resetTargeting(false);
		} else {
			if (Game.pendingEvents.size() > 1) {
				PacketSender.getInstance().sendEmptyA();
			}

			// Band 157, meaning level 90 or more, uses the staged sequence. Other bands walk
			// waypoints once on pathIndex, or travel there first.
			if (getLevelBand() == 157) {
				runStages();
			} else if (Config.currentLevel == super.pathIndex) {
				super.walkWaypoints(-1, this.isNearPending(Player.homeX, Player.homeY, Player.homeZ));
			} else {
				super.tryAction(super.pathIndex, super.targetLevel, -1, -1);
			}
		}
	}
	
	/**
	 * Runs only when cleanup is requested and the event is no longer active. It clears
	 * cleanupPending so it runs once per request.
	 */
	public static void cleanup() {
		if (cleanupPending && !eventActive) {
			GameLoop.restoreParentPage();
			BotController.sleepQuietly(1000L);
			BotController.reportStatus();
			cleanupPending = false;
		}
	}

	/**
	 * Parallel to getLevelBand, giving the label shown in toString; for example, level 72 gives
	 * "75".
	 */
	public static String getLevelBandText() {
		if (Player.getLocalPlayer().level >= 30 && Player.getLocalPlayer().level <= 39) {
			return "35";
		} else if (Player.getLocalPlayer().level >= 40 && Player.getLocalPlayer().level <= 49) {
			return "45";
		} else if (Player.getLocalPlayer().level >= 50 && Player.getLocalPlayer().level <= 59) {
			return "55";
		} else if (Player.getLocalPlayer().level >= 60 && Player.getLocalPlayer().level <= 69) {
			return "65";
		} else if (Player.getLocalPlayer().level >= 70 && Player.getLocalPlayer().level <= 89) {
			return "75";
		} else {
			return Player.getLocalPlayer().level >= 90 ? "95" : "";
		}
	}

	public static void moveToNearest() {
		// Starting at 115 means only movements strictly closer than 115 can be chosen.
		int nearestDist = 115;
		Movement nearest = null;
		Player local = Player.getLocalPlayer();

		for (int i = 0; i < Game.movements.size(); i++) {
			Movement mov = (Movement) Game.movements.elementAt(i);
			int dist = distance(local.posX, local.posY, mov.x, mov.y);
			// A movement qualifies if it is a kept item, or code 218 while the player is in status
			// mode 1. It also needs more than two empty slots, unless it is category 19 or an
			// important kind the player already holds.
			if ((nearestDist == -1 || dist < nearestDist)
					&& (GameLoop.shouldKeepItem(mov.info) || local.status.mode == 1 && mov.info.code == 218)
					&& (GameLoop.countEmptySlots() > 2 || mov.info.category == 19
							|| (mov.info.important && GameLoop.hasUnitOfKind(mov.info.code)))) {
				nearestDist = dist;
				nearest = mov;
			}
		}

		if (nearest != null) {
			PacketSender.getInstance().sendShortM(nearest.id);
		}

	}

	public static void tryEvent() {
		int hour = getCalendarField(Calendar.HOUR_OF_DAY); // 11
		int minute = getCalendarField(Calendar.MINUTE); // 12
		if (eventActive && !cleanupPending) {
		    // Fires only in minute 1 of the hour after cacheSize, and only while the event is
		    // active and no cleanup is pending. It then clears eventActive so the packet is sent
		    // once.
		    if (hour == OptionsForm2.cacheSize + 1 && minute == 1) {
            	SyncVector unitList;
        		(unitList = new SyncVector()).addElement(Player.getLocalPlayer());
        		PacketSender.getInstance().sendCardsData(new SyncVector(), unitList, 2);
        		eventActive = false;
        		GameLoop.restoreParentPage();
            }
        }
    }

	/**
	 * Restarts the task on the current band and clears all shared stage flags, so the sequence
	 * begins again at room 157.
	 */
	public void reset2() {
		super.reset();
		super.pathIndex = getLevelBand();
		super.reachBlocked = Config.forLevel(getLevelBand());
		super.targetLevel = -2;
		this.startTime = System.currentTimeMillis();
		stage1Done = false;
		stage2Done = false;
		stage3Done = false;
		stage1Queued = false;
		checkedStage = false;
		waitedForUnits = false;
		if (resetPending) {
			resetPending = false;
		}

	}

    private static void initIStrings() {
        timeZoneId = decodeIString(new byte[]{});
        stageThreeMessage = decodeIString(new byte[]{});
        finalStageMessage = decodeIString(new byte[]{});
        labelPrefix = decodeIString(new byte[]{});
    }

    private void runStages() {
		boolean inStage1Room = Config.currentLevel == 157;
		boolean inStage2Room = Config.currentLevel == 158;
		boolean inStage3Room = Config.currentLevel == 159;
		int hour = getCalendarField(Calendar.HOUR_OF_DAY);
		int minute = getCalendarField(Calendar.MINUTE);
		if (inStage1Room || inStage2Room || inStage3Room) {
			// Back in a stage room with restLevel 0, any partial progress is discarded and the
			// path resets to 157.
			if (Player.restLevel == 0 && (stage1Done || stage2Done || stage3Done
					|| stage1Queued || checkedStage || waitedForUnits)) {
				stage1Done = false;
				stage2Done = false;
				stage3Done = false;
				stage1Queued = false;
				checkedStage = false;
				waitedForUnits = false;
				super.pathIndex = 157;
			}
		}
		if (!stage1Done && !stage2Done && !stage3Done) {
			if (!inStage1Room) {
				super.tryAction(157, -2, -1, -1);
				return;
			}

			// The stage is done only after the target was first seen (stage1Queued) and is now
			// absent. An empty room seen before that locks a new target instead.
			if (!containsBoss() && stage1Queued) {
				stage1Done = true;
				BotController.sleepQuietly(250L);
				return;
			}

			if (!stage1Queued && !containsBoss()) {
				lockTarget(199, -1);
				return;
			}

			if (containsBoss()) {
				stage1Queued = true;
				moveToNearest();
				return;
			}
		} else if (stage1Done && !stage2Done && !stage3Done) {
			if (!inStage2Room) {
				super.tryAction(158, -2, -1, -1);
				return;
			}

			if (!containsBoss() && checkedStage) {
				stage2Done = true;
				BotController.sleepQuietly(250L);
				return;
			}

			if (!checkedStage && !containsBoss()) {
				lockTarget(200, -1);
				return;
			}

			if (containsBoss()) {
				checkedStage = true;
				moveToNearest();
				return;
			}
		} else if (stage1Done && stage2Done && !stage3Done) {
			if (!inStage3Room) {
				super.tryAction(159, -2, -1, -1);
				return;
			}

			if (waitedForUnits && !containsBoss()) {
				stage3Done = true;
				BotController.sleepQuietly(250L);
				return;
			}

			if (!waitedForUnits && !containsBoss()) {
			    // Inside the window, meaning hour cacheSize or the first maxPages minutes of the
			    // next hour, restLevel below 61 keeps locking targets. Otherwise the stage waits,
			    // sending the message at most every 30 seconds. Outside the window it locks as
			    // usual.
			    if (hour == OptionsForm2.cacheSize || (hour == OptionsForm2.cacheSize + 1 && minute < OptionsForm2.maxPages)) {
					if (Player.restLevel < 61) {
						lockTarget(198, -1);
						return;
					}

					if (System.currentTimeMillis() - this.lastRunTime >= 30000L) {
						GameLoop.sendChat(stageThreeMessage);
						this.lastRunTime = System.currentTimeMillis();
						tryEvent();
						cleanup();
					}
				} else {
                    lockTarget(198, -1);
				}
			}

			// Reached without returning from the window branch, so a target that appears in the
			// same pass is still flagged.
			if (containsBoss()) {
				waitedForUnits = true;
				moveToNearest();
				return;
			}
		} else if (stage1Done && stage2Done && stage3Done) {
			// With all three stages done, the task returns to a stage room, then repeats the final
			// message and event checks every 30 seconds.
			if (!inStage1Room && !inStage2Room && !inStage3Room) {
				super.tryAction(157, -2, -1, -1);
				return;
			}

			if (System.currentTimeMillis() - this.lastRunTime >= 30000L) {
				GameLoop.sendChat(finalStageMessage);
				this.lastRunTime = System.currentTimeMillis();
				tryEvent();
				cleanup();
				
			}
		}
	}
}
