/*
 * Screen that shows the lip-pressure box plot as a bundled HTML page in a WebView. The view is
 * built once and cached in rootView. The WebView client serves png requests to a fixed asset host
 * from the app's assets, and each resume announces this screen through an
 * "activeFragmentIdentifier" event.
 */
package app.logger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdavio.logger.R;

import java.io.IOException;

public class LipPressureBoxPlotFragment extends BaseFragment {
    /**
     * Static, so every instance reports the same identifier.
     */
    public static FragmentIdentifier identifier = new FragmentIdentifier(FragmentIdentifier.FragmentType.LipPressureBoxPlotFragment);
    public View rootView = null;
    public WebView webView;

    public FragmentIdentifier getIdentifier() {
        return identifier;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later view creations, for example when returning from the back stack, the cached view
        // with its already loaded page is returned instead of a new one.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_lip_pressure_boxplot, null);
            this.webView = (WebView) this.rootView.findViewById(R.id.lipPressureWebView);
            this.webView.setWebViewClient(new WebViewClient() {
                // serves the plot's png images from the app assets
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    if (request.getUrl().toString().contains("http://assets.example/") && request.getUrl().getLastPathSegment().contains(".png")) {
                        try {
                            return new WebResourceResponse("image/png", "UTF-8", LipPressureBoxPlotFragment.this.getActivity().getAssets().open(request.getUrl().getLastPathSegment()));
                        } catch (IOException e) {
                            // A missing asset falls through to the default handling below instead
                            // of failing the request here.
                            e.printStackTrace();
                        }
                    }
                    return super.shouldInterceptRequest(view, request);
                }
            });
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setSupportZoom(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
            // Loaded only on the first view creation, together with the client set above.
            this.webView.loadUrl("file:///android_asset/lipPressureBoxPlot.html");
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fired on every resume, including returns from the back stack, so listeners can track
        // which screen is visible.
        this.changeSupport.firePropertyChange("activeFragmentIdentifier", null, identifier);
    }
}
