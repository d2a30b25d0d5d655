/*
 * End-to-end tests of the app's jobs built on AppHarness. They cover scanning, connecting and
 * calibrating, live force and sound level on the visuals page, recording with titles, the stored
 * recordings list with its statistics, deletion, sharing and saving, and menu navigation. Each
 * test drives the activity through taps, menu clicks and the sensor's advertise and setForce
 * calls, calling settle after each step. Helpers at the end stream readings, make a recording
 * through the stop dialog, write a recording file before launch and read the commands queued on a
 * chart bridge.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.ImageView;
import android.widget.ListView;

import app.audio.Sensor;
import app.audio.SensorRegistry;
import app.config.model.ConfigParser;
import app.logger.DataProcessor;
import app.logger.FragmentIdentifier;
import app.logger.LipPressureBoxPlotFragment;
import app.logger.RecordingsFragment;
import app.logger.StatisticsFragment;
import app.logger.VisualsFragment;
import app.pipeline.Statistics;
import app.pipeline.WebViewBridge;
import app.recorder.Recorder;
import app.recorder.Recording;
import app.signal.ChannelCalibrator;

import com.google.gson.Gson;

import com.valdavio.logger.R;

import forcesensor.ForceSensor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One test a job, each through the app as its launcher joins it.
 */
public class AppJobsTest extends AppHarness {

