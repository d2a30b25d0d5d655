/*
 * Represents one BLE sensor: it listens to its BleWrapper connection, turns each port of a PortMap
 * into a chain of DataProcessor nodes, and reports changes through changeSupport as
 * "sensorStatusChange" events. The constructor builds extractor, selector and calibrator-or-scaler
 * chains and collects the last stage of each non-ignored channel in calibrators. startCalibration
 * asks the device for calibration data, and onPropertyReceived parses the returned blob and hands
 * each channel's points to its calibrator by index. getOutput then adds, once, a further stage on
 * top of the calibrators and returns the last output node.
 */
package app.audio;

import app.util.HexUtil;

import android.content.Context;
import android.graphics.Bitmap;

import app.ble.BleWrapper;
import app.ble.property.PropertyInterface;
import app.ble.property.PropertyTable;
import app.config.model.ChannelConfig;
import app.config.model.ChannelGroup;
import app.config.model.Port;
import app.config.model.PortMap;
import app.pipeline.ByteFieldExtractor;
import app.pipeline.ChannelSelector;
import app.pipeline.DataProcessor;
import app.pipeline.LinearCombinator;
import app.pipeline.MultiInputJoiner;
import app.pipeline.StatisticsAccumulator;
import app.pipeline.ThresholdComparator;
import app.pipeline.UnitScaler;
import app.pipeline.ZeroOffset;
import app.signal.SignalTask;
import app.signal.ChannelCalibrator;
import app.signal.SignalData;
import app.signal.SignalKind;
import memcache.types.SensorUnit;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.TreeMap;

public class Sensor implements BleWrapper.Listener {

    public enum SensorState {
        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_CALIBRATING,
        STATE_CONNECTED,
        STATE_CONNECTED_CALIBRATION_FAILED
    }

    /**
     * status is only set when the link comes up; currentState follows connecting, calibration and
     * disconnection.
     */
    public SensorState status, currentState;
    public BleWrapper connection;
    public String deviceName, deviceAddress;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    public SensorFlags flags;
    public Bitmap icon;
    public SensorVersion info;

    public PropertyInterface propertyInterface;
    public PortMap channelTable = null;
    /**
     * channelNodes holds one ByteFieldExtractor per PortMap key, while calibrators holds the last
     * stage of each non-ignored channel in build order across all ports, and that order is the
     * channel order of the calibration data.
     */
    public TreeMap<Integer, ByteFieldExtractor> channelNodes = null;
    public ArrayList<DataProcessor> calibrators = null, outputs = null;
    /**
     * hasCalibration is true when any non-ignored channel has a calibType other than none;
     * calibrationStarted makes getOutput build its extra stage only once.
     */
    public boolean hasCalibration = false, calibrationStarted = false;

    /**
     * Builds the output stage on the first call only and returns the last entry of outputs, or
     * null when outputs is empty; info must be set before the first call.
     */
    public DataProcessor getOutput() {
        if (!calibrationStarted) {
            calibrationStarted = true;
            // For these two software versions, calibrators 0 and 1 (so at least two entries are
            // needed) are each converted from N to kg, joined, combined linearly and zero-offset,
            // and the zero-offset node is appended to outputs.
            if (info.softwareVersion == 0x12000200 || info.softwareVersion == 0x12000300) {
                DataProcessor fx = HexUtil.createProcessor(SensorUnit.N, SensorUnit.kg);
                DataProcessor fy = HexUtil.createProcessor(SensorUnit.N, SensorUnit.kg);
                ArrayList<DataProcessor> forceInputs = new ArrayList<>();
                forceInputs.add(fx);
                forceInputs.add(fy);
                DataProcessor mjf = new MultiInputJoiner(forceInputs);
                this.calibrators.get(0).addListener(fx, true);
                this.calibrators.get(1).addListener(fy, true);
                fx.addListener(mjf, true);
                fy.addListener(mjf, true);

                DataProcessor lc = new LinearCombinator();
                mjf.addListener(lc, true);

                DataProcessor zo = new ZeroOffset();
                lc.addListener(zo, true);
                this.outputs.add(zo);

                // Feed the zero-offset output to a threshold comparator and a statistics accumulator
                ThresholdComparator tc = new ThresholdComparator(0.1f);
                // accumulator is assigned only in this branch, so for other versions it stays
                // null.
                this.accumulator = new StatisticsAccumulator(tc, 0.0f ,7.0f, 20);
                zo.addListener(tc, true);
                zo.addListener(accumulator, true);
                accumulator.setEnabled(false);

            } else {
                // Other versions expose the calibrators list itself, so outputs and calibrators
                // become the same list and the last channel's calibrator is returned.
                this.outputs = this.calibrators;
            }
        }
        if (this.outputs.size() > 0) {
            return this.outputs.get(this.outputs.size() - 1);
        }
        return null;
    }

