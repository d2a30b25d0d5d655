package app.pipeline;

import android.app.Activity;
import android.webkit.WebView;

import memcache.types.SensorUnit;

import java.util.ArrayList;

/**
 * Force gauge page showing a moving average and an arc scaled to fullScale.
 */
public class ForceView extends WebViewBridge
{
	public Float average;
	public Float fullScale;

	public void setUnit(SensorUnit unit)
	{
		// Only the force units (ordinals 6 to 9) are accepted; others return leaving unit and page
		// unchanged.
		switch(unit.ordinal())
		{
			case 6:  // kg
				// Full scale per unit, e.g. 6 kg equals 6000 g.
				fullScale = 6f;
				break;
			case 7:  // g
				fullScale = 6000f;
				break;
			case 8:  // N
				fullScale = 60f;
				break;
			case 9:  // lb
				fullScale = 12f;
				break;
			default:
				return;
		}

		this.unit = unit;

		String unitString;
		// Maps unit ordinal to the label shown on the page; unknown ordinals give an empty label.
		switch(unit.ordinal())
		{
			case 1:
				unitString = "m/(s^2)";
				break;
			case 2:
				unitString = "rad/s";
				break;
			case 3:
				unitString = "°/s";
				break;
			case 4:
				unitString = "uT";
				break;
			case 5:
				unitString = "°";
				break;
			case 6:
				unitString = "kg";
				break;
			case 7:
				unitString = "g";
				break;
			case 8:
				unitString = "N";
				break;
			case 9:
				unitString = "lb";
				break;
			case 10:
				unitString = "dBA";
				break;
			case 11:
				unitString = "s";
				break;
			case 12:
				unitString = "ms";
				break;
			default:
				unitString = "";
				break;
		}
		this.enqueueCommand(new JsCall("setUnit", unitString));

		// Caption is resent so the page shows it with the new unit.
		String caption = this.caption;
		this.enqueueCommand(new JsCall("setCaption", caption));
	}

	public String caption;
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
				// Listeners such as ZeroOffset react by zeroing the current reading.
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
		// Averages up to four values, since removal happens after averaging.
		this.average /= history.size();
		if(history.size() == 4)
			this.history.remove(0);

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				webView.loadUrl("javascript:setData(" + average.toString() + ")");
				// The arc value is the average as a fraction of fullScale, e.g. 3 kg over 6 gives
				// 0.5.
				webView.loadUrl("javascript:setDataForArc(" + Float.valueOf(average / fullScale).toString() + ")");
			}
		});
	}
}
