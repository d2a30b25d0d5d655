/*
 * Sends histogram values and a caption to the histogram page through the command queue. setData
 * joins the list into one string argument with a semicolon after each value: [1.0, 2.5] becomes
 * "1.0;2.5;", and an empty list becomes an empty string.
 */
package app.pipeline;

import android.app.Activity;
import android.webkit.WebView;

import app.common.BridgeCallback;

import java.util.ArrayList;

public class HistogramView extends WebViewBridge
{
	public HistogramView(WebView wv, Activity activity, BridgeCallback callback)
	{
		super("file:///android_asset/d3Histogram.html", wv, activity, callback);
	}

	public void setData(ArrayList<Float> data)
	{
		String dataToInject = "";
		for(Float value : data)
			dataToInject += value.toString() + ";";

		this.enqueueCommand(new JsCall("setData", dataToInject));
	}

	public void setCaption(String data)
	{
		this.enqueueCommand(new JsCall("setCaption", data));
	}
}