    public DataProcessor accumulator;

    public Sensor(Context context, String address, String name, PortMap pm, PropertyTable allProperties, PropertyChangeListener changeListener, Bitmap icon) {
        this.changeSupport.addPropertyChangeListener(changeListener);
        this.status = SensorState.STATE_DISCONNECTED;
        this.currentState = SensorState.STATE_DISCONNECTED;
        this.deviceName = name;
        this.deviceAddress = address;
        this.connection = new BleWrapper(context, address);
        this.icon = icon;
        // Flags start from 0, so calibrated and liveStreaming are both false until replaced.
        this.flags = new SensorFlags(0);
        this.connection.listeners.add(this);

        ArrayList<Enum> lspi = new ArrayList<>();
        this.channelTable = pm;

        // Build node network
        this.channelNodes = new TreeMap<>();
        this.calibrators = new ArrayList<>();
        this.outputs = new ArrayList<>();
        hasCalibration = false;
        // A null PortMap leaves channelNodes and calibrators empty, so hasCalibration stays false.
        if (this.channelTable != null) {
            for (Integer key : this.channelTable.keySet()) {
                ByteFieldExtractor bfe = new ByteFieldExtractor(pm.get(key));
                this.channelNodes.put(key, bfe);
                Port port = this.channelTable.get(key);

                // index counts only non-ignored channels and restarts at 0 for each port; with
                // channels A (ignored), B and C, B's selector gets 0 and C's gets 1.
                int index = 0;
                for (ChannelGroup cg : port.values()) {
                    for (ChannelConfig cc : cg.values()) {
                        if (!cc.ignored) {
                            ChannelSelector cs = new ChannelSelector(index);
                            // any calibration type but none needs calibration data from the device
                            if (cc.calibType != SignalKind.none) {
                                hasCalibration = true;
                                ChannelCalibrator calib = null;
                                // Only calibration type Poly gets a ChannelCalibrator. Other
                                // types add a null entry, which keeps later indices aligned.
                                if (cc.calibType == SignalKind.Poly) {
                                    calib = new ChannelCalibrator(cc.calibParamNumber, cc.unit);
                                }
                                calibrators.add(calib);
                                cs.addListener(calib, true);
                                bfe.addListener(cs, true);
                            } else {
                                // Channels without calibration are scaled by multiplier and
                                // divisor into unit, and still take a slot in calibrators so
                                // indices keep matching the calibration data.
                                DataProcessor scaler = new UnitScaler(cc.multiplier, cc.divisor, cc.unit);
                                calibrators.add(scaler);
                                cs.addListener(scaler, true);
                                bfe.addListener(cs, true);
                            }
                            index++;
                        }
                    }
                }
            }
        }

        // Calibration and stream properties are registered only when some channel needs
        // calibration; otherwise PropertyInterface gets an empty list.
        if (hasCalibration) {
            lspi.add(PropertyTable.CalibrationProperties.bankNumber);
            lspi.add(PropertyTable.CalibrationProperties.calibrationData);
            lspi.add(PropertyTable.CalibrationProperties.numberOfAvailableBanks);
            lspi.add(PropertyTable.CalibrationProperties.maxCalibrationDataLenPerBank);
            lspi.add(PropertyTable.StreamProperties.enableStream);
            lspi.add(PropertyTable.StreamProperties.liveStreaming);
        }
        this.propertyInterface = new PropertyInterface(lspi, allProperties, this.connection);
    }

    @Override
    public void onConnected() {
        // currentState stays at connecting until startCalibration or the calibration result
        // changes it, while status already reads connected.
        this.currentState = SensorState.STATE_CONNECTING;
        this.status = SensorState.STATE_CONNECTED;
        this.connection.bleHandler.obtainMessage(10, false).sendToTarget();
        // The old value is null, so PropertyChangeSupport always fires the event.
        this.changeSupport.firePropertyChange ("sensorStatusChange", null, this);
    }

