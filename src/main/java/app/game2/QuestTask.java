package app.game2;

// The quest a character is on: the step reached and the steps it has.
public final class QuestTask {
    public int step;
    public Object[] steps = new Object[0];
}
