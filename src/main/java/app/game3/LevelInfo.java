package app.game3;

// 技能等级说明：kind 为类型，pattern 为含 # 占位符的说明文本。
public final class LevelInfo {
    public int kind;
    public String pattern;

    static {
        new SyncVector();
    }
}
