/*
 * Builds the device configuration tree from JSON, nesting device, interface, port, channel group
 * and channel ids down to one ChannelConfig per channel. Keys at every level are numeric strings
 * converted with Integer.valueOf. Each level is stored in a TreeMap subclass sorted by id, and
 * devices go into a SparseArray. While walking a port, the parser also gives each channel a bit
 * offset by summing the sizes of the channels before it.
 */
package app.config.model;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.Set;

public class ConfigParser {
    public SparseArray<DeviceMap> devices = new SparseArray<>();

    public ConfigParser(String jsonData) {
        HashMap configObject = new HashMap<>();
        Gson parseGson = new GsonBuilder()
                .serializeNulls()
                .setPrettyPrinting()
                .create();
        // Parsing into a raw HashMap makes Gson return nested objects as LinkedTreeMap and every
        // number as Double, which the casts below depend on; the builder options affect only
        // serialization.
        HashMap parsedConfig = parseGson.fromJson(jsonData, configObject.getClass());
        for (String deviceKey : (Set<String>) parsedConfig.keySet()) {
            // A key that is not an integer throws NumberFormatException.
            Integer deviceId = Integer.valueOf(deviceKey);
            LinkedTreeMap deviceObject = (LinkedTreeMap) parsedConfig.get(deviceKey);
            DeviceMap devicePortMap = new DeviceMap();
            for (String interfaceKey : (Set<String>) deviceObject.keySet()) {
                Integer interfaceId = Integer.valueOf(interfaceKey);
                LinkedTreeMap interfaceObject = (LinkedTreeMap) deviceObject.get(interfaceKey);
                PortMap portInterfaceMap = new PortMap();
                for (String portKey : (Set<String>) interfaceObject.keySet()) {
                    // bit offset of the next channel, restarting at 8 for every port
                    Integer bitOffset = 8;
                    Integer portId = Integer.valueOf(portKey);
                    LinkedTreeMap portObject = (LinkedTreeMap) interfaceObject.get(portKey);
                    Port port = new Port();
                    String portName = (String) portObject.get("name");
                    LinkedTreeMap channelGroups = (LinkedTreeMap) portObject.get("channelGroups");
                    // Groups and channels are visited in the JSON's order, which LinkedTreeMap
                    // keeps, so offsets follow that order rather than the sorted ids.
                    for (String channelGroupKey : (Set<String>) channelGroups.keySet()) {
                        ChannelGroup channelGroup = new ChannelGroup();
                        Integer channelGroupId = Integer.valueOf(channelGroupKey);
                        LinkedTreeMap groupObject = (LinkedTreeMap) channelGroups.get(channelGroupKey);
                        String groupName = (String) groupObject.get("name");
                        LinkedTreeMap channels = (LinkedTreeMap) groupObject.get("channels");
                        for (String channelKey : (Set<String>) channels.keySet()) {
                            Integer channelId = Integer.valueOf(channelKey);
                            LinkedTreeMap channelObject = (LinkedTreeMap) channels.get(channelKey);
                            ChannelConfig channelConfig = new ChannelConfig(
                                    (String) channelObject.get("name"),
                                    (String) channelObject.get("type"),
                                    ((String) channelObject.get("isIgnored")).equals("true"),
                                    (Double) channelObject.get("sizeBits"),
                                    (Double) channelObject.get("semantic"),
                                    (Double) channelObject.get("divisor"),
                                    (Double) channelObject.get("multiplier"),
                                    (Double) channelObject.get("defaultBottom"),
                                    (Double) channelObject.get("defaultTop"),
                                    bitOffset,
                                    (String) channelObject.get("calibType"),
                                    (Double) channelObject.get("calibrationParamNumber"),
                                    (String) channelObject.get("unit")
                            );
                            // For example, channels of 16 and 8 bits get offsets 8 and 24, and the
                            // next channel gets 32. A missing sizeBits throws when unboxed.
                            bitOffset = channelConfig.sizeBits + bitOffset;
                            channelGroup.put(channelId, channelConfig);
                        }
                        channelGroup.groupName = groupName;
                        port.put(channelGroupId, channelGroup);
                    }
                    port.portName = portName;
                    portInterfaceMap.put(portId, port);
                }
                devicePortMap.put(interfaceId, portInterfaceMap);
            }
            this.devices.put(deviceId, devicePortMap);
        }
    }
}
