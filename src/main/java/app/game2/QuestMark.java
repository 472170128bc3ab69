package app.game2;

// The quest mark shown over NPCs: its index.
public final class QuestMark {
    public int index;
}
