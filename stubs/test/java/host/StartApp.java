package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import app.AppHarness;
import app.audio.SensorItem;

import com.valdavio.logger.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the phone that hosts the app: Robolectric starts the launcher activity with the
 * force sensor stand-in advertising, prints the sensor list and writes the screen to
 * target/screen.png. Run it with the start command in the README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {
    @Test
    public void start() throws Exception {
        sensor.advertise(activity);
        settle();
        ListView list = activity.findViewById(R.id.viewSensorList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SensorItem item = (SensorItem) list.getAdapter().getItem(i);
            System.out.println("Sensor list: " + item.type + " | " + item.label + " | " + item.address);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
