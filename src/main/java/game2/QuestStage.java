package game2;

/** A stage of a quest and the level it needs. */
public final class QuestStage {
    public int requiredLevel;
}
