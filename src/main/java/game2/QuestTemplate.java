package game2;

/** A quest: its id, name and stages, each with the level it needs. */
public final class QuestTemplate {
    public int id;
    public String name = "";
    public QuestStage[] stages = new QuestStage[0];
    public int lastStage = -1;
}
