/*
 * Builds display text by passing a descriptor's format, "#" and the value to GameUtils.replaceAll.
 */
package game2;

public final class ValueLabel {
    public Descriptor descriptor;
    public int value;

    private String cachedText;

    static {
        new InitHook();
    }

    public final String getText() {
        // The text is built once and cached, so later changes to value or descriptor are not
        // shown. For types 62, 64 and 70 the value is shown in thousandths, so 1500 becomes "1.5".
        if (cachedText == null) {
            if (descriptor.type == 62 ||
                    descriptor.type == 64 ||
                    descriptor.type == 70) {
                float fV = value / 1000.0f;

                cachedText = GameUtils.replaceAll(
                        descriptor.format,
                        "#",
                        String.valueOf(fV));
            }
            else {
                cachedText = GameUtils.replaceAll(
                        descriptor.format,
                        "#",
                        String.valueOf(value));
            }
        }

        return cachedText;
    }
}
