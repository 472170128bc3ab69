package app.game2;

// Progress through a quest's tracks: the track reached and the tracks there are.
public final class QuestProgress {
    public int trackIndex;
    public Object[] tracks = new Object[0];
}
