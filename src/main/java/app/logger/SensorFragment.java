/*
 * Shows the sensor list held by the activity-scoped SensorViewModel and keeps it in step with that
 * model's events. onActivityCreated makes the fragment and the model listeners of each other. It
 * creates the list adapter once, stores it in the model, binds it to the list view and announces
 * this page as active. propertyChange then adds, removes or updates adapter items as the model
 * reports changes, and a tap on a row is sent back out as an event carrying the tapped item.
 * onDestroy removes both listener links.
 */
package app.logger;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.audio.SensorAdapter;
import app.audio.SensorItem;

import com.valdavio.logger.R;
import com.valdavio.logger.SensorViewModel;

import java.beans.PropertyChangeEvent;

public class SensorFragment extends BaseFragment {

	public static FragmentIdentifier fragmentIdentifier = new FragmentIdentifier(
			FragmentIdentifier.FragmentType.SensorFragment);

	public SensorViewModel sensorViewModel;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The model is scoped to the activity, so it and the adapter stored in it outlive this
		// fragment when the fragment is recreated.
		sensorViewModel = ViewModelProviders.of(getActivity()).get(SensorViewModel.class);
		sensorViewModel.addListenerIfAbsent(this);
		addListenerIfAbsent(sensorViewModel);

		// The adapter is built only on the first creation; later instances reuse it, so the list
		// keeps its items.
		if (sensorViewModel.getSensorHub() == null) {
			sensorViewModel.setSensorHub(new SensorAdapter(getContext(), 0, sensorViewModel.getSensors()));
		}

		ListView listView = (ListView) super.activity.findViewById(R.id.viewSensorList);
		listView.setAdapter(sensorViewModel.getSensorHub());
		listView.setOnItemClickListener(new SensorItemClickListener());

		super.changeSupport.firePropertyChange("activeFragmentIdentifier", null, fragmentIdentifier);
	}

	@Override
	public void onDestroy() {
		// Both listener links made in onActivityCreated are removed, so the activity-scoped model
		// stops calling this destroyed fragment.
		sensorViewModel.removeListener(this);
		super.changeSupport.removePropertyChangeListener(sensorViewModel);
		super.onDestroy();
	}

	@Override
	public FragmentIdentifier getIdentifier() {
		return fragmentIdentifier;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sensor, container, false);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		switch (event.getPropertyName()) {
		case "SensorViewModel::sensorListItemsAdd":
			SensorItem item = (SensorItem) event.getNewValue();
			// Add and remove change the adapter on the calling thread, unlike the update case
			// below.
			sensorViewModel.getSensorHub().add(item);
			break;
		case "SensorViewModel::sensorListItemsRemove":
			SensorItem item2 = (SensorItem) event.getNewValue();
			sensorViewModel.getSensorHub().remove(item2);
			break;
		case "SensorViewModel::sensorListItemsUpdate":
			final SensorItem item3 = (SensorItem) event.getNewValue();
			// Updates edit adapter items in place and then redraw the list, so they are posted to
			// the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayAdapter sensorHub = sensorViewModel.getSensorHub();
					for (int i = 0; i < sensorHub.getCount(); i++) {
						// Addresses are compared ignoring case, and every row with a matching
						// address gets the new config and label.
						if (((SensorItem) sensorHub.getItem(i)).address.equalsIgnoreCase(item3.address)) {
							((SensorItem) sensorHub.getItem(i)).config = item3.config;
							((SensorItem) sensorHub.getItem(i)).label = item3.label;
						}
					}
					// Without this the list view would not show the field edits made in place
					// above.
					sensorViewModel.getSensorHub().notifyDataSetChanged();
				}
			});
			break;
		}
	}

	public class SensorItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SensorItem sensorItem = (SensorItem) parent.getItemAtPosition(position);
			// The old value is null, so the event fires even when the same item is tapped twice in
			// a row.
			changeSupport.firePropertyChange("SensorFragment::onItemClick", null, sensorItem);
		}
	}
}
