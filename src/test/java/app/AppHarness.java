/*
 * Base class for the app-level tests. Before each test it empties the static state of
 * DataProcessor and Recorder, installs a fresh AudioAnalyzer and a microphone source playing a
 * sine tone in real time, grants permissions, builds and calibrates a ForceSensor, and launches
 * MainActivity. settle runs the sensors' BLE handlers and the main looper in turn, and connect,
 * shown and text give tests short ways to reach a connected sensor, a fragment and a row's text.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.AudioAnalyzer;
import app.audio.Sensor;
import app.logger.DataProcessor;
import app.logger.MainActivity;
import app.recorder.Recorder;

import com.valdavio.logger.R;

import forcesensor.ForceSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as its launcher joins it, with the force sensor stand-in as the device and a
 * microphone that delivers a tone in real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    public static final String ADDRESS = "0C:61:CF:00:12:34";
    /**
     * The tone repeats exactly every 4096 samples at bin 93, so its energy falls in that one bin
     * of the analyzer's window.
     */
    public static final int TONE_BIN = 93;
    public static final double TONE_AMPLITUDE = 0.5;

    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public ForceSensor sensor;

    @Before
    public void startApp() {
        // DataProcessor and Recorder keep sensors, listeners and recordings in statics, which
        // outlive a single test. Clearing them lets each test start from empty.
        DataProcessor.sensorsByAddress.clear();
        DataProcessor.INSTANCE.connectedSensors.clear();
        clear(DataProcessor.INSTANCE.changeSupport);
        clear(Recorder.INSTANCE.changeSupport);
        Recorder.recordings.clear();
        Recorder.INSTANCE.state = Recorder.RecorderState.STATE_NOTRECORDING;
        // A new analyzer is needed each time, since a started thread cannot be started again and
        // MainActivity.start only starts one still in state NEW.
        DataProcessor.audioAnalyzer = new AudioAnalyzer();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long sample = 0;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++)
                    buffer[offset + i] = (short) Math.round(32767 * TONE_AMPLITUDE * Math.sin(2 * Math.PI * TONE_BIN * sample / 4096));
                try {
                    // Sleeping size/44 ms paces delivery near 44.1 kHz; for example, 4096 samples
                    // take 93 ms. An interrupt ends the read with 0 samples.
                    Thread.sleep(size / 44);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // Granting these lets onCreate go straight to start instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.RECORD_AUDIO);
        sensor = new ForceSensor(ADDRESS, 0x12000300, 0x01, 1, 20);
        // Both channels are linear from raw 0..3000 to 0..30 N, so a raw reading of 2500
        // calibrates to 25.
        sensor.calibrate(new float[][] {{0, 1000, 2000, 3000}, {0, 1000, 2000, 3000}},
                new float[][] {{0, 10, 20, 30}, {0, 10, 20, 30}});
        launch();
    }

    public void launch() {
        // setup takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void stopApp() {
        // Stops the analyzer thread so it does not keep running into the next test.
        DataProcessor.audioAnalyzer.running = false;
    }

    static void clear(PropertyChangeSupport support) {
        for (PropertyChangeListener listener : support.getPropertyChangeListeners())
            support.removePropertyChangeListener(listener);
    }

    /** Lets the BLE thread and the main looper (with its clock) run until both are idle. */
    public void settle() {
        // Twelve rounds of a 250 ms looper advance give 3 s of simulated time. In each round, a
        // no-op posted to each sensor's BLE handler runs only after work queued before it, waiting
        // at most 5 s.
        for (int i = 0; i < 12; i++) {
            for (Sensor s : DataProcessor.sensorsByAddress.values()) {
                CountDownLatch done = new CountDownLatch(1);
                s.connection.bleHandler.post(done::countDown);
                try {
                    done.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Advertises the stand-in and taps its row. */
    public void connect() {
        sensor.advertise(activity);
        settle();
        ListView list = activity.findViewById(R.id.viewSensorList);
        // Taps the first row, so the advertised sensor must be listed first.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
    }

    public <T extends Fragment> T shown(Class<T> type) {
        // Fragments are found by their simple class name as tag; the result is null if none is
        // added.
        return type.cast(activity.getFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
