package app.util;

import app.pipeline.DataProcessor;
import app.pipeline.UnitScaler;
import memcache.types.SensorUnit;

/**
 * Log formatting of payloads and unit conversion stages.
 */
public class HexUtil {

    /**
     * The bytes as space-separated hex pairs, e.g. {0x01, 0xAB} gives "01 AB".
     */
    public static String toHex(byte[] data) {
        // An empty array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) sb.append(' ');
            // Formatter prints a negative byte as its unsigned value, so (byte) 0xAB gives "AB",
            // not a sign-extended form.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * A stage converting a force from one unit to the other, through newtons.
     */
    public static DataProcessor createProcessor(SensorUnit from, SensorUnit to) {
        return new UnitScaler(newtonsPer(from), newtonsPer(to), to);
    }

    /**
     * This is the number of newtons in one unit. For kg to g, the ratio is 9.80665 / 0.00980665 =
     * 1000.
     */
    static double newtonsPer(SensorUnit unit) {
        switch (unit) {
            case kg: return 9.80665;
            case g: return 0.00980665;
            case lb: return 4.4482216152605;
            case N: return 1;
            // Any non-force unit throws here.
            default: throw new IllegalArgumentException(unit + " is not a force unit");
        }
    }
}
