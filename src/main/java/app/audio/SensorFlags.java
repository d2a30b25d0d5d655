/*
 * Decodes a device status bitmask, keeping bit 0 as calibrated and bit 1 as liveStreaming; for
 * example flags 2 gives liveStreaming true and calibrated false.
 */
package app.audio;

public class SensorFlags {
    public Boolean calibrated;
    public Boolean liveStreaming;

    public SensorFlags(int flags) {
        boolean firmwareUpdating, fileTransfering, measurementOngoing, flashContentsCorrupted, flashAccessError;
        firmwareUpdating = (flags & 2 * 2 * 2 * 2 * 2 * 2 * 2) != 0;
        fileTransfering = (flags & 2 * 2 * 2 * 2 * 2 * 2) != 0;
        measurementOngoing = (flags & 2 * 2 * 2 * 2 * 2) != 0;
        flashContentsCorrupted = (flags & 2 * 2 * 2 * 2) != 0;
        flashAccessError = (flags & 2 * 2) != 0;
        liveStreaming = (flags & 2) != 0;
        calibrated = (flags & 1) != 0;
    }
}
