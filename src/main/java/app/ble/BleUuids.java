/*
 * Maps full 128-bit UUID strings to readable names in one shared table, filled once by the static
 * block, and holds the two UUID strings that other code looks up.
 */
package app.ble;

import java.util.HashMap;

public class BleUuids
{
    public static HashMap<String, String> serviceNames = new HashMap<>();

    public static String
            heartRateMeasurementUuid = "00002a37-0000-1000-8000-00805f9b34fb",
            clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";

    static
    {
        serviceNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        serviceNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        // Reuses the field, so the table's key always matches the string used elsewhere.
        serviceNames.put(heartRateMeasurementUuid, "Heart Rate Measurement");
        serviceNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }

}