    @Test
    public void scanListsEachSupportedSensorOnce() {
        // The same sensor advertises twice, and a second address with another type code advertises
        // once; only one row must result.
        sensor.advertise(activity);
        sensor.advertise(activity);
        new ForceSensor("0C:61:CF:00:56:78", 0x12000100, 0x01, 1, 20).advertise(activity);
        settle();
        ListView list = activity.findViewById(R.id.viewSensorList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(SensorRegistry.getName(0x12000300), text(row, R.id.viewSensorTypeText));
        assertEquals("Force sensor", text(row, R.id.viewSensorNameText));
        assertNotNull(((ImageView) row.findViewById(R.id.sensorIconImageView)).getDrawable());
    }

    @Test
    public void tapConnectsAndCalibratesOverTheBanks() {
        connect();
        Sensor connected = DataProcessor.INSTANCE.getSensor(ADDRESS);
        assertEquals(Sensor.SensorState.STATE_CONNECTED, connected.currentState);
        int bankReads = 0;
        // Counts the frames the sensor received with this prefix, which the test treats as bank
        // reads; there must be one per bank, and more than one bank.
        for (byte[] frame : sensor.received)
            if (frame[0] == 0x01 && frame[1] == 0x00 && frame[2] == 0x08) bankReads++;
        assertTrue(sensor.banks() > 1);
        assertEquals(sensor.banks(), bankReads);
        // Channel 1 was calibrated linearly from raw 0..3000 to 0..30 N, so raw 2500 gives 25.
        assertEquals(25, ((ChannelCalibrator) connected.calibrators.get(1)).polynomial.value(2500), 1e-3);
        View row = activity.sensorViewModel.getSensorHub().getView(0, null, null);
        assertTrue(((Switch) row.findViewById(R.id.viewSensorSwitchConnected)).isChecked());
        // A reported disconnect must set the sensor's state and drop it from connectedSensors.
        sensor.app.onConnectionStateChange(sensor.gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        settle();
        assertEquals(Sensor.SensorState.STATE_DISCONNECTED, connected.currentState);
        assertFalse(DataProcessor.INSTANCE.connectedSensors.contains(connected));
    }

    @Test
    public void aFixedScaleChannelBesideACalibratedOneConnects() {
        // The key 301990656 is 0x12000300 in decimal, the type code the harness sensor uses. The
        // table must be replaced before connect so it is used for calibration.
        DataProcessor.calibrationTable = new ConfigParser("{\"301990656\": {\"0\": {\"1\": {\"channelGroups\": {\"0\": {\"channels\": {"
                + "\"0\": {\"type\": \"UInt16\", \"isIgnored\": \"false\", \"sizeBits\": 16, \"calibType\": \"Poly\", \"calibrationParamNumber\": 2, \"unit\": \"N\"},"
                + "\"1\": {\"type\": \"UInt16\", \"isIgnored\": \"false\", \"sizeBits\": 16, \"multiplier\": 1, \"divisor\": 100, \"unit\": \"N\"}}}}}}}}");
        connect();
        Sensor connected = DataProcessor.INSTANCE.getSensor(ADDRESS);
        assertEquals(Sensor.SensorState.STATE_CONNECTED, connected.currentState);
        // Channel 0's two-parameter polynomial is a straight line, giving 25 at raw 2500. The
        // fixed-scale channel beside it must not stop the connection.
        assertEquals(25, ((ChannelCalibrator) connected.calibrators.get(0)).polynomial.value(2500), 1e-3);
    }

    @Test
    public void calibrationForTheWrongChannelCountFails() {
        // Points are given for one channel only, where the default sensor is calibrated over two,
        // so calibration must fail while the connection stays up.
        sensor.calibrate(new float[][] {{0, 1000}}, new float[][] {{0, 10}});
        connect();
        assertEquals(Sensor.SensorState.STATE_CONNECTED_CALIBRATION_FAILED, DataProcessor.INSTANCE.getSensor(ADDRESS).currentState);
    }

    @Test
    public void liveForceReachesTheForcePageInKg() {
        connect();
        VisualsFragment visuals = stream(10f, 12f);
        // The two channels' 10 N and 12 N add to 22 N, which is 22/9.80665 ≈ 2.243 kg.
        float kg = 22f / 9.80665f;
        assertEquals(kg, visuals.forceBridge.average, 1e-3);
        // The arc is set with the average divided by 6.
        assertEquals("javascript:setDataForArc(" + visuals.forceBridge.average / 6f + ")", shadowOf(visuals.forceWebView).getLastLoadedUrl());
    }

    @Test
    public void zeroButtonZeroesTheNextReadings() {
        connect();
        VisualsFragment visuals = stream(10f, 12f);
        // After the zero button, the same 10 N and 12 N must read as 0.
        visuals.forceBridge.jsToJavaCall("onClickSetToZero", "");
        stream(10f, 12f);
        assertEquals(0f, visuals.forceBridge.average, 1e-4);
    }

    @Test
    public void infoButtonOpensTheBoxPlot() {
        connect();
        shown(VisualsFragment.class).forceBridge.jsToJavaCall("onClickInfo", "");
        settle();
        assertTrue(shown(LipPressureBoxPlotFragment.class).isVisible());
        assertEquals("file:///android_asset/lipPressureBoxPlot.html", shadowOf(shown(LipPressureBoxPlotFragment.class).webView).getLastLoadedUrl());
    }

    /** Four readings of the force on each channel, so the page's average holds only them. */
    VisualsFragment stream(float... newtons) {
        // Each reading is followed by settle so it reaches the page before the next one.
        for (int i = 0; i < 4; i++) {
            sensor.setForce(newtons);
            settle();
        }
        return shown(VisualsFragment.class);
    }

    @Test
    public void soundLevelOfAToneReachesTheVolumePage() throws Exception {
        activity.navigator.showVisuals(false);
        settle();
        VisualsFragment visuals = shown(VisualsFragment.class);
        // A sine of amplitude A gives a DFT magnitude of A·4096/2 at its bin, here 1024; squared
        // and weighted, that is about 60.2 dB, and adding 36 gives about 96.2.
        double expected = 10 * Math.log10(Math.pow(TONE_AMPLITUDE * 4096 / 2, 2) * DataProcessor.audioAnalyzer.weighting[TONE_BIN]) + 36;
        String url = "";
        // The analyzer runs in real time on its own thread, so the test polls the wall clock for
        // up to 10 s until setData is loaded.
        for (int i = 0; i < 200 && !url.startsWith("javascript:setData("); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            url = String.valueOf(shadowOf(visuals.volumeWebView).getLastLoadedUrl());
        }
        // The 19 characters of "javascript:setData(" and the closing parenthesis are stripped
        // before parsing.
        assertEquals(expected, Float.parseFloat(url.substring(19, url.length() - 1)), 0.05);
        // Destroy clears the analyzer's running flag; after the join, the AudioRecord must be
        // uninitialized.
        controller.destroy();
        DataProcessor.audioAnalyzer.join(5000);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, DataProcessor.audioAnalyzer.recorder.getState());
    }

    @Test
    public void recordingKeepsItsStatisticsAndTitle() throws Exception {
        connect();
        // Both recordings stream the same forces, so whichever file listFiles returns first has
        // count 4 and max ≈ 2.243 kg.
        record("");
        record("Warm-up");
        File[] files = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("RS."));
        assertEquals(2, files.length);
        Recording stored = new Gson().fromJson(new String(Files.readAllBytes(files[0].toPath())), Recording.class);
        assertEquals(4, stored.data.count);
        assertEquals(22f / 9.80665f, stored.data.max, 1e-3);
        shadowOf(activity).clickMenuItem(R.id.menuRecordings);
        settle();
        ListView list = activity.findViewById(R.id.viewRecordingsList);
        assertEquals(2, list.getAdapter().getCount());
        // An empty title hides the title view, and the titled recording is the second row.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.recordingViewTitleText).getVisibility());
        assertEquals("Warm-up", text(list.getAdapter().getView(1, null, list), R.id.recordingViewTitleText));
    }

