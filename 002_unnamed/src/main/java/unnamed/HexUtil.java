package unnamed;

final class HexUtil {
    /**
     * Converts a value from 0 to 15 to its lowercase hex digit,
     * or returns the zero character when out of range.
     */
    public static char toHexChar(final int value, final int b) {
        if ((value >= 16) || (value < 0)) {
            return (char) 0;
        }
        if (value < 10) {
            return (char)(value + 48);
        }
        return (char)(value + 87);
    }
}
