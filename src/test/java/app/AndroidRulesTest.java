/*
 * Checks, under Robolectric, the lower-level rules the app's jobs depend on. These cover how
 * PropertyInterface queues and completes property operations from fed response frames, how
 * ConfigParser lays out channel bit offsets and ByteFieldExtractor decodes a payload, and how
 * AudioAnalyzer takes microphone samples and weights frequency bins. Frames are built with bytes,
 * and the microphone is a ShadowAudioRecord source that returns a rising counter.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.audio.AudioAnalyzer;
import app.ble.BleWrapper;
import app.ble.property.PropertyInterface;
import app.ble.property.PropertyTable;
import app.config.model.ChannelConfig;
import app.config.model.ConfigParser;
import app.config.model.Port;
import app.pipeline.ByteFieldExtractor;
import app.signal.SignalKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules the jobs rest on that need the Android runtime.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidRulesTest {

    /**
     * Each int is narrowed to a byte, so 0xFF becomes -1 and frames can be written as unsigned
     * values.
     */
    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void propertyInterfaceQueuesWhileBusyAndDropsANegativelyAcknowledgedValue() throws Throwable {
        // The interface knows only the two listed properties, and in this test responses reach it
        // only through feed.
        PropertyInterface properties = new PropertyInterface(
                new ArrayList<>(Arrays.asList(PropertyTable.StreamProperties.samplingIntervalMs, PropertyTable.StreamProperties.liveStreaming)),
                new PropertyTable(), new BleWrapper(RuntimeEnvironment.getApplication(), "0C:61:CF:00:12:34"));
        // The written value is held in the state at once, before any answer arrives.
        properties.writeProperty(PropertyTable.StreamProperties.samplingIntervalMs, 20);
        assertEquals(20, properties.states.get(PropertyTable.StreamProperties.samplingIntervalMs).value);
        // With the write still outstanding, the read returns null and is queued, leaving exactly
        // one pending op.
        assertNull(properties.readProperty(PropertyTable.StreamProperties.liveStreaming, false));
        assertEquals(1, properties.pendingOps.size());
        // feed returns false for this frame. Afterwards the written value is cleared and the
        // queued read of liveStreaming is in progress.
        assertFalse(properties.feed(bytes(0xC1, 0x00, 0x05, 6, 0, 6)));
        assertNull(properties.states.get(PropertyTable.StreamProperties.samplingIntervalMs).value);
        assertEquals(PropertyInterface.Access.reading, properties.states.get(PropertyTable.StreamProperties.liveStreaming).access);
        // This answer completes the read, which then returns true.
        assertTrue(properties.feed(bytes(0x01, 0x01, 0x05, 6, 1, 6)));
        assertEquals(true, properties.readProperty(PropertyTable.StreamProperties.liveStreaming, false));
        // This last frame is expected to make feed throw.
        assertThrows(Throwable.class, () -> properties.feed(bytes(0x01, 0xFF, 0x0F, 5, 5)));
    }

    @Test
    public void propertyInterfaceTakesAStrayBankCountAndRunsQueuedOpsPastACachedRead() throws Throwable {
        PropertyInterface properties = new PropertyInterface(new ArrayList<>(Arrays.asList(PropertyTable.CalibrationProperties.numberOfAvailableBanks,
                PropertyTable.StreamProperties.samplingIntervalMs, PropertyTable.StreamProperties.liveStreaming)),
                new PropertyTable(), new BleWrapper(RuntimeEnvironment.getApplication(), "0C:61:CF:00:12:34"));
        // A value written as a String leaves the interface not busy.
        properties.writeProperty(PropertyTable.StreamProperties.samplingIntervalMs, "20");
        assertFalse(properties.busy);
        properties.readProperty(PropertyTable.CalibrationProperties.numberOfAvailableBanks, false);
        // The bank count arrives as 3, and a later read returns it.
        assertTrue(properties.feed(bytes(0x01, 0x05, 0x08, 6, 3, 6)));
        assertEquals(3, properties.readProperty(PropertyTable.CalibrationProperties.numberOfAvailableBanks, false));
        // After two reads of the same property and a write, a single feed empties the queue and
        // leaves samplingIntervalMs in the writing state.
        properties.readProperty(PropertyTable.StreamProperties.liveStreaming, false);
        properties.readProperty(PropertyTable.StreamProperties.liveStreaming, false);
        properties.writeProperty(PropertyTable.StreamProperties.samplingIntervalMs, 20);
        assertTrue(properties.feed(bytes(0x01, 0x01, 0x05, 6, 1, 6)));
        assertTrue(properties.pendingOps.isEmpty());
        assertEquals(PropertyInterface.Access.writing, properties.states.get(PropertyTable.StreamProperties.samplingIntervalMs).access);
    }

    @Test
    public void configParserOffsetsSkipNothingButExtractionSkipsIgnoredChannels() {
        // The first channel starts at bit 8, after the first payload byte. Each later offset adds
        // the previous channel's sizeBits, ignored channels included, giving 8, then 8+16=24, then
        // 24+8=32.
        ConfigParser parser = new ConfigParser("{\"7\": {\"0\": {\"2\": {\"name\": \"p\", \"channelGroups\": {\"0\": {\"channels\": {"
                + "\"0\": {\"type\": \"UInt16\", \"isIgnored\": \"false\", \"sizeBits\": 16},"
                + "\"1\": {\"type\": \"UInt8\", \"isIgnored\": \"true\", \"sizeBits\": 8},"
                + "\"2\": {\"type\": \"Int16\", \"isIgnored\": \"false\", \"sizeBits\": 16, \"calibType\": \"Poly\"}}}}}}}}");
        Port port = parser.devices.get(7).get(0).get(2);
        ChannelConfig ignored = port.get(0).get(1);
        assertEquals(Arrays.asList(8, 24, 32), Arrays.asList(port.get(0).get(0).offset, ignored.offset, port.get(0).get(2).offset));
        assertTrue(ignored.ignored);
        // An ignored channel gets SignalKind.none as its calibration type.
        assertEquals(SignalKind.none, ignored.calibType);
        ByteFieldExtractor extractor = new ByteFieldExtractor(port);
        // Extraction reads 0x10 0x00 as the UInt16 16, skips 0x99 for the ignored channel, and
        // reads 0xFE 0xFF as the Int16 -2. Values are little-endian, and ignored channels add
        // nothing to output.
        extractor.setBytes(bytes(2, 0x10, 0x00, 0x99, 0xFE, 0xFF));
        assertEquals(Arrays.asList(16f, -2f), extractor.output);
        extractor = new ByteFieldExtractor(new ConfigParser("{\"7\": {\"0\": {\"2\": {\"channelGroups\": {\"0\": {\"channels\": {"
                + "\"0\": {\"type\": \"Bool\", \"isIgnored\": \"false\", \"sizeBits\": 8},"
                + "\"1\": {\"type\": \"UInt32\", \"isIgnored\": \"false\", \"sizeBits\": 32}}}}}}}}").devices.get(7).get(0).get(2));
        // Here the Bool field holding 1 gives 0f, and four 0xFF bytes give the UInt32 4294967295f
        // rather than -1.
        extractor.setBytes(bytes(2, 1, 0xFF, 0xFF, 0xFF, 0xFF));
        assertEquals(Arrays.asList(0f, 4294967295f), extractor.output);
    }

    @Test
    public void analyzerTakesSamplesInArrivalOrder() throws Exception {
        // Each read fills the buffer with the next values of a short counter, so consecutive
        // samples differ by one.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            short sample = 0;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) buffer[offset + i] = sample++;
                return size;
            }
        });
        AudioAnalyzer analyzer = new AudioAnalyzer();
        CountDownLatch block = new CountDownLatch(1);
        // The latch lets the test wait, up to 5 s, for the first change event the analyzer fires.
        analyzer.changeSupport.addPropertyChangeListener(event -> block.countDown());
        analyzer.enabled = true;
        analyzer.start();
        assertTrue(block.await(5, TimeUnit.SECONDS));
        // Clearing running and joining stops the thread before samples is read.
        analyzer.running = false;
        analyzer.join(5000);
        // Each sample is the raw short divided by 32768, so neighbours differ by exactly 1/32768
        // across all 4096. Any reordering or dropped sample would break a step.
        for (int i = 1; i < 4096; i++)
            assertEquals(1 / 32768.0, analyzer.samples[i] - analyzer.samples[i - 1], 1e-9);
    }

    @Test
    public void aWeightingIsUnityAtOneKilohertzAndDropsTowardsLowFrequencies() {
        AudioAnalyzer analyzer = new AudioAnalyzer();
        // Bin k of a 4096-point window at 44100 Hz lies at k·44100/4096 Hz. So 1000 Hz rounds to
        // bin 93, and 100 Hz rounds to bin 9.
        int oneKilohertz = (int) Math.round(1000.0 * 4096 / 44100), hundredHertz = (int) Math.round(100.0 * 4096 / 44100);
        // weighting holds power factors, so 10·log10 gives decibels. The checks expect about 0 dB
        // at bin 93 and about -19.1 dB at bin 9, the A-weighting value near 100 Hz.
        assertEquals(0, 10 * Math.log10(analyzer.weighting[oneKilohertz]), 0.05);
        assertEquals(-19.1, 10 * Math.log10(analyzer.weighting[hundredHertz]), 0.7);
    }
}
