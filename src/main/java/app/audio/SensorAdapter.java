/*
 * Backs a list view of sensors with SensorItem rows, and fills each row's texts, icon, two
 * indicator images and connection switch from its item. add and addAll skip any item whose address
 * matches an existing row, compared without case.
 */
package app.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.valdavio.logger.R;

import java.util.ArrayList;
import java.util.Collection;

public class SensorAdapter extends ArrayAdapter<SensorItem> {

    @Override
    public void add(SensorItem object) {
            // Linear scan over the current rows; a duplicate is dropped, not used to update the
            // existing row.
            boolean inList = false;
        for (int i = 0; i < this.getCount(); ++i) {
            if (this.getItem(i).address.equalsIgnoreCase(object.address))
                inList = true;
        }
        if (!inList)
            super.add(object);
    }

    @Override
    public void addAll(Collection<? extends SensorItem> collection) {
       // Routes every item through add, so duplicates inside the collection are dropped as well.
       for(SensorItem si : collection) {
            this.add(si);
        }
    }

    public SensorAdapter(Context context, int resource, ArrayList<SensorItem> sensors) {
        // Starts from a new empty list and adds the given sensors through the filtered addAll, so
        // the caller's list is not the adapter's storage and repeats in it are removed.
        super(context, resource, new ArrayList<>());
        this.addAll(sensors);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SensorItem si = getItem(position);

        // A recycled row is reused; only a null convertView inflates the layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sensor_view, parent, false);
        }
        TextView sensorTypeText = (TextView) convertView.findViewById(R.id.viewSensorTypeText);
        TextView sensorNameText = (TextView) convertView.findViewById(R.id.viewSensorNameText);
        Switch sensorConnectedSwitch = (Switch) convertView.findViewById(R.id.viewSensorSwitchConnected);
        ImageView sensorIconImageView = (ImageView) convertView.findViewById(R.id.sensorIconImageView);
        ImageView batOrFullIconLow = (ImageView) convertView.findViewById(R.id.iconBatLow);
        ImageView batOrFullIconFull = (ImageView) convertView.findViewById(R.id.iconMemFull);

        sensorTypeText.setText(si.type);
        sensorNameText.setText(si.label);
        sensorIconImageView.setImageBitmap(si.icon);

        // iconBatLow follows config.calibrated and iconMemFull follows config.liveStreaming;
        // INVISIBLE keeps their space so every row keeps the same layout.
        batOrFullIconLow.setVisibility(si.config.calibrated ? View.VISIBLE : View.INVISIBLE);
        batOrFullIconFull.setVisibility(si.config.liveStreaming ? View.VISIBLE: View.INVISIBLE);

        if (si.connected)
            sensorConnectedSwitch.setChecked(true);
        else
            sensorConnectedSwitch.setChecked(false);

        return convertView;
    }
}
