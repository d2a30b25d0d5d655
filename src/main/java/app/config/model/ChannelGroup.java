/*
 * Channels of one group, keyed by channel id in ascending order, plus the group's name.
 */
package app.config.model;

import java.util.TreeMap;

public class ChannelGroup extends TreeMap<Integer, ChannelConfig> {
    public String groupName;
}
