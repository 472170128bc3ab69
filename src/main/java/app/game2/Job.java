package app.game2;

// A character class.
public final class Job {
    public int jobId;
}
