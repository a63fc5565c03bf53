package util;

/** Labels for orientation values that have no name of their own. */
public final class OrientationLabels {
    private OrientationLabels() {}

    /** The fallback label followed by the raw value, so 5 with "?" gives "?5". */
    public static String format(int value, String fallback) {
        return fallback + value;
    }
}
