/*
 * Holds one row of the sensor list: address, which SensorAdapter uses to drop duplicates, and type
 * are fixed, while label, connection, flags and icon can change.
 */
package app.audio;

import android.graphics.Bitmap;

public class SensorItem {
    public boolean connected = false;
    public final String address;
    public String label;
    public final String type;
    public SensorFlags config;
    public Bitmap icon;

    public SensorItem(String address, String label, String type, SensorFlags sflags, Bitmap icon) {
        this.address = address;
        this.label = label;
        this.type =  type;
        this.config = sflags;
        this.icon = icon;
    }
}
