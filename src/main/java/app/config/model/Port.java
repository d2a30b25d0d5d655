/*
 * Channel groups of one port, keyed by group id, plus the port's name.
 */
package app.config.model;

import java.util.TreeMap;

public class Port extends TreeMap<Integer, ChannelGroup> {
    public String portName;
}
