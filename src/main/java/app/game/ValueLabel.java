/*
 * Formats a raw integer through its definition's pattern and caches the text on first use.
 */
package app.game;

public final class ValueLabel
{
    public ValueLabel()
    {
    }

    public final String getDisplayText()
    {
        // The cache is never cleared, so changes to rawValue or definition after the first call do
        // not show; definition must not be null.
        if(cachedText == null)
        {
            // Types 62, 64 and 70 store thousandths.
            if(definition.typeId != 62 && definition.typeId != 64 && definition.typeId != 70)
            {
                cachedText = GameUtil.replaceAll(definition.formatPattern, "#", String.valueOf(rawValue));
            } else
            {
                // Example: a rawValue of 1500 becomes 1.5, so the pattern "# s" yields "1.5 s".
                float scaledValue = (float)rawValue / 1000F;
                cachedText = GameUtil.replaceAll(definition.formatPattern, "#", String.valueOf(scaledValue));
            }
        }
        return cachedText;
    }

    private String cachedText;
    public ValueDefinition definition;
    public int rawValue;

    static 
    {
        new SyncVector();
    }
}
