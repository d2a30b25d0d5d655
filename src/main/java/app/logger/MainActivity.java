/*
 * Wires the app together at launch and routes its screen changes. onCreate fills the static fields
 * of SensorRegistry, DataProcessor and Recorder, creates the three view models and links the
 * change listeners both ways, then shows the sensor list. Scanning and the audio analyzer wait in
 * start until every needed permission is granted, either at once or later through
 * onRequestPermissionsResult. Scan results flow through DataProcessor into the sensor view model.
 * The view models send named property changes back to propertyChange, which drives the navigator
 * and records the active fragment so the options menu can show or hide share and save.
 */
package app.logger;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.audio.SensorItem;
import app.audio.SensorRegistry;
import app.ble.property.PropertyTable;
import app.config.model.ConfigParser;
import app.recorder.Recorder;
import app.recorder.Recording;
import app.recorder.RecordingAdapter;

import com.valdavio.logger.R;
import com.valdavio.logger.RecordingsViewModel;
import com.valdavio.logger.SensorViewModel;
import com.valdavio.logger.VisualsViewModel;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The launcher: creates the shared parts, joins the view models, scans for sensors, starts the
 * sound level and opens the screens the view models ask for.
 */
public class MainActivity extends ToolbarActivity {
    public SensorViewModel sensorViewModel;
    public VisualsViewModel visualsViewModel;
    public RecordingsViewModel recordingsViewModel;
    /**
     * Null until the first activeFragmentIdentifier event arrives; onPrepareOptionsMenu treats
     * null as any screen other than statistics.
     */
    public FragmentIdentifier activeFragment;

    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // handleScanResult returns null for a result that is not to be listed, and only a
            // non-null item reaches the sensor view model.
            SensorItem item = DataProcessor.INSTANCE.handleScanResult(result);
            if (item != null) {
                sensorViewModel.addSensor(item);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The statics are filled before any view model, scan or analyzer starts, since the scan
        // callback, start and propertyChange all go through DataProcessor and Recorder. A newly
        // created activity overwrites them, so they refer to the latest instance.
        SensorRegistry.context = getApplicationContext();
        DataProcessor.appContext = getApplicationContext();
        DataProcessor.activity = this;
        // readAsset throws IllegalStateException if devices.json cannot be opened, so without its
        // calibration table the activity fails in onCreate.
        DataProcessor.calibrationTable = new ConfigParser(readAsset("devices.json"));
        DataProcessor.dataStore = new PropertyTable();
        DataProcessor.recordingRepository = Recorder.INSTANCE;
        Recorder.context = getApplicationContext();
        Recorder.viewModelProvider = this;
        Recorder.dataProcessor = DataProcessor.INSTANCE;

        sensorViewModel = ViewModelProviders.of(this).get(SensorViewModel.class);
        visualsViewModel = ViewModelProviders.of(this).get(VisualsViewModel.class);
        recordingsViewModel = ViewModelProviders.of(this).get(RecordingsViewModel.class);
        // The activity listens to all three view models. DataProcessor's changes go only to the
        // sensor and visuals models; VisualsViewModel re-fires them under its own property names.
        sensorViewModel.addListenerIfAbsent(this);
        visualsViewModel.addListenerIfAbsent(this);
        recordingsViewModel.addListenerIfAbsent(this);
        DataProcessor.INSTANCE.changeSupport.addPropertyChangeListener(sensorViewModel);
        DataProcessor.INSTANCE.changeSupport.addPropertyChangeListener(visualsViewModel);
        recordingsViewModel.setRecordings(Recorder.INSTANCE);
        recordingsViewModel.setStorage(new RecordingAdapter(this, 0, recordingsViewModel.getRecordingList()));

        // The fragment manager must be set before any show call. The sensor list is the first
        // screen.
        navigator.fragmentManager = getFragmentManager();
        navigator.showSensors(false);

        // From SDK 31 on, the Bluetooth scan and connect permissions are required; before that,
        // BLE scanning needs fine location. The microphone permission is needed in both cases for
        // the analyzer.
        String[] permissions = Build.VERSION.SDK_INT >= 31
                ? new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.RECORD_AUDIO}
                : new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO};
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // A single missing permission requests the whole set with code 1 and returns, so
                // start then runs only from onRequestPermissionsResult.
                requestPermissions(permissions, 1);
                return;
            }
        }
        start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied permission leaves scanning and audio off, and no second request is made.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        start();
    }

    /**
     * Scans for sensors and starts the sound level, once.
     */
    public void start() {
        ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner().startScan(scanCallback);
        // A Thread can be started only once. Checking for NEW lets start be called again without
        // an IllegalThreadStateException, while the scan is started on every call.
        if (DataProcessor.audioAnalyzer.getState() == Thread.State.NEW) {
            DataProcessor.audioAnalyzer.enabled = true;
            DataProcessor.audioAnalyzer.start();
        }
    }

    @Override
    public void onDestroy() {
        // This only clears the analyzer's running flag; the thread is not joined here, and the
        // tests join it after destroy.
        DataProcessor.audioAnalyzer.running = false;
        super.onDestroy();
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Property names not listed here are ignored.
        switch (event.getPropertyName()) {
            case "SensorViewModel::onSensorFragmentItemClick":
                // The clicked item's address finds the sensor, and its onConnected runs before the
                // visuals screen is shown.
                DataProcessor.INSTANCE.getSensor(((SensorItem) event.getNewValue()).address).onConnected();
                navigator.showVisuals(false);
                break;
            case "WhateverViewModel::toBeActivatedFragmentIdentifier":
                // A fragment type not listed leaves the current screen unchanged.
                switch (((FragmentIdentifier) event.getNewValue()).type) {
                    case SensorFragment: navigator.showSensors(false); break;
                    case VisualsFragment: navigator.showVisuals(false); break;
                    case LipPressureBoxPlotFragment: navigator.showLipPressure(false); break;
                    case RecordingsFragment: navigator.showRecordings(); break;
                    case StatisticsFragment: navigator.showStatistics(); break;
                }
                break;
            case "RecordingsViewModel::onRecordingsFragmentItemClick":
                // The recording is stored on the view model before showStatistics runs.
                recordingsViewModel.setStatisticsRecording((Recording) event.getNewValue());
                navigator.showStatistics();
                break;
            case "WhateverViewModel::activeFragmentIdentifier":
                // invalidateOptionsMenu makes onPrepareOptionsMenu run again with the new type.
                activeFragment = (FragmentIdentifier) event.getNewValue();
                invalidateOptionsMenu();
                break;
        }
    }

    /**
     * Share and save are offered only on the statistics screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean statistics = activeFragment != null && activeFragment.type == FragmentIdentifier.FragmentType.StatisticsFragment;
        menu.findItem(R.id.menuShare).setVisible(statistics);
        menu.findItem(R.id.menuSave).setVisible(statistics);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menuSensors:
                navigator.showSensors(false);
                return true;
            case R.id.menuRecordings:
                navigator.showRecordings();
                return true;
            case R.id.menuShare:
                // Share and save both capture the statistics fragment, found by the tag taken from
                // its identifier's name. They differ only in which recordings view model flag is
                // set first.
                recordingsViewModel.setCanvasReady(true);
                ((StatisticsFragment) navigator.fragmentManager.findFragmentByTag(StatisticsFragment.fragmentIdentifier.getName())).captureScreenshot();
                return true;
            case R.id.menuSave:
                recordingsViewModel.setVisible(true);
                ((StatisticsFragment) navigator.fragmentManager.findFragmentByTag(StatisticsFragment.fragmentIdentifier.getName())).captureScreenshot();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public String readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            // The \A delimiter makes the whole stream one token, so next returns the entire file.
            // An empty asset makes next throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, so onCreate declares no throws
            // clause.
            throw new IllegalStateException("cannot read asset " + name, e);
        }
    }
}
