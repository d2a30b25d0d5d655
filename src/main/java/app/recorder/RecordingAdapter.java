/*
 * Feeds Recording objects to an Android list view, rendering each row with sensor icon, start
 * timestamp, formatted duration, sensor name and optional title. Both the constructor and addAll
 * go through add, which skips any element the adapter already holds.
 */
package app.recorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.SensorRegistry;

import com.valdavio.logger.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class RecordingAdapter extends ArrayAdapter<Recording> {

    public RecordingAdapter(Context context, int layoutId, ArrayList<Recording> recordings) {
        // The base adapter gets its own empty list, so the caller's list is never used as adapter
        // storage and later changes to it don't show up here.
        super(context, layoutId, new ArrayList<Recording>());
        this.addAll(recordings);
    }

    @Override
    public void add(Recording element) {
        boolean found = false;
        // Linear scan over every row, so adding n items costs on the order of n squared
        // comparisons.
        for (int i = 0; i < this.getCount(); i++) {
            // Recording does not override equals, so this is reference identity: two separately
            // loaded copies of the same session are both kept.
            if (this.getItem(i).equals(element)) {
                found = true;
            }
        }
        if (!found)
            super.add(element);
    }

    @Override
    public void addAll(Collection<? extends Recording> elements) {
        for (Recording element : elements) {
            this.add(element);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Obtaining the item
        Recording recording = this.getItem(position);

        // If not already recycled/existing inflate layout
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.recording_view, parent, false);
        }

        // set values
        long tempDuration = recording.duration;
        // The milliseconds are split into h, m, s and ms. For example, 3723045 gives 1h 2m 3.045s.
        long hours = tempDuration / 1000 / 60 / 60;
        tempDuration -= (hours * 60 * 60 * 1000);
        long minutes = tempDuration / 1000 / 60;
        tempDuration -= (minutes * 60 * 1000);
        long seconds = tempDuration / 1000;
        tempDuration -= (seconds * 1000);
        // The millisecond remainder is zero-padded to three digits, so 45 ms shows as ".045".
        String dur = Long.toString(seconds) + "." + String.format("%03d", tempDuration) + "s";
        if (minutes != 0)
            dur = Long.toString(minutes) + "m " + dur;
        if (hours != 0)
            dur = Long.toString(hours) + "h " + dur;

        // lookup elements
        ImageView sensorIcon = (ImageView) convertView.findViewById(R.id.recordingViewSensorIcon);
        ImageView titleIcon = (ImageView) convertView.findViewById(R.id.recordingViewTitleIcon);
        TextView datum = (TextView) convertView.findViewById(R.id.recordingViewDatumText);
        TextView duration = (TextView) convertView.findViewById(R.id.recordingViewDurationText);
        TextView title = (TextView) convertView.findViewById(R.id.recordingViewTitleText);
        TextView sensorName = (TextView) convertView.findViewById(R.id.recordingViewSensorName);

        sensorIcon.setImageBitmap(SensorRegistry.getBitmap(recording.sensorType));
        // Start time in local time as day-month-year hour:minute:second.milliseconds, followed by
        // the numeric zone offset.
        datum.setText(String.format("%td-%<tm-%<tY %<tH:%<tM:%<tS.%<tL%<tz", new Date(recording.startTime)));
        duration.setText(dur);
        sensorName.setText(recording.sensorName);


        // Check if the text is null
        String titleString = recording.title;


        // Null and empty titles are treated alike; INVISIBLE keeps the space in the row layout.
        if (titleString == null || (titleString.length() == 0)) {
            title.setVisibility(View.INVISIBLE);
            titleIcon.setVisibility(View.INVISIBLE);
        }

        else {
            title.setText(recording.title);
            // Visibility is restored explicitly because a recycled view may have been hidden for
            // an earlier untitled row.
            title.setVisibility(View.VISIBLE);
            titleIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
