/*
 * Tests for several parts of the app: property frames, the fixed-width codecs, threshold-gated
 * statistics, joining several processor inputs, listener removal and scan-record parsing.
 * Processors are linked with addListener, and a value given to setInput reaches the listeners.
 * Each pipeline test feeds the first stage and checks output, stats or consumers at the end.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.audio.SensorFlags;
import app.audio.SensorVersion;
import app.ble.property.PropertyTable;
import app.pipeline.DataProcessor;
import app.pipeline.LinearCombinator;
import app.pipeline.MultiInputJoiner;
import app.pipeline.SensorOperationalStatusParser;
import app.pipeline.SensorStatusParser;
import app.pipeline.Statistics;
import app.pipeline.StatisticsAccumulator;
import app.pipeline.ThresholdComparator;
import app.pipeline.UnitScaler;

import memcache.transcoder.BoolCodec;
import memcache.transcoder.Int16Codec;
import memcache.transcoder.Int32Codec;
import memcache.transcoder.Int8Codec;
import memcache.transcoder.UInt16Codec;
import memcache.transcoder.UInt32Codec;
import memcache.transcoder.UInt8Codec;
import memcache.types.SensorUnit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * The rules the jobs rest on that need no Android runtime.
 */
public class RulesTest {

    /**
     * Builds the LinkedList of bytes that parseResponse reads. Each int is cast to byte, so 0xC1
     * is stored as -63.
     */
    static LinkedList<Byte> stream(int... bytes) {
        LinkedList<Byte> list = new LinkedList<>();
        for (int b : bytes) list.add((byte) b);
        return list;
    }

    @Test
    public void propertyFramesCarryFlagsTwoByteAddressesAndMatchingLengths() throws Throwable {
        PropertyTable table = new PropertyTable();
        // The two address bytes come low byte first: 0x04 0x08 is 0x0804. The length byte 5
        // (header, two address bytes and the length twice) appears before and after the empty
        // payload; with the one-byte payload 2, the set frame's length is 6.
        assertArrayEquals(new byte[] {0x01, 0x04, 0x08, 5, 5}, PropertyTable.getCmdGet(PropertyTable.CalibrationProperties.bankNumber, false));
        assertArrayEquals(new byte[] {(byte) 0xC1, 0x04, 0x08, 6, 2, 6}, PropertyTable.getCmdSet(PropertyTable.CalibrationProperties.bankNumber, 2, true));
        // No get frame exists for enableStream, and a String value for samplingIntervalMs throws
        // instead of being converted.
        assertNull(PropertyTable.getCmdGet(PropertyTable.StreamProperties.enableStream, false));
        assertThrows(Throwable.class, () -> PropertyTable.getCmdSet(PropertyTable.StreamProperties.samplingIntervalMs, "20", true));
        // Address bytes 0x00 0x05 read as 0x0500 = 1280, and the payload is the single byte
        // between the two lengths.
        PropertyTable.ResponseFrame frame = table.parseResponse(stream(0x01, 0x00, 0x05, 6, 7, 6));
        assertEquals(1280, frame.address);
        assertArrayEquals(new byte[] {7}, frame.data);
        // The closing length 5 does not match the leading 6, so the frame is rejected with null
        // instead of an exception.
        assertNull(table.parseResponse(stream(0x01, 0x00, 0x05, 6, 7, 5)));
        // Header 0xC1 has the top two bits set and parses as a write with the extra flag, not as a
        // read.
        PropertyTable.PropertyFlags flags = table.parseFlags((byte) 0xC1);
        assertTrue(flags.isWrite && flags.hasExtraFlag && !flags.isRead);
    }

    @Test
    public void codecsCheckLengthRangeAndByteOrder() throws Throwable {
        // With false, bytes 1, 2 read as 0x0201 = 513 (low byte first); with true they read as
        // 0x0102 = 258. Out-of-range values (65536 for 16 bits, -1 for unsigned 32, 128 for signed
        // 8) and a wrong input length throw. UInt32 decodes to a long, so all ones is 4294967295,
        // not -1.
        assertEquals(-1, new Int16Codec(false).decode(new byte[] {(byte) 0xFF, (byte) 0xFF}));
        assertEquals(513, new UInt16Codec(false).decode(new byte[] {1, 2}));
        assertEquals(258, new UInt16Codec(true).decode(new byte[] {1, 2}));
        assertThrows(Throwable.class, () -> new UInt16Codec(false).encode(65536));
        assertArrayEquals(new byte[] {0, 0, 0, 1}, new Int32Codec(true).encode(1));
        assertArrayEquals(new byte[] {-1, -1, -1, -1}, new UInt32Codec(false).encode(4294967295L));
        assertThrows(Throwable.class, () -> new UInt32Codec(false).encode(-1));
        assertEquals(4294967295L, new UInt32Codec(false).decode(new byte[] {-1, -1, -1, -1}));
        assertEquals(-1, new Int8Codec().decode(new byte[] {(byte) 0xFF}));
        assertThrows(Throwable.class, () -> new Int8Codec().encode(128));
        assertEquals(255, new UInt8Codec().decode(new byte[] {(byte) 0xFF}));
        assertThrows(Throwable.class, () -> new UInt8Codec().decode(new byte[] {1, 2}));
        // A byte of 2 decodes as true, not only 1.
        assertEquals(true, new BoolCodec().decode(new byte[] {2}));
    }

