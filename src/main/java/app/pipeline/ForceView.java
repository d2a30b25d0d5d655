/*
 * Shows a force reading on the force page as a smoothed value and as an arc filled relative to a
 * full scale that depends on the unit. run averages the newest readings and pushes the result
 * straight to the page. setUnit and the caption go through the command queue of WebViewBridge.
 * Clicks reported by the page become zero and info events on changeSupport, for listeners such as
 * ZeroOffset.
 */
package app.pipeline;

import android.app.Activity;
import android.webkit.WebView;

import memcache.types.SensorUnit;

import java.util.ArrayList;

public class ForceView extends WebViewBridge
{
	public Float average;
	public Float fullScale;

	/**
	 * The full scale sets the arc range; in g, a reading of 3000 fills half the arc.
	 */
	public void setUnit(SensorUnit unit)
	{
		// Only the force units (kg, g, N and lb) are accepted; others return leaving unit and page
		// unchanged.
		switch(unit)
		{
			case kg:
				fullScale = 6f;
				break;
			case g:
				fullScale = 6000f;
				break;
			case N:
				fullScale = 60f;
				break;
			case lb:
				fullScale = 12f;
				break;
			default:
				return;
		}

		this.unit = unit;

		String unitString;
		// Maps the unit to the label shown on the page; none gives an empty label.
		switch(unit)
		{
			case m_s2:
				unitString = "m/(s^2)";
				break;
			case rad_s:
				unitString = "rad/s";
				break;
			case deg_s:
				unitString = "°/s";
				break;
			case u_tesla:
				unitString = "uT";
				break;
			case deg:
				unitString = "°";
				break;
			case kg:
				unitString = "kg";
				break;
			case g:
				unitString = "g";
				break;
			case N:
				unitString = "N";
				break;
			case lb:
				unitString = "lb";
				break;
			case dBA:
				unitString = "dBA";
				break;
			case s:
				unitString = "s";
				break;
			case ms:
				unitString = "ms";
				break;
			default:
				unitString = "";
				break;
		}
		// Sent through enqueueCommand, so before the page loads these are queued and replayed in
		// order.
		this.enqueueCommand(new JsCall("setUnit", unitString));

		String caption = this.caption;
		this.enqueueCommand(new JsCall("setCaption", caption));
	}

	public String caption;
	/**
	 * Holds the recent readings; it grows to four inside run and is cut back to three at its end.
	 */
	public ArrayList<Float> history;
	public SensorUnit unit;

	public ForceView(WebView wv, Activity activity)
	{
		super("file:///android_asset/d3Force.html", wv, activity, null);
		history = new ArrayList<>();
		average = 0.0f;
		fullScale = 6.0f;
		unit = SensorUnit.kg;
		caption = "Force";
	}

	@Override
	public void dispatchJsCall(String callName, String value)
	{
		switch(callName)
		{
			case "onClickSetToZero":
				// The value carries nothing; with a null old value PropertyChangeSupport always
				// fires.
				this.changeSupport.firePropertyChange("DataToJsForceBridge::setZero", null, true);
				break;
			case "onClickInfo":
				this.changeSupport.firePropertyChange("DataToJsForceBridge::getInfo", null, true);
				break;
			default:
				super.dispatchJsCall(callName, value);
				break;
		}
	}

	@Override
	public void run()
	{
		// moving average over the last readings
		this.history.add(this.getFloatValue());
		this.average = 0.0f;
		for(int i = 0; i < this.history.size(); i++)
			this.average += history.get(i);
		this.average /= history.size();
		if(history.size() == 4)
			this.history.remove(0);

		// Bypasses the command queue, so calls made before the page has loaded are not replayed;
		// run never sets complete, so setInput forwards nothing.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				webView.loadUrl("javascript:setData(" + average.toString() + ")");
				webView.loadUrl("javascript:setDataForArc(" + Float.valueOf(average / fullScale).toString() + ")");
			}
		});
	}
}