    /**
     * Feeds each property notification to propertyInterface, and an exception counts as a failed
     * feed.
     */
    @Override
    public void onPropertyReceived(byte[] data) {
        System.out.println((new StringBuilder()).append("Received from property char: ").append(HexUtil.toHex(data)).toString());
        boolean success = false;
        try {
            success = this.propertyInterface.feed(data);
        } catch (Throwable e) {
            e.printStackTrace();
            success = false;
        }
        if (success) {
            // Calibration data is parsed only when its state is a read and the calibration step is
            // done.
            if ((this.propertyInterface.states.containsKey(PropertyTable.CalibrationProperties.calibrationData)
                    ? this.propertyInterface.states.get(PropertyTable.CalibrationProperties.calibrationData).access
                    : null) == PropertyInterface.Access.read) {
                if (this.propertyInterface.calibration.step == PropertyInterface.CalibrationStep.done) {
                    byte[] calibArrayBlob = (byte[]) (this.propertyInterface.states.containsKey(PropertyTable.CalibrationProperties.calibrationData)
                            ? this.propertyInterface.states.get(PropertyTable.CalibrationProperties.calibrationData).value
                            : null);
                    ArrayList<SignalData> array = null;
                    // Blob layout: bytes 0 and 1 are skipped, byte 2 holds the channel count, then
                    // each channel has one byte with its point count followed by that many 8-byte
                    // pairs of little-endian floats, time then value. A blob shorter than 3 bytes
                    // yields null.
                    if (calibArrayBlob.length < 3) {
                        array = null;
                    } else {
                        array = new ArrayList<>();
                        // calibBlobIndex always points at the last byte consumed and each step
                        // pre-increments. Bytes are signed, so a count above 127 reads as negative
                        // and its loop runs zero times.
                        int calibBlobIndex = 2, nbChan = (((int)calibArrayBlob[2]));
                        byte intRaw[] = new byte[] {0, 0, 0, 0};
                        Float value;
                        parse:
                        for(int chan = 0; chan < nbChan; ++chan) {
                            ++calibBlobIndex;
                            // Running out of bytes before a channel's count byte discards all data
                            // parsed so far.
                            if (calibBlobIndex >= calibArrayBlob.length) {
                                array = null;
                                break;
                            }
                            array.add(new SignalData());
                            int sz = (int)calibArrayBlob[calibBlobIndex];
                            for (int p = 0; p < sz; ++p) {
                                ++calibBlobIndex;
                                // Example: a 12-byte blob with channel count 1 and point count 1
                                // has its count byte at 3 and its point at 4; 4 + 8 = 12 is not
                                // above 12, so bytes 4 to 7 give the time and 8 to 11 the value.
                                if (calibBlobIndex + 8 > calibArrayBlob.length) {
                                    array = null;
                                    break parse;
                                }
                                for(int i = 0; i < 4; ++i)
                                    intRaw[i] = calibArrayBlob[calibBlobIndex + i];
                                value = ByteBuffer.wrap(intRaw).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                                array.get(array.size()-1).times.add(value.doubleValue());
                                calibBlobIndex += 4;
                                for (int i = 0; i < 4; ++i)
                                    intRaw[i] = calibArrayBlob[calibBlobIndex + i];
                                value = ByteBuffer.wrap(intRaw).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                                array.get(array.size()-1).values.add(value.doubleValue());
                                // Adding 3, not 4, leaves the index on the last byte of the value;
                                // the next pre-increment supplies the fourth step.
                                calibBlobIndex += 3;
                            }
                        }
                    }
                    // The channel count must equal the number of calibrators, and data is applied
                    // by index. Entries that are not a SignalTask (fixed scalers, or null for other
                    // calibration types) take no data.
                    if (array == null || this.calibrators.size()  != array.size()) {
                        System.out.println("Sensor::onDeviceReceivedProperty mismatch between number of Calibrator objects and number of channels in calibration data!");
                        // This state stays until startCalibration or onDisconnected sets another
                        // one.
                        this.currentState = SensorState.STATE_CONNECTED_CALIBRATION_FAILED;
                    } else {
                        for(int i = 0; i < this.calibrators.size(); ++i) {
                            if (this.calibrators.get(i) instanceof SignalTask)
                                ((SignalTask)(this.calibrators.get(i))).process(array.get(i).times, array.get(i).values);
                        }
                        this.currentState = SensorState.STATE_CONNECTED;
                    }
                    // Fired for both outcomes; listeners read currentState from the sensor passed
                    // as the new value.
                    this.changeSupport.firePropertyChange ("sensorStatusChange", null, this);
                }
            }
        }
    }

    @Override
    public void onPropertyWritten(byte[] data) {
        System.out.println((new StringBuilder()).append("Written to property char: ").append(HexUtil.toHex(data)).toString());
    }

    @Override
    public void onDisconnected() {
        // Only currentState changes here; status keeps its last value.
        this.currentState = SensorState.STATE_DISCONNECTED;
        this.changeSupport.firePropertyChange ("sensorStatusChange", null, this);
    }

    /**
     * Turns streaming off by writing 0 to enableStream, then requests calibrationData, whose reply
     * arrives through onPropertyReceived. Without calibration the sensor ends in the connected
     * state and no event is fired.
     */
    public void startCalibration() {
        this.currentState = SensorState.STATE_CONNECTED;
        this.propertyInterface.writeProperty(PropertyTable.StreamProperties.enableStream, 0);
        if (this.hasCalibration) {
            this.propertyInterface.readProperty(PropertyTable.CalibrationProperties.calibrationData, false);
            this.currentState = SensorState.STATE_CALIBRATING;
            this.changeSupport.firePropertyChange("sensorStatusChange", null, this);
        }
    }
}
