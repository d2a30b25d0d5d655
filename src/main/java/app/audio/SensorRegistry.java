/*
 * Maps packed software-version numbers to a display name and an icon asset path, and loads that
 * icon as a Bitmap through the static context. The table is static but filled by the constructor,
 * because SensorInfo is an inner class that needs an enclosing instance; the static initializer
 * creates one instance so the table is ready once the class loads.
 */
package app.audio;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SensorRegistry {

    public class SensorInfo {
        public String name;
        public String assetPath;
        public SensorInfo(String name, String assetPath) {
            this.name = name;
            this.assetPath = assetPath;
        }
    }

    /**
     * Each new SensorRegistry replaces this map with a fresh one holding the same entries.
     */
    public static HashMap<Integer, SensorInfo> sensors;

    // Creating an instance fills the sensor table
    static {
        new SensorRegistry();
    }

    public static String getName(int id) {
        if (contains(id))
            return sensors.get(id).name;
        return null;
    }

    public static boolean contains(int id) {
        return sensors.containsKey(id);
    }

    public static Context context;

    /**
     * context must be set before calling; an unknown id or an asset that fails to open returns
     * null.
     */
    public static Bitmap getBitmap(int id) {
        Bitmap res = null;
        if (contains(id)) {
            String assetPath = sensors.get(id).assetPath;

            AssetManager assetManager = context.getAssets();
            InputStream istr = null;
            try {
                istr = assetManager.open(assetPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if( istr != null) {
                res = BitmapFactory.decodeStream(istr);
                try {
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    public SensorRegistry() {
        sensors = new HashMap<>();
        sensors.put(0x12000200, new SensorInfo("QuantiForce Brass LIVE", "sensor QFB.png"));
        sensors.put( 0x12000300, new SensorInfo("QuantiForce Brass LIVE", "sensor QFB.png"));
    }
}