    @Test
    public void twoSensorsRecordedAfterGoingBackEachGetAWholeFile() throws Exception {
        connect();
        VisualsFragment left = shown(VisualsFragment.class);
        shadowOf(activity).clickMenuItem(R.id.menuRecordings);
        settle();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        // Opening the recordings and going back must leave the first visuals page listening to
        // Recorder exactly once. A second back must remove it.
        assertEquals(1, Arrays.stream(Recorder.INSTANCE.changeSupport.getPropertyChangeListeners()).filter(l -> l == left).count());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        assertFalse(Arrays.asList(Recorder.INSTANCE.changeSupport.getPropertyChangeListeners()).contains(left));
        ForceSensor second = new ForceSensor("0C:61:CF:00:56:78", 0x12000300, 0x01, 1, 20);
        // The second sensor gets the same calibration points, so its readings match the first
        // sensor's.
        second.calibrate(sensor.raw, sensor.newtons);
        second.advertise(activity);
        settle();
        ListView list = activity.findViewById(R.id.viewSensorList);
        // The second sensor is the second row, so row 1 is tapped.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        // Recording starts on the second sensor's page and is fed its four readings; record then
        // records, streams the first sensor and stops.
        shown(VisualsFragment.class).recordButton.performClick();
        for (int i = 0; i < 4; i++) {
            second.setForce(10f, 12f);
            settle();
        }
        record("");
        File[] files = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("RS."));
        assertEquals(2, files.length);
        for (File file : files) {
            Recording stored = new Gson().fromJson(new String(Files.readAllBytes(file.toPath())), Recording.class);
            assertEquals(22f / 9.80665f, stored.data.max, 1e-3);
            // Both files must hold the 2.243 kg max and a positive duration.
            assertTrue(stored.duration > 0);
        }
    }

    @Test
    public void tapOnAStoredRecordingShowsItsStatistics() throws Exception {
        store();
        // Launching again makes the new activity find the file written by store.
        launch();
        ListView list = recordings();
        assertEquals(1, list.getAdapter().getCount());
        // The stored duration of 3045 ms is shown as 3.045s.
        assertEquals("3.045s", text(list.getAdapter().getView(0, null, list), R.id.recordingViewDurationText));
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        StatisticsFragment statistics = shown(StatisticsFragment.class);
        // The average is sum/count = 10/4 = 2.5, the peak is max 4, and the bin counts go out
        // separated by semicolons.
        assertEquals("2.5", sent(statistics.averageForceChart, "setData"));
        assertEquals("4.0", sent(statistics.peakForceChart, "setData"));
        assertEquals("0.0;0.25;0.75;", sent(statistics.histogramChart, "setData"));
    }

    @Test
    public void longPressDeletesOnYesAndKeepsOnNo() throws Exception {
        File file = store();
        launch();
        ListView list = recordings();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(file.exists());
        assertEquals(1, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void shareSendsTheStatisticsImageAndSaveKeepsIt() throws Exception {
        store();
        launch();
        ListView list = recordings();
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        shadowOf(activity).clickMenuItem(R.id.menuShare);
        settle();
        // The started activity is a chooser whose EXTRA_INTENT carries the share intent, and the
        // image is its EXTRA_STREAM content URI.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.valdavio.logger.fileprovider/images/image.png", image.toString());
        byte[] sent = activity.getContentResolver().openInputStream(image).readAllBytes();
        // The shared bytes must equal the PNG written to the cache's images directory.
        assertArrayEquals(Files.readAllBytes(new File(activity.getCacheDir(), "images/image.png").toPath()), sent);
        assertTrue(sent.length > 0);
        shadowOf(activity).clickMenuItem(R.id.menuSave);
        settle();
        assertEquals("Saved to gallery.", ShadowToast.getTextOfLatestToast());
        // Save must show the toast and insert into the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void menuOpensTheListsAndBackReturns() {
        shadowOf(activity).clickMenuItem(R.id.menuRecordings);
        settle();
        assertEquals(FragmentIdentifier.FragmentType.RecordingsFragment, activity.activeFragment.type);
        shadowOf(activity).clickMenuItem(R.id.menuSensors);
        settle();
        assertEquals(FragmentIdentifier.FragmentType.SensorFragment, activity.activeFragment.type);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        // Back after sensors must return to the recordings list, not close it.
        assertEquals(FragmentIdentifier.FragmentType.RecordingsFragment, activity.activeFragment.type);
        assertTrue(shown(RecordingsFragment.class).isVisible());
    }

    /** Records four readings, stops and enters the title in the dialog. */
    void record(String title) {
        VisualsFragment visuals = shown(VisualsFragment.class);
        visuals.recordButton.performClick();
        stream(10f, 12f);
        visuals.stopButton.performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.recordingMetaDataTextInput)).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** A recording file as the recorder writes it, before the app starts. */
    File store() throws Exception {
        Recording recording = new Recording();
        recording.sensorId = ADDRESS;
        recording.sensorName = "Force sensor";
        // The fields are set as the recorder writes them, and the file name follows the "RS."
        // prefix the tests list by.
        recording.sensorType = 0x12000300;
        recording.startTime = 1000;
        recording.duration = 3045;
        recording.data = new Statistics(0f, 1f, 2);
        recording.data.count = 4;
        recording.data.sum = 10f;
        recording.data.max = 4f;
        recording.data.binCounts = new ArrayList<>(Arrays.asList(0f, 0.25f, 0.75f));
        File file = new File(activity.getFilesDir(), "RS." + ADDRESS + ".Force sensor1000");
        Files.write(file.toPath(), new Gson().toJson(recording).getBytes());
        return file;
    }

    ListView recordings() {
        shadowOf(activity).clickMenuItem(R.id.menuRecordings);
        settle();
        return activity.findViewById(R.id.viewRecordingsList);
    }

    static String sent(WebViewBridge chart, String function) {
        // Returns the value of the first queued call with that name, or null if none is queued.
        for (WebViewBridge.JsCall call : chart.pendingCommands)
            if (call.name.equals(function)) return call.value;
        return null;
    }
}
