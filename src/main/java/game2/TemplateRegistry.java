package game2;

/**
 * Global registry for all Template instances, keyed by short itemId.
 *
 * Holds templates in a LookupTable mapping Short keys to Template objects.
 */
public final class TemplateRegistry {

    // the lookup table mapping Short itemId keys to Template values
    public static LookupTable registry = new LookupTable();

    // instantiates SyncVector once on class load
    static {
        new SyncVector();
    }

    /**
     * Registers a Template in the global registry.
     *
     * @param template the template to register
     */
    public static void register(Template template) {
        registry.put(Short.valueOf(template.itemId), template);
    }

    /**
     * Looks up a Template by id from the global registry.
     *
     * @param itemId the item ID to search for
     * @return the matching Template entry, or null if not found
     */
    public static Template find(short itemId) {
        return (Template) registry.get(Short.valueOf(itemId));
    }

    /**
     * Returns the weight field for the template with the specified id.
     *
     * @param itemId the item id to look up
     * @return the weight value (short) from the Template, or throws
     *         NullPointerException if the template is not found
     */
    public static short getWeight(short itemId) {
        return find(itemId).weight;
    }

}
