package game2;

/** A text that replaces the title banner while it is set. */
public final class BannerText {
    public static String overrideText;
}
