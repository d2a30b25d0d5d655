/*
 * Couples a pipeline stage to a page in an Android WebView. Java calls page functions by loading
 * javascript: URLs, and the page calls back through jsToJavaCall, exposed under the name
 * DataToJsBridge. Commands sent with enqueueCommand before the page has loaded are held in
 * pendingCommands and replayed once loading finishes; later ones run straight away on the UI
 * thread. run pushes the current input as setData without the queue and never sets complete, so
 * nothing is forwarded past this stage. Page callbacks arrive in dispatchJsCall, which subclasses
 * extend.
 */
package app.pipeline;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.logger.StatisticsFragment;
import app.common.BridgeCallback;

import java.io.IOException;
import java.util.ArrayList;

public class WebViewBridge extends DataProcessor implements Transform<Float, Object>
{
	public WebView webView;
	public Activity activity;
	/**
	 * Written by the page-finished callback and read by enqueueCommand to choose between queueing
	 * and direct dispatch.
	 */
	public boolean pageLoaded = false;
	public ArrayList<JsCall> pendingCommands = new ArrayList<>();
	public BridgeCallback callback;

	public WebViewBridge(String url, WebView webView, Activity activity, BridgeCallback callback)
	{
		this.webView = webView;
		this.activity = activity;
		this.pageLoaded = false;
		this.callback = callback;

		this.webView.addJavascriptInterface(this, "DataToJsBridge");
		this.webView.setWebViewClient(new BridgeWebViewClient(this, activity, webView));
		this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

		final WebView finalWebView1 = webView;

		// WebView calls belong on the UI thread, so the load is posted there.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				finalWebView1.loadUrl(url);
			}
		});
	}

	public final String buildScript(String scriptName, String scriptParams)
	{
		// The value is wrapped in single quotes as a string argument: ("setCaption", "Force")
		// gives javascript:setCaption('Force');, and a null value becomes the text null.
		return "javascript:" + scriptName + "('" + scriptParams + "');";
	}

	public void enqueueCommand(JsCall command)
	{
		// With a null activity after load, the command is dropped.
		if(!this.pageLoaded)
			this.pendingCommands.add(command);
		else
		{
			if(this.activity != null)
			{
				this.activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						webView.loadUrl(buildScript(command.name, command.value));
					}
				});
			}
		}
	}

	@Override
	public void run()
	{
		if(this.activity != null)
		{
			this.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Unlike buildScript, this inserts the value unquoted, as a number; the input
					// is read when the runnable executes, not when it is posted.
					webView.loadUrl("javascript:setData(" + getFloatValue().toString() + ")");
				}
			});
		}
	}

	public Float getFloatValue()
	{
		return (Float) this.getInput();
	}

	public void finalizeDrawing()
	{
		this.enqueueCommand(new JsCall("doFinalizeDrawing", null));
	}

	public void dispatchJsCall(String callName, String value)
	{
		switch(callName)
		{
			case "finalizedDrawing":
			{
				// Requires callback to be a StatisticsFragment, or the cast throws; it marks this
				// WebView as done in the webViewLoaded map.
				if(this.callback != null)
					((StatisticsFragment) this.callback).webViewLoaded.put(webView, true);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Called by page script through the DataToJsBridge name; WebView invokes such methods on a
	 * background thread, not the UI thread.
	 */
	@JavascriptInterface
	public void jsToJavaCall(String callName, String value)
	{
		this.dispatchJsCall(callName, value);
	}

	/**
	 * One queued page call: a function name and its single string argument.
	 */
	public class JsCall
	{
		public String name;
		public String value;

		public JsCall(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
	}

	private class BridgeWebViewClient extends WebViewClient
	{
		private final WebViewBridge bridge;
		private final Activity activity;
		private final WebView webView;

		public BridgeWebViewClient(WebViewBridge bridge, Activity activity, WebView webView)
		{
			this.bridge = bridge;
			this.activity = activity;
			this.webView = webView;
		}

		// serves .svg files requested from the asset host out of the app's assets
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
		{
			// Only the last path segment names the asset, so files are looked up at the asset
			// root; an IOException falls through to default loading.
			if(request.getUrl().toString().contains("http://localfiles.example/") && request.getUrl().getLastPathSegment().contains(".svg"))
			{
				try
				{
					return new WebResourceResponse("image/svg+xml", "UTF-8", activity.getAssets().open(request.getUrl().getLastPathSegment()));
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			System.out.println("DataToJsBridge::DataToJsBridge finished loading page for object " + webView.toString());
			super.onPageFinished(view, url);
			// Set before the flush, so commands enqueued from now on go straight to the page.
			this.bridge.pageLoaded = true;
			if(activity != null)
			{
				// Activity.runOnUiThread runs the runnable at once when already on the UI thread,
				// where WebView delivers this callback, so the queue is replayed before the clear
				// below.
				activity.runOnUiThread(new FlushCommandsRunnable(this));
				this.bridge.pendingCommands.clear();
			}
		}

		/**
		 * Replays the queued commands in the order they were enqueued.
		 */
		private class FlushCommandsRunnable implements Runnable
		{
			private final BridgeWebViewClient client;

			public FlushCommandsRunnable(BridgeWebViewClient client)
			{
				this.client = client;
			}

			@Override
			public void run()
			{
				for(JsCall command : client.bridge.pendingCommands)
					client.webView.loadUrl(client.bridge.buildScript(command.name, command.value));
			}
		}
	}
}
