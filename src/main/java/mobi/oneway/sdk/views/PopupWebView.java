/*
 * Builds a dialog whose vertical layout holds a WebView on the URL and, when asked for, a "Google
 * Play" button above it that sends the caller's intent to the market details page.
 */
package mobi.oneway.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog with a WebView on the URL and, when asked for, a button to the app store's page of the
 * app store package.
 */
public class PopupWebView extends Dialog {

    public PopupWebView(final Activity act, String url, boolean showGooglePlay, final String appStorePackage,
            final Intent intent) {
        super(act);
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(act);
        // With a WebViewClient set, links the page follows load inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        if (showGooglePlay && appStorePackage != null && appStorePackage.length() > 0) {
            Button button = new Button(act);
            button.setText("Google Play");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's intent is changed in place on each click, overwriting its own
                    // action and data.
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appStorePackage));
                    act.startActivity(intent);
                }
            });
            layout.addView(button);
        }
        // Height 0 with weight 1 lets the WebView take the space the button leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
