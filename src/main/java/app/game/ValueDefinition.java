/*
 * Pairs a type id with a format pattern whose "#" marks where a value is inserted.
 */
package app.game;

public final class ValueDefinition
{
    public ValueDefinition()
    {
    }

    public int typeId;
    public String formatPattern;

    static 
    {
        new SyncVector();
    }
}
