package game2;

/** The player's progress in a quest: the stage reached and how long to wait before the next check. */
public final class QuestProgress {
    public QuestTemplate template;
    public int stage;
    public long waitTime;

    public QuestProgress(QuestTemplate template, int stage) {
        this.template = template;
        this.stage = stage;
    }
}
