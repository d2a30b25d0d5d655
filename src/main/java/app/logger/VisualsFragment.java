/*
 * Runs the live recording page: a force chart and a volume chart in WebViews, record and stop
 * buttons, a blinking elapsed-time timer and a connecting dialog. onActivityCreated connects the
 * fragment to VisualsViewModel and to the recorder's change events. It hooks the charts to sensor
 * output and audio analysis, then brings the page in line with the current connection and
 * recording state. propertyChange reacts to recorder status, metadata, chart and sensor status
 * events. updateRecordingState and TimerRunnable drive the timer display through the shared
 * handler, and onDestroy detaches the listeners and stops the timer.
 */
package app.logger;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.Sensor;
import app.pipeline.ForceView;
import app.pipeline.WebViewBridge;
import app.pipeline.ZeroOffset;
import app.recorder.Recorder;
import app.recorder.Recording;
import memcache.types.SensorUnit;

import com.valdavio.logger.R;
import com.valdavio.logger.VisualsViewModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

public class VisualsFragment extends BaseFragment {

	public static FragmentIdentifier fragmentIdentifier = new FragmentIdentifier(
			FragmentIdentifier.FragmentType.VisualsFragment);
	public VisualsViewModel visualsViewModel;

	/**
	 * Taken from the view model, so its recorder, sensors and analyzer are shared by every
	 * instance of this fragment.
	 */
	public DataProcessor dataProcessor;

	public ImageView recordButton;
	public ImageView stopButton;
	public WebView forceWebView;
	public WebViewBridge volumeChart;
	public WebView volumeWebView;
	public ForceView forceBridge;
	/**
	 * Both starting and stopping the timer loop go through this one handler.
	 */
	public final Handler handler = new Handler();
	public Runnable timerRunnable = new TimerRunnable();
	public TextView timerText;
	/**
	 * Flips between 0 and 1 on each timer tick; the text is refreshed only when it is 1.
	 */
	public int timerToggle = 0;
	/**
	 * The last seen all-connected result, kept so the recording UI is refreshed only when that
	 * result changes.
	 */
	public boolean wasConnected = false;
	public ProgressDialogFragment connectingDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        visualsViewModel = ViewModelProviders.of(activity).get(VisualsViewModel.class);
        visualsViewModel.addListenerIfAbsent(this);
        addListenerIfAbsent(visualsViewModel);
        dataProcessor = visualsViewModel.getLogger();

		// Registered once, also when the page comes back from the back stack.
		dataProcessor.recordingRepository.changeSupport.removePropertyChangeListener(this);
		dataProcessor.recordingRepository.changeSupport.addPropertyChangeListener(this);

