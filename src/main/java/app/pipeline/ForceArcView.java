/*
 * Drives the force arc page. setData sends the value and its fraction of arcMax, and setCaption
 * sends a label. Both go through the command queue, so calls made before the page loads are
 * replayed.
 */
package app.pipeline;

import android.app.Activity;
import android.webkit.WebView;

import app.common.BridgeCallback;

public class ForceArcView extends WebViewBridge
{
	public Float arcMax;

	public ForceArcView(WebView wv, Activity activity, BridgeCallback callback)
	{
		super("file:///android_asset/d3Force.html", wv, activity, callback);
		arcMax = 6.0f;
	}

	public void setData(Float data)
	{
		this.enqueueCommand(new JsCall("setData", data.toString()));
		// With arcMax 6, a reading of 3.0 sends 0.5 to setDataForArc.
		this.enqueueCommand(new JsCall("setDataForArc", Float.valueOf(data / arcMax).toString()));
	}

	public void setCaption(String data)
	{
		this.enqueueCommand(new JsCall("setCaption", data));
	}
}
