/*
 * Runs an exchange of device properties over the BLE transport, one request at a time.
 * readProperty and writeProperty send commands built by PropertyTable and set busy, and calls made
 * while busy are queued in pendingOps. feed collects incoming bytes and parses a complete frame,
 * then finds the property whose handler index equals the frame address and updates its cached
 * state. It then clears busy and either advances the calibration read or starts queued operations.
 * Reading calibrationData takes several steps, tracked in calibration: read the bank count, read
 * the maximum chunk length, then for each bank write bankNumber and read one chunk, and finally
 * join the chunks.
 */
package app.ble.property;

import app.util.HexUtil;
import app.ble.BleWrapper;
import app.ble.property.PropertyTable.CalibrationProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class PropertyInterface {
    public BleWrapper transport;
    public PropertyTable commandParser;

    /**
     * Holds one entry per property given to the constructor, and readProperty and writeProperty
     * ignore any other property. The calibration code requires all four calibration properties to
     * be present.
     */
    public HashMap<Enum, PropertyState> states = new HashMap<>();
    public CalibrationState calibration = new CalibrationState();
    public ReadResult lastResult = new ReadResult();

    /**
     * Bytes are kept across feed calls until parseResponse finds a complete frame.
     */
    public LinkedList<Byte> receiveBuffer = new LinkedList<>();
    public LinkedList<PendingOp> pendingOps = new LinkedList<>();
    /**
     * Set while a request awaits its response in feed; calls made in the meantime are queued.
     */
    public boolean busy = false;

    public PropertyInterface(ArrayList<Enum> params, PropertyTable commandParser, BleWrapper transport) {
        this.commandParser = commandParser;
        this.transport = transport;
        for (Enum property: params) {
            this.states.put(property, new PropertyState());
        }
    }

    /**
     * Returns the cached value when one exists and force is false. Otherwise it sends or queues a
     * request and returns null, and the value arrives later in states and lastResult through feed.
     * An unknown property returns null.
     */
    public Object readProperty(Enum property, boolean force) {
        if (!this.states.containsKey(property)) return null;
        if (
                this.states.get(property).value != null &&
                !force
        ) return this.states.get(property).value;

        if (this.busy) {
            this.pendingOps.add(new PendingOp(Access.toBeRead, property, force, null));
            return null;
        }

        // A calibrationData read does not set busy here. It either starts the bank-count read,
        // which sets busy itself, or sends the data request with busy left as it is.
        if (property != CalibrationProperties.calibrationData) this.busy = true;
        this.states.get(property).access = Access.reading;
        if (property != CalibrationProperties.calibrationData) {
            this.transport.writeData(PropertyTable.getCmdGet(property, false));
            // address keeps the first byte of the sent command.
            this.states.get(property).address = PropertyTable.getCmdGet(property, false)[0];
            return null;
        }
        // Outside the data step, a calibrationData read restarts the whole sequence. The four
        // cached calibration values are cleared so the bank-count read below is not answered from
        // the cache, and the step is set so that feed continues with the next stage.
        if (this.calibration == null || this.calibration.step != CalibrationStep.R_retrievingData) {
            this.states.get(CalibrationProperties.numberOfAvailableBanks).value = null;
            this.states.get(CalibrationProperties.bankNumber).value = null;
            this.states.get(CalibrationProperties.calibrationData).value = null;
            this.states.get(CalibrationProperties.maxCalibrationDataLenPerBank).value = null;
            this.readProperty(CalibrationProperties.numberOfAvailableBanks, false);
            this.calibration = new CalibrationState();
            this.calibration.step = CalibrationStep.R_retrievingNumberOfBanks;
            return null;
        }
        this.transport.writeData(PropertyTable.getCmdGet(property, false));
        this.states.get(property).address = PropertyTable.getCmdGet(property, false)[0];
        return null;
    }

    /**
     * Only the step is reset; a restart replaces the whole CalibrationState, which drops the old
     * chunks.
     */
    public void resetCalibration() {
        this.calibration.step = CalibrationStep.none;
    }

    /**
     * Stores value in the cache as soon as the command is sent, before any acknowledgement; feed
     * clears it again when the acknowledgement reports failure.
     */
    public void writeProperty(Enum property, Object value) {
        if (!this.states.containsKey(property)) return;
        if (this.busy) {
            this.pendingOps.add(new PendingOp(Access.toBeWritten, property, false, value));
            return;
        }
        this.busy = true;
        this.states.get(property).access = Access.writing;
        // For calibrationData nothing is sent, and busy and the writing access stay set.
        if (property == CalibrationProperties.calibrationData) return;
        try {
            // Exceptions from building the command are printed and swallowed; nothing was sent, so
            // busy and access are cleared.
            this.transport.writeData(PropertyTable.getCmdSet(property, value, true));
            this.states.get(property).address = PropertyTable.getCmdSet(property, value, true)[0];
            this.states.get(property).value = value;
        } catch(Throwable t) {
            t.printStackTrace();
            this.busy = false;
            this.states.get(property).access = Access.none;
        }
    }

    /**
     * Returns false while the frame is incomplete, keeping the bytes buffered, and throws when no
     * property has the frame address. Otherwise only the first property with a matching index is
     * handled, since every path inside the loop returns.
     */
    public boolean feed(byte[] data) throws Throwable {
        Boolean success = true;
        for (byte d: data) this.receiveBuffer.add(d);
        PropertyTable.ResponseFrame cmdData = commandParser.parseResponse(this.receiveBuffer);
        System.out.print("PropertyCleInterface::feed received data: ");
        System.out.println(HexUtil.toHex(data));
        if (cmdData == null) {
            System.out.println("PropertyBleInterface::feed received data from an incomplete command!");
            return false;
        }
        // Drops as many leading buffered bytes as cmdData.checksum.
        for (int i=0; i<cmdData.checksum; i++) this.receiveBuffer.removeFirst();
        PropertyTable.PropertyFlags flags = commandParser.parseFlags(cmdData.header);
        for (Enum key: PropertyTable.properties.keySet()) {
            if (PropertyTable.properties.get(key).index != cmdData.address) continue;
            PropertyState property = this.states.get(key);
            PropertyHandler pHandler = PropertyTable.properties.get(key);
            // The state changes only when the frame kind matches the pending access; busy is still
            // cleared below for any frame whose address matches.
            if (
                    (
                            property.access == Access.reading &&
                            flags.isRead
                    ) ||
                    (
                            property.access == Access.writing &&
                            flags.isWrite
                    )
            ) {
                //noinspection ConstantConditions
                if (!flags.isRead || flags.hasExtraFlag) {
                    // For acknowledgement frames, a single nonzero payload byte counts as success,
                    // and anything else clears the cached value and access. A read acknowledged
                    // this way stores no value, and a write frame without the extra flag only sets
                    // success to false.
                    if (
                            flags.isRead &&
                            flags.hasExtraFlag
                    ) {
                        success = false;
                        if (
                                cmdData.data.length == 1 &&
                                cmdData.data[0] != 0
                        ) {
                            success = true;
                            System.out.println("PropertyBleInterface::feed received unexpected ack from read command!");
                        }
                        if (!success) {
                            property.value = null;
                            property.access = Access.none;
                        }
                    } else if (
                            flags.isWrite &&
                            flags.hasExtraFlag
                    ) {
                        success = false;
                        if (
                                cmdData.data.length == 1 &&
                                cmdData.data[0] != 0
                        ) {
                            success = true;
                        }
                        if (!success) {
                            property.access = Access.none;
                            property.value = null;
                        } else {
                            // Marks the value that writeProperty stored ahead of time as
                            // confirmed.
                            property.access = Access.written;
                        }
                    } else {
                        success = false;
                    }
                } else {
                    // A plain read stores null for an empty payload and otherwise the codec's
                    // decoding, so a property whose type left codec null must not return data.
                    if (cmdData.data.length == 0) property.value = null;
                    else property.value = pHandler.codec.decode(cmdData.data);
                    this.lastResult.property = key;
                    this.lastResult.value = property.value;
                    property.access = Access.read;
                }
            }
            this.busy = false;
            // Each calibration response below advances the sequence only in its expected step and
            // otherwise resets it, then returns without starting pendingOps.
            if (key.equals(CalibrationProperties.numberOfAvailableBanks)) {
                if (this.calibration.step == CalibrationStep.R_retrievingNumberOfBanks) {
                    this.calibration.step = CalibrationStep.R_retrievingMaxCalibrationDataLenPerBank;
                    this.readProperty(CalibrationProperties.maxCalibrationDataLenPerBank, false);
                } else this.resetCalibration();
                return success;
            }
            if (key.equals(CalibrationProperties.maxCalibrationDataLenPerBank)) {
                if (this.calibration.step == CalibrationStep.R_retrievingMaxCalibrationDataLenPerBank) {
                    this.calibration.step = CalibrationStep.R_settingBankNumber;
                    // Banks are read starting at 0, and the acknowledgement of this write
                    // continues in the bankNumber handler.
                    this.writeProperty(CalibrationProperties.bankNumber, 0);
                } else this.resetCalibration();
                return success;
            }
            if (key.equals(CalibrationProperties.calibrationData)) {
                if (this.calibration.step == CalibrationStep.R_retrievingData) {
                    // The decoded chunk must be a byte array for this cast.
                    byte[] chunk = (byte[])property.value;
                    this.calibration.chunks.add(chunk);
                    Integer maxLen = (Integer) this.states.get(CalibrationProperties.maxCalibrationDataLenPerBank).value;
                    Integer numberOfBanks = (Integer) this.states.get(CalibrationProperties.numberOfAvailableBanks).value;
                    // Holds the bank just written, because writeProperty cached it before sending.
                    Integer currentBank = (Integer) this.states.get(CalibrationProperties.bankNumber).value;
                    if (
                            numberOfBanks == null ||
                            currentBank == null ||
                            maxLen == null
                    ) {
                        this.resetCalibration();
                        return success;
                    }
                    // Example with 3 banks of at most 100 bytes: bank 0 returns 100 bytes and
                    // currentBank becomes 1, so bank 1 is selected. Bank 1 returns 40 bytes,
                    // shorter than maxLen, so reading stops with 140 bytes in total. When every
                    // chunk is full, bank 2 ends the read because 3 < 3 fails.
                    currentBank += 1;
                    if (
                            currentBank < numberOfBanks &&
                            chunk.length == maxLen
                    ) {
                        this.calibration.step = CalibrationStep.R_settingBankNumber;
                        this.writeProperty(CalibrationProperties.bankNumber, currentBank);
                        return success;
                    }
                    //concatenate (all) chunk(s) retrieved for calibrationData
                    ArrayList<Byte> dataBuilder = new ArrayList<>();
                    for (byte[] currChunk : this.calibration.chunks)
                        for (byte data1 : currChunk) dataBuilder.add(data1);
                    byte[] calibrationData = new byte[dataBuilder.size()];
                    for (int i =0; i <dataBuilder.size(); i++) calibrationData[i] = dataBuilder.get(i).byteValue();
                    this.states.get(CalibrationProperties.calibrationData).value = calibrationData;
                    this.states.get(CalibrationProperties.calibrationData).access = Access.read;
                    this.lastResult.property = CalibrationProperties.calibrationData;
                    this.lastResult.value = this.states.get(this.lastResult.property).value;
                    // A later calibrationData read starts again from the bank count, since only
                    // R_retrievingData skips the restart.
                    this.calibration.step = CalibrationStep.done;
                    System.out.println("PropertyBleInterface::feed stored complete calibration data!");
                } else this.resetCalibration();
                return success;
            }
            if (key.equals(CalibrationProperties.bankNumber)) {
                if (this.calibration.step == CalibrationStep.R_settingBankNumber) {
                    this.calibration.step = CalibrationStep.R_retrievingData;
                    // force bypasses the chunk cached from the previous bank.
                    this.readProperty(CalibrationProperties.calibrationData, true);
                } else this.resetCalibration();
                return success;
            }
            // Queued operations start in order until one sends a request; the next one waits for
            // that request's response. A read answered from the cache sends nothing.
            while (!this.busy && !this.busy && this.pendingOps.size() != 0) {
                PendingOp pendingOp = this.pendingOps.removeFirst();
                switch(pendingOp.access) {
                    case toBeRead: this.readProperty(pendingOp.property, pendingOp.forceRead); break;
                    case toBeWritten: this.writeProperty(pendingOp.property, pendingOp.value); break;
                }
            }
            return success;
        }
        // Reached only when no property has the frame's address; the frame's bytes have already
        // been removed from the buffer.
        System.out.print("PropertyCleInterface::feed received data which do not map to any property: ");
        System.out.println(HexUtil.toHex(data));
        throw new Throwable("PropertyCleInterface::feed received data which do not map to any property!");
    }

    public class CalibrationState {
        /**
         * The current stage of the calibration read, plus the chunks collected so far in bank
         * order.
         */
        public CalibrationStep step = CalibrationStep.none;
        public ArrayList<byte[]> chunks = new ArrayList<>();
    }

    /**
     * Last value delivered by a read response or by a completed calibration read.
     */
    public class ReadResult {
        public Enum property;
        public Object value;
    }

    public class PropertyState {
        public byte address;
        public Access access = Access.none;
        public Object value = null;
    }

    /**
     * toBeRead and toBeWritten appear only on PendingOp; the other values track PropertyState.
     */
    public enum Access {none, writing, written, reading, read, toBeRead, toBeWritten}
    public enum CalibrationStep {none, R_retrievingNumberOfBanks, R_retrievingMaxCalibrationDataLenPerBank, R_settingBankNumber, R_retrievingData, done}
    /**
     * A call deferred while busy, which feed replays in order with its force flag or value.
     */
    public class PendingOp {
        public Enum property;
        public Access access;
        public boolean forceRead;
        public Object value;
        public PendingOp(Access access, Enum property, boolean force, Object value) {
            this.property = property;
            this.access = access;
            this.forceRead = force;
            this.value = value;
        }
    }
}
