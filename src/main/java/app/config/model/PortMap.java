/*
 * Ports of one interface, keyed by port id in ascending order.
 */
package app.config.model;

import java.util.TreeMap;

public class PortMap extends TreeMap<Integer, Port> {}
