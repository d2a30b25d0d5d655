/*
 * Builds a page of three chart WebViews for the statistics of the recording held in
 * RecordingsViewModel, and shares or saves a screenshot of that page. onActivityCreated chooses a
 * two-row or three-row layout from the screen width and places the average force, peak force and
 * histogram charts. It fills them when statistics exist. captureScreenshot draws the page into the
 * model's bitmap. propertyChange handles the "RecordingsViewModel::setCanvasReady" event: it
 * writes that bitmap to the cache for a share chooser and/or inserts it into the gallery, and
 * clears each request flag once it is handled.
 */
package app.logger;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.common.BridgeCallback;
import app.pipeline.ForceArcView;
import app.pipeline.HistogramView;
import app.pipeline.Statistics;
import app.unit.RefreshListener;
import app.unit.UnitListener;
import app.unit.ValueListener;

import com.valdavio.logger.R;
import com.valdavio.logger.RecordingsViewModel;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsFragment extends BaseFragment implements UnitListener, ValueListener, RefreshListener, BridgeCallback {

	public static FragmentIdentifier fragmentIdentifier = new FragmentIdentifier(
			FragmentIdentifier.FragmentType.StatisticsFragment);

	/**
	 * Activity-scoped model that holds the recording statistics, the screenshot bitmap and canvas,
	 * and the share and gallery request flags.
	 */
	public RecordingsViewModel recordingsViewModel;

	public HistogramView histogramChart;
	public ForceArcView averageForceChart;
	public ForceArcView peakForceChart;

	public HashMap<WebView, Boolean> webViewLoaded = new HashMap<WebView, Boolean>();
	public ArrayList<WebView> webViews;

	public View statisticsView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		recordingsViewModel = ViewModelProviders.of(getActivity()).get(RecordingsViewModel.class);
		recordingsViewModel.addListenerIfAbsent(this);
		addListenerIfAbsent(recordingsViewModel);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width in dp is widthPixels * 160 / densityDpi with integer division. For example, 1080
		// px at 320 dpi gives 540, which is over 480, so the wide layout is chosen.
		boolean layoutSizeForLandForGreaterEqual720dp = (metrics.widthPixels * 160 / metrics.densityDpi) > 480 ? true
				: false;

		int weightPortrait = 3;
		int weightLandscape = 2;

		statisticsView = super.activity.findViewById(R.id.fragment_statistics_linear_layout);
		LinearLayout linearLayoutCharts = (LinearLayout) statisticsView;
		linearLayoutCharts
				.setWeightSum(layoutSizeForLandForGreaterEqual720dp ? weightLandscape : weightPortrait);

		// The row count equals the weight sum: 2 rows when wide, 3 otherwise, and each row has
		// weight 1.
		int numRows = layoutSizeForLandForGreaterEqual720dp ? weightLandscape : weightPortrait;
		ArrayList<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
		// All three WebViews share this one params object: zero width with weight 1 so they split
		// a row evenly, and a fixed height of 750 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 750, 1.0f);


		webViews = new ArrayList<WebView>();
		for (int i = 0; i < 3; i++) {
			webViews.add(new WebView(activity));
			webViews.get(i).setId(View.generateViewId());
			webViews.get(i).getSettings().setJavaScriptEnabled(true);
			webViews.get(i).setLayoutParams(params);
		}

		for (int i = 0; i < numRows; i++) {
			linearLayouts.add(new LinearLayout(activity));
			linearLayouts.get(i).setLayoutParams(
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			linearLayouts.get(i).setOrientation(LinearLayout.HORIZONTAL);
			// In the wide layout the first row holds two charts, so its weight sum is 2.
			if (layoutSizeForLandForGreaterEqual720dp && i == 0) {
				linearLayouts.get(i).setWeightSum(2);
			} else {
				linearLayouts.get(i).setWeightSum(1);
			}
			linearLayoutCharts.addView(linearLayouts.get(i));
		}

		// Wide layout: row 0 holds the average and peak charts, row 1 the histogram. Narrow
		// layout: one chart per row. A third row exists only in the narrow case.
		linearLayouts.get(0).addView(webViews.get(0));
		if (layoutSizeForLandForGreaterEqual720dp) {
			linearLayouts.get(0).addView(webViews.get(1));
			linearLayouts.get(1).addView(webViews.get(2));
		} else {
			linearLayouts.get(1).addView(webViews.get(1));
			linearLayouts.get(2).addView(webViews.get(2));
		}

		averageForceChart = new ForceArcView(webViews.get(0), activity, this);
		peakForceChart = new ForceArcView(webViews.get(1), activity, this);
		histogramChart = new HistogramView(webViews.get(2), activity, this);

		averageForceChart.setCaption("Average force");
		peakForceChart.setCaption("Peak force");
		histogramChart.setCaption("Force histogram");

		Statistics recordingStats = recordingsViewModel.getStatisticsRecording().data;

		if (recordingStats != null) {

			float toDisplayAverage = 0;
			// This guard keeps an empty recording from dividing by zero; the average chart then
			// shows 0.
			if (recordingStats.count > 0) {
				toDisplayAverage = recordingStats.sum / recordingStats.count;
			}

			averageForceChart.setData(toDisplayAverage);
			averageForceChart.finalizeDrawing();
			peakForceChart.setData(recordingStats.max);
			peakForceChart.finalizeDrawing();
			histogramChart.setData(recordingStats.binCounts);
			histogramChart.finalizeDrawing();

		}

		super.changeSupport.firePropertyChange("activeFragmentIdentifier", null, fragmentIdentifier);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		switch (event.getPropertyName()) {
		case "RecordingsViewModel::setCanvasReady":
			// One event can serve two separate requests: a share when the canvas is ready and a
			// gallery save when the visible flag is set. Both may run.
			if (recordingsViewModel.isCanvasReady()) {
				try {
					File imagesFolder = new File(activity.getCacheDir(), "images");
					imagesFolder.mkdirs();
					// The same file name is written every time, so the cache holds only the latest
					// screenshot.
					FileOutputStream stream = new FileOutputStream(imagesFolder + "/image.png");
					recordingsViewModel.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					// Nothing is shared when the image could not be written.
					recordingsViewModel.setCanvasReady(false);
					// This break leaves the whole switch, so a failed write also skips the gallery
					// save below.
					break;
				}
				File imagePath = new File(activity.getCacheDir(), "images");
				File newFile = new File(imagePath, "image.png");
				// The file is exposed as a FileProvider content URI; the read-grant flag added
				// below lets the receiving app open it.
				Uri contentUri = FileProvider.getUriForFile(activity, "com.valdavio.logger.fileprovider", newFile);

				String recordingTitle = recordingsViewModel.getStatisticsRecording().title;

				String description = "Statistics collected with QuantiForce by Acme Labs"
						+ (char) 174;

				// The recording title is appended only when it is non-null and non-empty.
				if (recordingTitle != null && recordingTitle.length() != 0) {
					description += " for recording titled: " + recordingTitle;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, description);
				shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "QuantiForce Playing Statistics");
				shareIntent.setType("image/png");
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivity(Intent.createChooser(shareIntent, "Share"));
				// The flag is reset so that a later canvas event does not share the image again.
				recordingsViewModel.setCanvasReady(false);
			}
			if (recordingsViewModel.isVisible()) {
				MediaStore.Images.Media.insertImage(activity.getContentResolver(),
						recordingsViewModel.getBitmap(), "Statistics", null);
				Toast.makeText(activity, "Saved to gallery.", Toast.LENGTH_SHORT).show();
				// The flag is reset so that the next canvas event does not save to the gallery a
				// second time.
				recordingsViewModel.setVisible(false);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		recordingsViewModel.removeListener(this);
		super.changeSupport.removePropertyChangeListener(recordingsViewModel);
		super.onDestroy();
	}

	@Override
	public FragmentIdentifier getIdentifier() {
		return fragmentIdentifier;
	}

	public final void captureScreenshot() {
		// The bitmap takes the view's current size, and Bitmap.createBitmap throws when either
		// side is zero, so this must run after the page has been laid out.
		Bitmap bitmap = Bitmap.createBitmap(statisticsView.getWidth(), statisticsView.getHeight(),
				Bitmap.Config.ARGB_8888);
		recordingsViewModel.setBitmap(bitmap);
		Drawable bgDrawable = statisticsView.getBackground();

		// The background is painted first so transparent parts of the page are not left empty in
		// the PNG; the canvas is filled white when the view has no background.
		if (bgDrawable != null)
			bgDrawable.draw(recordingsViewModel.getCanvas());
		else
			recordingsViewModel.getCanvas().drawColor(Color.WHITE);
		// The view is drawn onto the canvas on the UI thread, and the model is told the canvas is
		// ready only after that draw.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statisticsView.draw(recordingsViewModel.getCanvas());
				recordingsViewModel.notifyCanvasReady();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_statistics, container, false);
	}
}
