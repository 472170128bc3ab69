package app.game3;

// The scheduled task's clock and switches, as the hunt reads them: the members of ScheduleTask.
public final class GameClock extends ScheduleTask {
}
