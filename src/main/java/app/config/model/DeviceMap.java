/*
 * Interfaces of one device, keyed by interface id in ascending order.
 */
package app.config.model;

import java.util.TreeMap;

public class DeviceMap extends TreeMap<Integer, PortMap> {}
