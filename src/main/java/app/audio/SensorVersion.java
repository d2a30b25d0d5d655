/*
 * Packs four version parts into one int, most significant first, each masked to its low 8 bits; 1,
 * 2, 3, 4 gives 0x01020304, and a part of 300 contributes 44.
 */
package app.audio;

import java.io.Serializable;

public class SensorVersion implements Serializable {
    public int hardwareVersion;
    public int softwareVersion;

    public SensorVersion (int softwareVersionNumber0, int softwareVersionNumber1, int softwareVersionNumber2, int softwareRevision, int hardwareVersionNumber0, int hardwareVersionNumber1, int hardwareVersionNumber2, int hardwareRevision, byte[] hardwareCharactReadOnlyBytes, int firmwareMinor, int firmwareMajor) {
        // Shifts bind tighter than & and & tighter than |, so each term is (part << n) & (255 <<
        // n).
        this.hardwareVersion = hardwareVersionNumber0 << 8 * 3 & 255 << 8 * 3 | hardwareVersionNumber1 << 8 * 2 & 255 << 8 * 2 | hardwareVersionNumber2 << 8 * 1 &  255 << 8 * 1 | hardwareRevision << 8 * 0 & 255 << 8 * 0;
        String rstemp = Integer.toString(hardwareVersionNumber0);
        rstemp += ".";
        rstemp += Integer.toString(hardwareVersionNumber1);
        rstemp += ".";
        rstemp += Integer.toString(hardwareVersionNumber2 * 256 + hardwareRevision);
        String fwtemp = Integer.toString(firmwareMajor);
        fwtemp += ".";
        fwtemp += Integer.toString(firmwareMinor);
        // softwareVersion is the value Sensor.getOutput compares and SensorRegistry uses as its
        // key.
        this.softwareVersion = softwareVersionNumber0 << 8 * 3 & 255 << 8 * 3 | softwareVersionNumber1 << 8 * 2 & 255 << 8 * 2 | softwareVersionNumber2 << 8 * 1 &  255 << 8 * 1 | softwareRevision << 8 * 0 & 255 << 8 * 0;
    }
}