    @Test
    public void statisticsFillTheirBinsWhileAboveThresholdAndNormaliseOnStop() {
        ThresholdComparator comparator = new ThresholdComparator(0.1f);
        StatisticsAccumulator accumulator = new StatisticsAccumulator(comparator, 0f, 1f, 2);
        // Below the 0.1 threshold, so the 0.3 that follows is not counted, as the count of 4
        // shows.
        comparator.setInput(0f);
        accumulator.setInput(0.3f);
        comparator.setInput(0.3f);
        for (float value : new float[] {-1f, 0.25f, 0.75f, 5f}) accumulator.setInput(value);
        assertEquals(4, accumulator.stats.count);
        assertEquals(5f, accumulator.stats.max, 0);
        accumulator.setEnabled(false);
        // Range 0 to 1 in 2 bins gives four entries: below, [0, 0.5), [0.5, 1), above. The values
        // -1, 0.25, 0.75 and 5 fill one entry each, and stopping divides each count by 4.
        assertEquals(Arrays.asList(0.25f, 0.25f, 0.25f, 0.25f), accumulator.stats.binCounts);
    }

    @Test
    public void eachRunOfTheAccumulatorKeepsStatisticsOfItsOwn() {
        ThresholdComparator comparator = new ThresholdComparator(0.1f);
        StatisticsAccumulator accumulator = new StatisticsAccumulator(comparator, 0f, 1f, 2);
        accumulator.setEnabled(false);
        float[][] values = {{0.25f, 0.75f}, {0.75f}};
        Statistics[] runs = new Statistics[2];
        for (int run = 0; run < 2; run++) {
            accumulator.setEnabled(true);
            for (float value : values[run]) {
                // The comparator gets each value first so it is already above the threshold when
                // the accumulator sees the same value.
                comparator.setInput(value);
                accumulator.setInput(value);
            }
            accumulator.setEnabled(false);
            // Run 0 still has its own count and bins after run 1. Each run must therefore leave a
            // separate stats object instead of clearing the old one.
            runs[run] = accumulator.stats;
        }
        assertEquals(2, runs[0].count);
        assertEquals(0.75f, runs[0].max, 0);
        assertEquals(Arrays.asList(0f, 0.5f, 0.5f, 0f), runs[0].binCounts);
        assertEquals(Arrays.asList(0f, 0f, 1f, 0f), runs[1].binCounts);
    }

    @Test
    public void joinerWaitsForEveryInput() {
        DataProcessor a = new UnitScaler(1, 1, SensorUnit.N), b = new UnitScaler(1, 1, SensorUnit.N);
        MultiInputJoiner joiner = new MultiInputJoiner(new ArrayList<>(Arrays.asList(a, b)));
        LinearCombinator sum = new LinearCombinator();
        a.addListener(joiner, true);
        b.addListener(joiner, true);
        joiner.addListener(sum, true);
        a.setInput(1f);
        // The joiner keeps only a's latest value, 2, and emits nothing until b has a value too.
        // Then the sum is 2 + 3 = 5.
        a.setInput(2f);
        assertNull(sum.output);
        b.setInput(3f);
        assertEquals(5f, sum.output);
        // A new value from b alone does not fire again: every input needs a fresh value after each
        // emit.
        b.setInput(4f);
        assertEquals(5f, sum.output);
    }

    @Test
    public void removingAListenerUnlinksOnlyThatListener() {
        DataProcessor source = new UnitScaler(1, 1, SensorUnit.N), kept = new LinearCombinator(), removed = new LinearCombinator();
        source.addListener(kept, true);
        source.addListener(removed, true);
        source.removeListener(removed);
        // addListener records the source in the listener's consumers, and removeListener takes it
        // out of that listener only.
        assertTrue(kept.consumers.contains(source));
        assertFalse(removed.consumers.contains(source));
    }

    @Test
    public void scanRecordParsersReadTheRecordsBehindTheMarkers() {
        byte[] record = new byte[34];
        record[0] = 0x62;
        record[1] = 0x04;
        record[2] = 2;
        record[3] = 0x03;
        record[4] = 0x62;
        record[5] = 0x04;
        byte[] version = {0x12, 0, 3, 0, 1, 2, 4, 3};
        System.arraycopy(version, 0, record, 6, version.length);
        // A record with only the marker and nothing after it must not throw.
        new SensorOperationalStatusParser().setBytes(new byte[] {0x62, 0x04});
        SensorOperationalStatusParser flagsParser = new SensorOperationalStatusParser();
        flagsParser.setBytes(record);
        SensorFlags flags = (SensorFlags) flagsParser.output;
        // Flag byte 0x03, behind the first marker, sets both calibrated and liveStreaming.
        assertTrue(flags.calibrated && flags.liveStreaming);
        SensorStatusParser versionParser = new SensorStatusParser();
        versionParser.setBytes(record);
        SensorVersion parsed = (SensorVersion) versionParser.output;
        // Software bytes 0x12, 0, 3, 0 read in order. Hardware bytes 1, 2, 4, 3 give 0x01020304,
        // so their last two bytes are swapped.
        assertEquals(0x12000300, parsed.softwareVersion);
        assertEquals(0x01020304, parsed.hardwareVersion);
        // Without the flag record, only one marker is left, and the version parser returns null
        // instead of reading the bytes after it.
        versionParser.setBytes(Arrays.copyOfRange(record, 4, 34));
        assertNull(versionParser.output);
    }
}
