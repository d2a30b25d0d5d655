/*
 * Central registry of Bluetooth sensors, shared through the static INSTANCE and static fields.
 * handleScanResult decodes each scan record and ignores devices whose software version
 * SensorRegistry does not know. For a new address it creates a Sensor, picking a port description
 * from the calibration table; for a known address it refreshes the flags. Status events arrive in
 * propertyChange, which maintains the set of active sensors, republishes the events as
 * "Logger::sensorStatusChange" and, once a quit is requested and the last sensor disconnects,
 * fires "Logger::canQuit".
 */
package app.logger;

import android.app.Activity;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.graphics.Bitmap;

import app.audio.AudioAnalyzer;
import app.audio.Sensor;
import app.audio.SensorFlags;
import app.audio.SensorItem;
import app.audio.SensorRegistry;
import app.audio.SensorVersion;
import app.config.model.ConfigParser;
import app.config.model.PortMap;
import app.config.model.DeviceMap;
import app.pipeline.SensorOperationalStatusParser;
import app.pipeline.SensorStatusParser;
import app.ble.property.PropertyTable;
import app.recorder.Recorder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

public class DataProcessor implements PropertyChangeListener {
    public static Context appContext;
    public static Activity activity;
    /**
     * Must be assigned before the first scan result from a new address is handled, because
     * handleScanResult reads its devices map.
     */
    public static ConfigParser calibrationTable = null;
    public static PropertyTable dataStore;
    public static final DataProcessor INSTANCE = new DataProcessor();
    public static Recorder recordingRepository;
    /**
     * Both parsers are shared and stateful: setBytes loads a record, and output then holds the
     * decoded value for that record.
     */
    public static SensorStatusParser scanRecordParser = new SensorStatusParser();
    public static SensorOperationalStatusParser scanRecordDecoder = new SensorOperationalStatusParser();
    public static HashMap<String, Sensor> sensorsByAddress = new HashMap<>();
    public static AudioAnalyzer audioAnalyzer = new AudioAnalyzer();
    public boolean active = false;
    /**
     * Holds the sensors that are connecting, calibrating or connected; membership follows the
     * sensorStatusChange events handled in propertyChange.
     */
    public HashSet<Sensor> connectedSensors = new HashSet<>();
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * When true, the disconnect that empties connectedSensors fires "Logger::canQuit".
     */
    public boolean quitRequested = false;

    /**
     * Checks only sensors that are both registered and in connectedSensors, and requires each of
     * them to be in STATE_CONNECTED; with no active sensors it returns true. Example: active
     * sensors A (connected) and B (calibrating) give false.
     */
    public boolean allSensorsConnected() {
        boolean allConnected = true;
        for (Sensor s : sensorsByAddress.values()) {
            if (this.connectedSensors.contains(s) && s.currentState != Sensor.SensorState.STATE_CONNECTED) {
                allConnected = false;
            }
        }
        return allConnected;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "sensorStatusChange":
                Sensor changedSensor = (Sensor) evt.getNewValue();
                // a disconnected sensor leaves the set; a connecting, calibrating or connected one joins it
                switch (changedSensor.currentState) {
                    case STATE_DISCONNECTED:
                        this.connectedSensors.remove(changedSensor);
                        // Fires on every disconnect that leaves the set empty while a quit is
                        // requested, so a repeated disconnect event fires it again.
                        if (this.quitRequested && this.connectedSensors.size() == 0) {
                            this.changeSupport.firePropertyChange("Logger::canQuit", null, true);
                        }
                        break;
                    case STATE_CONNECTING:
                    case STATE_CALIBRATING:
                    case STATE_CONNECTED:
                        this.connectedSensors.add(changedSensor);
                        break;
                }
                // Forwarded for every status event after the set is updated, so listeners see the
                // new membership.
                this.changeSupport.firePropertyChange("Logger::sensorStatusChange", null, evt.getNewValue());
                return;
            default:
                // Any other event name is reported on standard output and otherwise ignored.
                System.out.print("Invalid input pipe in DataProcessor!");
                return;
        }
    }

    public void setLogging(boolean log) {
    }

    public void setPaused(boolean pause) {
    }

    public void setDebug(boolean debug) {
    }

    public Sensor getSensor(String address) {
        return sensorsByAddress.get(address);
    }

    public HashMap<String, Sensor> getSensors() {
        return sensorsByAddress;
    }

    /**
     * Returns a new SensorItem only the first time an address is seen; for known addresses and for
     * rejected records it returns null.
     */
    public SensorItem handleScanResult(ScanResult result) {
        String deviceName = result.getDevice().getName();
        String address = result.getDevice().getAddress();
        PortMap deviceDescription = null;
        SensorItem sensorItem = null;
        // A device without an address cannot be keyed in sensorsByAddress, so it is dropped.
        if (address == null || address.length() <= 0) {
            return null;
        }
        byte[] scanRecord = result.getScanRecord().getBytes();
        // Both parsers must be fed the same record before their outputs are read below.
        scanRecordParser.setBytes(scanRecord);
        scanRecordDecoder.setBytes(scanRecord);
        SensorVersion sv = (SensorVersion) scanRecordParser.output;
        SensorFlags flags = (SensorFlags) scanRecordDecoder.output;
        if (deviceName == null) {
            deviceName = "";
        }
        // Drops the record when its software version is unknown or when either parser could not
        // decode it.
        if (sv == null || !SensorRegistry.contains(sv.softwareVersion) || flags == null) {
            return null;
        }
        if (!sensorsByAddress.containsKey(address)) {
            TreeMap versions = (DeviceMap) calibrationTable.devices.get(sv.softwareVersion);
            // pick the highest listed version that does not exceed the sensor's version
            if (versions != null) {
                // Keys are walked from highest to lowest, so the first key not above the hardware
                // version wins. Example: keys 1, 3 and 5 with hardware version 4 skip 5 and choose
                // 3; hardware version 0 matches none, and the description stays null.
                Iterator iterator = versions.descendingKeySet().iterator();
                while (iterator.hasNext()) {
                    Integer version = (Integer) iterator.next();
                    if (sv.hardwareVersion >= version.intValue()) {
                        deviceDescription = (PortMap) versions.get(version);
                        break;
                    }
                }
            }
            Bitmap bitmap = SensorRegistry.getBitmap(sv.softwareVersion);
            sensorsByAddress.put(address, new Sensor(appContext, address, deviceName, deviceDescription, dataStore, this, bitmap));
            String sensorName = SensorRegistry.getName(sv.softwareVersion);
            Bitmap sensorImage = SensorRegistry.getBitmap(sv.softwareVersion);
            sensorItem = new SensorItem(address, deviceName, sensorName, flags, sensorImage);
        } else {
            Sensor sensor = sensorsByAddress.get(address);
            sensor.flags = flags;
            // A known sensor only gets fresh flags, and this event lets that sensor's listeners
            // refresh.
            sensor.changeSupport.firePropertyChange("sensorStatusChange", null, sensor);
        }
        // Runs for new and known sensors alike, so info always reflects the latest scan record.
        sensorsByAddress.get(address).info = sv;
        return sensorItem;
    }
}