		recordButton = (ImageView) super.activity.findViewById(R.id.action_record);
		stopButton = (ImageView) super.activity.findViewById(R.id.action_stop);
		timerText = (TextView) super.activity.findViewById(R.id.recordingTimerText);

		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only requests recording; the UI and the recordings change when the
				// "recorderStatus" event comes back.
				dataProcessor.recordingRepository.setRecording(true);
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop acts only while recording, so a tap while idle shows no dialog.
				if (dataProcessor.recordingRepository.state == Recorder.RecorderState.STATE_RECORDING) {
					dataProcessor.recordingRepository.setRecording(false);
					MetadataDialogFragment dialog = new MetadataDialogFragment();
					dialog.show(getFragmentManager(), "DialogSetRecordingMetadata");
				}
			}
		});

		// This runs before the charts exist and relies only on the buttons and timer text looked
		// up above.
		updateRecordingState();

		forceWebView = new WebView(activity);
		forceWebView.setId(View.generateViewId());
		forceWebView.getSettings().setJavaScriptEnabled(true);
		// The force chart takes a quarter of the row and the volume chart the remaining three
		// quarters.
		forceWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0.25f));

		volumeWebView = new WebView(activity);
		volumeWebView.setId(View.generateViewId());
		volumeWebView.getSettings().setJavaScriptEnabled(true);
		volumeWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0.75f));

		LinearLayout relLay = (LinearLayout) super.activity
				.findViewById(R.id.fragment_visuals_linear_layout);
		relLay.setWeightSum(1);

		LinearLayout linLay = new LinearLayout(activity);
		linLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0.2f));
		linLay.setOrientation(LinearLayout.HORIZONTAL);
		linLay.addView(forceWebView);
		linLay.addView(volumeWebView);
		linLay.setWeightSum(1);

		relLay.addView(linLay);
		relLay.setWeightSum(1);

		volumeChart = new WebViewBridge("file:///android_asset/d3Volume.html", volumeWebView, activity, null);
		// register the volume chart only once
		PropertyChangeListener[] propertyChangeListeners = dataProcessor.audioAnalyzer.changeSupport
				.getPropertyChangeListeners();
		boolean alreadyRegistered = false;
		for (PropertyChangeListener listener : propertyChangeListeners) {
			// The new bridge counts as registered if any existing listener is equal to it.
			if (listener.equals(volumeChart)) {
				alreadyRegistered = true;
			}
		}
		if (!alreadyRegistered) {
			dataProcessor.audioAnalyzer.changeSupport.addPropertyChangeListener(volumeChart);
		}

		forceBridge = new ForceView(forceWebView, activity);
		forceBridge.addListener(this, false);

		// Only sensors connected at this moment are wired. Each matching sensor sets the force
		// view's enabled state, so the last one in the loop decides it.
		for (Sensor sensor : dataProcessor.connectedSensors) {
			// only sensors of this type feed the force view
			if (sensor.info.softwareVersion == 301990656) {
				sensor.getOutput().addListener(forceBridge, true);
				SensorUnit lk = (SensorUnit) sensor.getOutput().lookupAttribute("outputUnit");
				if (lk != null) {
					forceBridge.setUnit(lk);
				}
				// When the sensor's output contains a ZeroOffset stage, that stage also listens to
				// the force view.
				ZeroOffset offset = (ZeroOffset) sensor.getOutput().findByType(ZeroOffset.class);
				if (offset != null) {
					forceBridge.addListener(offset, false);
				}

				if (sensor.currentState != Sensor.SensorState.STATE_CONNECTED) {
					forceBridge.setEnabled(false);
				} else {
					forceBridge.setEnabled(true);
				}
			}
		}

		// The dialog is looked up by tag, so one still shown from an earlier instance is reused
		// rather than shown twice.
		connectingDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("DialogProgress");

		// A dialog is shown when some sensor is not connected and none is up; an open one is
		// dismissed when all sensors are connected.
		if (dataProcessor.allSensorsConnected() == false && connectingDialog == null) {
			connectingDialog = new ProgressDialogFragment();
			connectingDialog.message = "Connecting sensor(s)...";
			// The message is always stored on the dialog; the text view is updated only if it
			// already exists.
			if (connectingDialog.progressTextView != null) {
				connectingDialog.progressTextView.setText(connectingDialog.message);
			}
			connectingDialog.show(getFragmentManager(), "DialogProgress");
		} else if (dataProcessor.allSensorsConnected() == true && connectingDialog != null) {
			connectingDialog.dismiss();
			connectingDialog = null;
		}

		super.changeSupport.firePropertyChange("activeFragmentIdentifier", null, fragmentIdentifier);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		switch (event.getPropertyName()) {
		case "recorderStatus":
			updateRecordingState();
			// The event's new value is the recorder state.
			Recorder.RecorderState currentState = (Recorder.RecorderState) event.getNewValue();
			if (currentState == Recorder.RecorderState.STATE_RECORDING) {
				// Starting a recording discards earlier recordings. It creates one Recording per
				// connected sensor, copying its name, address and type, and enables that sensor's
				// accumulator.
				dataProcessor.recordingRepository.clearRecordings();
				for (Sensor sensor : dataProcessor.connectedSensors) {
					Recording recording = new Recording();
					recording.sensorName = sensor.deviceName;
					recording.sensorId = sensor.deviceAddress;
					recording.sensorType = sensor.info.softwareVersion;
					dataProcessor.recordingRepository.addRecording(recording);
					sensor.accumulator.setEnabled(true);
				}
			} else if (currentState == Recorder.RecorderState.STATE_NOTRECORDING) {
				// Stopping disables the accumulators but keeps the recordings, so the metadata
				// title can still be set on them.
				for (Sensor sensor : dataProcessor.connectedSensors) {
					sensor.accumulator.setEnabled(false);
				}
			}
			break;

		case "VisualsViewModel::setRecordingMetadata":
			// The same title is written to every recording in the repository.
			String title = (String) event.getNewValue();
            Iterator<Recording> recordingIterator = dataProcessor.recordingRepository.recordings.iterator();
			while (recordingIterator.hasNext()) {
				Recording recording = recordingIterator.next();
				recording.title = title;
			}
			break;
		case "DataToJsForceBridge::getInfo":
			// Asks the host to switch to the box plot page.
			changeSupport.firePropertyChange("toBeActivatedFragmentIdentifier", null,
					LipPressureBoxPlotFragment.identifier);
			break;
		case "VisualsViewModel::sensorStatusChange":
			// A status from the BLE thread can come while onActivityCreated still builds the
			// page; that then reads the current state itself.
			if (forceBridge == null)
				break;
			// This loop goes over every known sensor, not only the connected ones.
			for (Sensor sensor : dataProcessor.getSensors().values()) {
				if (sensor.info.softwareVersion == 301990656) {
					// The view is disabled only when currentState is not connected while status
					// still reads connected; it is enabled whenever currentState is connected.
					if (sensor.currentState != Sensor.SensorState.STATE_CONNECTED) {
						if (sensor.status == Sensor.SensorState.STATE_CONNECTED) {
							forceBridge.setEnabled(false);
						}
					} else {
						forceBridge.setEnabled(true);
					}
				}
			}

			// Runs only when the result flips from false to true or from true to false; repeated
			// events with the same result leave the recording UI alone.
			if (wasConnected == false && dataProcessor.allSensorsConnected() == true) {
				wasConnected = true;
				updateRecordingState();
			} else if (wasConnected == true && dataProcessor.allSensorsConnected() == false) {
				wasConnected = false;
				updateRecordingState();
			}

			// The connecting dialog is closed as soon as all sensors report connected.
			if (dataProcessor.allSensorsConnected() == true && connectingDialog != null) {
				connectingDialog.dismiss();
				connectingDialog = null;
			}

			if (dataProcessor.allSensorsConnected() == false) {
			}
			break;
		default:
			// Unknown event names are only printed.
			System.out.print("VisualsActivity::propertyChange unknown property " + event.getPropertyName()
					+ ".");
			break;
		}
	}

	public final void updateRecordingState() {
		// These defaults hide the timer text and set full alpha; they apply whenever not all
		// sensors are connected.
		int displayStopIcon = View.INVISIBLE;
		float alpha = 1;
		if (dataProcessor.allSensorsConnected() == true) {
			if (dataProcessor.recordingRepository.state == Recorder.RecorderState.STATE_RECORDING) {
				displayStopIcon = View.VISIBLE;
				// The current blink alpha is kept rather than reset to full.
				alpha = recordButton.getAlpha();
				// Removing before posting keeps a single timer loop running even when this is
				// called many times.
				handler.removeCallbacks(timerRunnable);
				handler.post(timerRunnable);
			} else {
				handler.removeCallbacks(timerRunnable);
			}
		}
		final int visibilityValue = displayStopIcon;
		final float alphaValue = alpha;
		// The view changes are posted to the UI thread because this method is also reached from
		// propertyChange, which can run on the BLE thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				timerText.setVisibility(visibilityValue);
				recordButton.setAlpha(alphaValue);
			}
		});

	}

	@Override
	public void onDestroy() {
        visualsViewModel.removeListener(this);
        super.changeSupport.removePropertyChangeListener(visualsViewModel);
		dataProcessor.recordingRepository.changeSupport.removePropertyChangeListener(this);
		// The force view is disabled and detached from each matching sensor output so sensor data
		// stops reaching this destroyed page.
		forceBridge.setEnabled(false);
		for (Sensor sensor : dataProcessor.connectedSensors) {
			if (sensor.info.softwareVersion == 301990656) {
				sensor.getOutput().removeListener(forceBridge);
			}
		}
		volumeChart.setEnabled(false);
		dataProcessor.audioAnalyzer.changeSupport.removePropertyChangeListener(volumeChart);
		// Stops the timer loop so it no longer posts updates to views of the destroyed page.
		handler.removeCallbacks(timerRunnable);
		connectingDialog = null;
		super.onDestroy();
	}

	@Override
	public FragmentIdentifier getIdentifier() {
		return fragmentIdentifier;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_visuals, container, false);
	}

	public class TimerRunnable implements Runnable {
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			// Elapsed seconds are rounded. For example, 125,400 ms gives 125.4, which rounds to
			// 125: minute 2, second 5, shown as 02':05". Minutes above 99 show three digits.
			Integer diff = Math.round((currentTime - dataProcessor.recordingRepository.startTime) / 1000f);
			Integer minute = diff / 60;
			Integer second = diff % 60;
			String minuteStr = minute.toString();
			String secondStr = second.toString();

			if (minuteStr.length() < 2) {
				minuteStr = "0" + minuteStr;
			}
			if (secondStr.length() < 2) {
				secondStr = "0" + secondStr;
			}

			// Alpha alternates between a and 1 − a on each tick, which makes the record button
			// blink.
			recordButton.setAlpha(1 - recordButton.getAlpha());

			// Only every second tick updates the text, so the time changes once a second.
			if (timerToggle == 1) {
				timerText.setText(minuteStr + "':" + secondStr + "\"");
			}
			timerToggle = (timerToggle + 1) % 2;
			// The runnable posts itself again every 500 ms until removeCallbacks stops it.
			handler.postDelayed(this, 500);
		}
	}
}
