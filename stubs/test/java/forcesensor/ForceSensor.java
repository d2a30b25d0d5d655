package forcesensor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth force sensor, a device that is not rebuilt here. It plays the
 * sensor's side through the platform's Bluetooth classes as Robolectric shadows them: it
 * advertises, answers the connection with its service, answers each property frame written to it,
 * and streams raw readings computed through its calibration from the force its caller sets.
 */
public class ForceSensor {
    public static final UUID SERVICE = UUID.fromString("75c276c3-8f97-20bc-a143-b354244886d4");
    public static final UUID WRITE = new UUID(8487596455211844540L, -8982534007322162185L);
    public static final UUID NOTIFY = new UUID(8487820755583910844L, -8982534007322162185L);
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Property addresses. */
    public static final int ENABLE_STREAM = 1283, CALIBRATION_DATA = 2048, MAX_BYTES_PER_BANK = 2049,
            BANK_NUMBER = 2052, NUMBER_OF_BANKS = 2053;

    public final String address;
    public String name = "Force sensor";
    public final int softwareVersion;
    public final int flags;
    public final int portId;
    public final int maxBytesPerBank;
    /** Per channel: raw readings and the newtons they stand for, ascending. */
    public float[][] raw = new float[0][], newtons = new float[0][];
    public byte[] calibration = new byte[] {1, 0, 0};
    public final HashMap<Integer, byte[]> values = new HashMap<>();
    public final ArrayList<byte[]> received = new ArrayList<>();
    public boolean streaming;

    public BluetoothGatt gatt;
    public BluetoothGattCallback app;
    public BluetoothGattCharacteristic notifyChar, writeChar;

    public ForceSensor(String address, int softwareVersion, int flags, int portId, int maxBytesPerBank) {
        this.address = address;
        this.softwareVersion = softwareVersion;
        this.flags = flags;
        this.portId = portId;
        this.maxBytesPerBank = maxBytesPerBank;
        values.put(BANK_NUMBER, new byte[] {0});
    }

    /**
     * Holds the calibration points and builds the blob the device reports: two leading bytes, the
     * channel count, then per channel the pair count and its little-endian float pairs (raw, N).
     */
    public void calibrate(float[][] raw, float[][] newtons) {
        this.raw = raw;
        this.newtons = newtons;
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        blob.write(1);
        blob.write(0);
        blob.write(raw.length);
        for (int c = 0; c < raw.length; c++) {
            blob.write(raw[c].length);
            for (int p = 0; p < raw[c].length; p++) {
                blob.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(raw[c][p]).putFloat(newtons[c][p]).array());
            }
        }
        calibration = blob.toByteArray();
    }

    /** What it advertises: the status flags and the version record, each behind 0x62 0x04. */
    public ScanResult advertisement(Context context) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.writeBytes(new byte[] {2, 0x01, 0x06});
        record.writeBytes(new byte[] {5, (byte) 0xFF, 0x62, 0x04, 2, (byte) flags});
        record.writeBytes(new byte[] {29, (byte) 0xFF, 0x62, 0x04});
        record.writeBytes(ByteBuffer.allocate(4).putInt(softwareVersion).array());
        record.writeBytes(new byte[] {1, 0, 0, 0});
        record.writeBytes("FORCE-SENSOR-001".getBytes());
        record.writeBytes(new byte[] {3, 1});
        return new ScanResult(adapter(context).getRemoteDevice(address), ScanRecord.parseFromBytes(record.toByteArray()), -60, 0);
    }

    /** Delivers its advertisement to every scan the app has running, and answers a connection. */
    public void advertise(Context context) {
        BluetoothAdapter adapter = adapter(context);
        ShadowBluetoothDevice device = shadowOf(adapter.getRemoteDevice(address));
        device.setName(name);
        device.setGattConnectionInterceptor(this::connected);
        ScanResult result = advertisement(context);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    static BluetoothAdapter adapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Offers its service, takes the app's callback in hand and reports the connection. */
    void connected(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyChar = characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        writeChar = characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(writeChar);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyChar);
        shadow.allowCharacteristicNotification(writeChar);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Peer());
        shadow.notifyConnection(address);
    }

    static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    public int banks() {
        return (calibration.length + maxBytesPerBank - 1) / maxBytesPerBank;
    }

    /**
     * The response frame to a property frame (header, address, length, payload, length): a read
     * returns the value held for the address, a write is applied and acknowledged.
     */
    public byte[] answer(byte[] frame) {
        int addressSize = (frame[0] & 0x3F) + 1;
        int address = 0;
        for (int i = addressSize; i >= 1; i--) address = (address << 8) | (frame[i] & 0xFF);
        byte[] payload = Arrays.copyOfRange(frame, addressSize + 2, frame.length - 1);
        boolean write = (frame[0] & 0x80) != 0;
        if (write) {
            values.put(address, payload);
            if (address == ENABLE_STREAM) streaming = true;
            return frame((byte) 0xC0, frame, addressSize, new byte[] {1});
        }
        return frame((byte) 0x00, frame, addressSize, read(address));
    }

    byte[] read(int address) {
        switch (address) {
            case NUMBER_OF_BANKS:
                return new byte[] {(byte) banks()};
            case MAX_BYTES_PER_BANK:
                return new byte[] {(byte) maxBytesPerBank};
            case CALIBRATION_DATA:
                int start = (values.get(BANK_NUMBER)[0] & 0xFF) * maxBytesPerBank;
                return Arrays.copyOfRange(calibration, Math.min(start, calibration.length), Math.min(start + maxBytesPerBank, calibration.length));
            default:
                return values.getOrDefault(address, new byte[0]);
        }
    }

    static byte[] frame(byte flags, byte[] request, int addressSize, byte[] payload) {
        byte length = (byte) (3 + addressSize + payload.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(flags | (request[0] & 0x3F));
        out.write(request, 1, addressSize);
        out.write(length);
        out.writeBytes(payload);
        out.write(length);
        return out.toByteArray();
    }

    /**
     * Sets the force on each channel; while streaming, notifies the port id then each channel's raw
     * reading as 16 bits, little-endian.
     */
    public void setForce(float... channelNewtons) {
        if (!streaming) return;
        ByteBuffer packet = ByteBuffer.allocate(1 + 2 * channelNewtons.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) portId);
        for (int c = 0; c < channelNewtons.length; c++) packet.putShort((short) Math.round(rawFor(c, channelNewtons[c])));
        notifyChar.setValue(packet.array());
        app.onCharacteristicChanged(gatt, notifyChar);
    }

    /** The raw reading for a force, interpolated between the channel's calibration points. */
    public float rawFor(int channel, float force) {
        float[] r = raw[channel], n = newtons[channel];
        int i = 1;
        while (i < n.length - 1 && force > n[i]) i++;
        return r[i - 1] + (force - n[i - 1]) * (r[i] - r[i - 1]) / (n[i] - n[i - 1]);
    }

    /** The app's callback as the sensor answers it: property frames get their response frame. */
    class Peer extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue();
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (characteristic.getUuid().equals(WRITE)) {
                received.add(frame);
                characteristic.setValue(answer(frame));
                app.onCharacteristicChanged(gatt, characteristic);
            }
        }
    }
}
