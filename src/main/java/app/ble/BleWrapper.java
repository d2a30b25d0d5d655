/*
 * Drives one Bluetooth LE GATT connection to a device given by address, turning each stack
 * callback into a numbered message handled by handleMessage. GattCallback posts most codes to
 * bleHandler on a dedicated thread, but services-discovered (50) goes through mainHandler, so
 * handleMessage runs on either thread. Setup is a chain in which each step waits for the previous
 * one: connected (20) starts discovery, discovery (50) enables notifications on the notifyUuid
 * characteristic, that descriptor write (100) enables the writeUuid characteristic, and its
 * descriptor write (110) tells listeners to start calibration. Incoming data and write
 * confirmations are fanned out to listeners cast to Sensor, and outgoing writes go through code
 * 90.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.audio.Sensor;
import app.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class BleWrapper implements Handler.Callback
{


    /**
     * Compared with equals against the UUIDs the device reports; the two differ only in their most
     * significant half.
     */
    public final UUID writeUuid = new UUID(8487596455211844540L, -8982534007322162185L);
    public final UUID notifyUuid = new UUID(8487820755583910844L, -8982534007322162185L);

    public Set<Listener> listeners;
    public Context context;
    public Handler bleHandler;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    /**
     * measurementChar is set on its descriptor confirmation; writeChar is set in case 100 and
     * again on its confirmation, and case 90 needs it non-null.
     */
    public BluetoothGattCharacteristic measurementChar, writeChar;
    public GattCallback callback;
    /**
     * Uses this same object as callback on the main looper, so a code sent here runs the same
     * switch on the main thread.
     */
    public Handler mainHandler;

    public BleWrapper(Context context, String address)
    {
        mainHandler = new Handler(Looper.getMainLooper(), this);
        callback = new GattCallback();
        listeners = new HashSet();
        this.context = context;
        // start() must come before getLooper(), which waits until the thread's looper exists.
        HandlerThread thread = new HandlerThread("BleThread");
        thread.start();
        bleHandler = new Handler(thread.getLooper(), this);
        // getRemoteDevice throws IllegalArgumentException for a malformed address, so construction
        // fails rather than leaving device null.
        device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(address);
    }




    /**
     * Returns true for every code, unknown ones included, so no message falls through to another
     * handler.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {

            case 10: // connect
                // msg.obj must be a Boolean here; a null unboxes to a NullPointerException.
                boolean autoConnect = (boolean) msg.obj;
                // The gatt field is assigned only here; cases 50, 90 and 100 read it.
                gatt = device.connectGatt(context, autoConnect, this.callback);
                break;

            case 20: // gatt connected
                ((BluetoothGatt) msg.obj).discoverServices();
                break;

            case 30: // disconnect
                if (gatt != null)
                    gatt.disconnect();
                break;

            // Closing releases the client. A disconnect reaches here whatever its status.
            case 40: // gatt disconnected
                ((BluetoothGatt) msg.obj).close();
                // The raw cast means each listener must really be a Sensor or the loop throws
                // ClassCastException.
                for (Sensor l : (Set<Sensor>) (Set) listeners)
                    l.onDisconnected();
                break;

            case 50: // services discovered
                //Drill down to find the appropriate characteristic and enable notifications.
                for (BluetoothGattService service : gatt.getServices())
                {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
                    {
                        if (characteristic.getUuid().equals(notifyUuid))
                        {
                            // Enabling ends with a descriptor write whose completion arrives in
                            // onDescriptorWrite, which sends code 100.
                            enableNotifications(characteristic, true);
                        }
                    }
                }
                break;

            case 60: // write confirmed
                // Holds the characteristic's value as read at confirmation time.
                byte[] firstWrite = (byte[]) msg.obj;
                for (Sensor l : (Set<Sensor>) (Set) listeners)
                    l.onPropertyWritten(firstWrite);
                break;

            case 70: // data received on the write characteristic
                byte[] bytesReceived = (byte[]) msg.obj;
                for (Sensor l : (Set<Sensor>) (Set) listeners)
                    l.onPropertyReceived(bytesReceived);
                break;

            case 80: // data received on the notify characteristic
                byte[] receivedCameraData = (byte[]) msg.obj;
                // The first byte picks the channel, widened to int with its sign, so 0x03 gives
                // key 3 and 0x85 gives -123; an empty array throws on that index.
                for (Sensor l : (Set<Sensor>) (Set) listeners)
                    if (l.channelNodes.get((int) receivedCameraData[0]) != null)
                        l.channelNodes.get((int) receivedCameraData[0]).setBytes(receivedCameraData);
                    else
                        System.out.println("Sensor::onDeviceReceivedData no unpackers for the current sensor!");
                break;

            case 90: // write property
                // Stays false when the write is skipped, so the log line reports false.
                boolean result = false;

                byte[] data = (byte[]) msg.obj;
                // writeChar is only set once case 100 has run, so writes sent before setup reaches
                // that point are dropped with a log line.
                if (gatt != null && writeChar != null)
                {
                    writeChar.setValue(data);
                    // The boolean only says whether the write was started; its confirmation comes
                    // later through onCharacteristicWrite as code 60.
                    result = gatt.writeCharacteristic(writeChar);
                } else System.out.println("BleWrapper::writeCharacteristic gatt or char is null!");

                System.out.println(TextUtils.newBuilder("Writing property char returned: ").append(result).toString());
                break;

            case 100: // notifications enabled on the notify characteristic
                //Drill down to find the needed characteristic and enable notifications.
                for (BluetoothGattService service : gatt.getServices())
                {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
                    {
                        if (characteristic.getUuid().equals(writeUuid))
                        {
                            enableNotifications(characteristic, true);
                            writeChar = characteristic;
                        }
                    }
                }
                break;

            case 110: // notifications enabled on the write characteristic
                // Code 110 is the last link of the setup chain, so calibration starts only once
                // both characteristics have notifications enabled.
                for (Sensor l : (Set<Sensor>) (Set) listeners)
                    l.startCalibration();
                break;

            default:
                break;
        }
        return true;
    }



    /**
     * The enabled flag goes only to setCharacteristicNotification; the descriptor is written with
     * ENABLE_NOTIFICATION_VALUE either way. The characteristic must carry the 0x2902 descriptor,
     * because getDescriptor returns null otherwise.
     */
    public final void enableNotifications(BluetoothGattCharacteristic characteristic, boolean enabled)
    {
        if (gatt != null && characteristic != null)
        {
            gatt.setCharacteristicNotification(characteristic, enabled);

            // 0x2902 org.bluetooth.descriptor.gatt.client_characteristic_configuration.xml
            UUID uuid = java.util.UUID.fromString(BleUuids.clientConfigUuid);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);

            descriptor.setValue(
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Its completion drives the next setup step through onDescriptorWrite.
            gatt.writeDescriptor(descriptor);
        }
    }


    /**
     * Safe to call from any thread in the sense that the actual write always runs on the BLE
     * handler thread as code 90.
     */
    public void writeData(byte[] data)
    {
        bleHandler.obtainMessage(90, data).sendToTarget();
    }






    /**
     * The stack invokes these methods on its own threads; each one only inspects status and UUID
     * and posts a code, leaving the work to handleMessage.
     */
    public class GattCallback extends BluetoothGattCallback
    {

        @Override
        public void
        onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            super.onConnectionStateChange(gatt, status, newState);
            // A non-success status is only logged, unless the link is down, as after a timeout.
            if (status == BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                switch (newState)
                {
                    case BluetoothProfile.STATE_CONNECTED:
                        // Passes the callback's BluetoothGatt, which case 20 uses directly instead
                        // of the field.
                        bleHandler.obtainMessage(20, gatt).sendToTarget();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        bleHandler.obtainMessage(40, gatt).sendToTarget();
                        break;
                    default:
                        break;
                }
            } else
                System.out.println("BleWrapper::MyBleCallback::onConnectionStateChange failed operation!");
        }


        @Override
        public void
        onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            super.onServicesDiscovered(gatt, status);
            // Only success advances setup; the message goes to the main-thread handler, so case 50
            // runs there.
            if (status == BluetoothGatt.GATT_SUCCESS)
                mainHandler.sendEmptyMessage(50);
            else
                System.out.println("BleWrapper::MyBleCallback::onServicesDiscovered failed operation!");
        }

        @Override
        public void
        onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Both checks run independently and ignore status, so a failed descriptor write still
            // advances the chain.
            if (descriptor.getCharacteristic().getUuid().equals(notifyUuid))
            {
                measurementChar = descriptor.getCharacteristic();
                bleHandler.sendEmptyMessage(100);
            }
            if (descriptor.getCharacteristic().getUuid().equals(writeUuid))
            {
                writeChar = descriptor.getCharacteristic();
                bleHandler.sendEmptyMessage(110);
            }
        }

        @Override
        public void
        onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Only successful writes on the write characteristic reach listeners as code 60.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                if (characteristic.getUuid().equals(writeUuid))
                    bleHandler.obtainMessage(60, characteristic.getValue()).sendToTarget();
                else
                    System.out.println("BleWrapper::MyBleCallback::onCharacteristicWrite write confirmation on unexpected characteristic!");
            } else
                System.out.println("BleWrapper::MyBleCallback::onCharacteristicWrite failed operation!");
        }

        @Override
        public void
        onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            super.onCharacteristicChanged(gatt, characteristic);
            // Routes by UUID: writeUuid data becomes code 70, notifyUuid data becomes code 80, and
            // anything else is only logged.
            if (characteristic.getUuid().equals(writeUuid))
                bleHandler.obtainMessage(70, characteristic.getValue()).sendToTarget();
            else if (characteristic.getUuid().equals(notifyUuid))
                bleHandler.obtainMessage(80, characteristic.getValue()).sendToTarget();
            else
                System.out.println("BleWrapper::MyBleCallback::onCharacteristicChanged received data on an unexpected characteristic!");

        }
    }

    /**
     * What a connection reports to; the loops above rely on each element really being a Sensor.
     */
    public interface Listener
    {
        void onConnected();
        void onPropertyReceived(byte[] data);
        void onPropertyWritten(byte[] data);
        void onDisconnected();
    }


}
