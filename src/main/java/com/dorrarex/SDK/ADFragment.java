/*
 * Shows the end card as a full-size WebView that loads a local HTML file from the path given to
 * newInstance, with a "Close" label pinned to the top end corner. Both the page's link navigations
 * and the label's tap go through handle, which turns dorrarex-scheme links into calls on the
 * AdEventListener set with setAdEventListener; other links load in the WebView as usual. The
 * hosting activity must implement ADInfoProvider, which is checked when the fragment attaches. The
 * path and share flag travel in the argument bundle and are read back in onCreateView, so they are
 * still there when the fragment is recreated.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The end card: the ad's local HTML page with a close control. The page signals with links
 * "dorrarex://close", "dorrarex://action" (the call to action; the ad then closes), "dorrarex://click"
 * and "dorrarex://tap" (counted as action), and "dorrarex://share?url=..&title=..&desc=..&thumbImage=.."
 * (only when sharing is supported).
 */
public class ADFragment extends Fragment {
    /**
     * Null until setAdEventListener is called; while it is null, signal links are still swallowed
     * but nothing is notified.
     */
    private AdEventListener listener;
    private String endCardPath;
    private boolean supportIecShare;

    /**
     * The arguments use the keys "endcard" and "supportIecShare", which onCreateView reads back
     * under the same names.
     */
    public static ADFragment newInstance(String endCardPath, int iecOrientation, int actionType, String actionUrl, boolean supportIecShare) {
        ADFragment fragment = new ADFragment();
        Bundle args = new Bundle();
        args.putString("endcard", endCardPath);
        args.putBoolean("supportIecShare", supportIecShare);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so a host that cannot supply the action type and URL is caught
        // before any view is built.
        if (!(activity instanceof ADInfoProvider)) {
            throw new IllegalStateException(activity + " must implement ADInfoProvider");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        endCardPath = getArguments().getString("endcard");
        supportIecShare = getArguments().getBoolean("supportIecShare");
        FrameLayout root = new FrameLayout(getActivity());
        WebView web = new WebView(getActivity());
        // JavaScript is enabled so that the end card page's scripts run.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When handle returns true, the WebView does not load the dorrarex link; when it
                // returns false, any other URL loads in place.
                return handle(url);
            }
        });
        web.loadUrl("file://" + endCardPath);
        TextView close = new TextView(getActivity());
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x99000000);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label reuses the close signal, so a tap takes the same route as a close link
                // from the page.
                handle("dorrarex://close");
            }
        });
        root.addView(web, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the WebView, so the FrameLayout draws it on top.
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    /**
     * True when the link was one of the end card's signals.
     */
    boolean handle(String url) {
        Uri uri = Uri.parse(url);
        if (!"dorrarex".equals(uri.getScheme())) {
            return false;
        }
        // Any dorrarex link counts as handled even with no listener, so it never reaches the
        // WebView as a navigation.
        if (listener == null) {
            return true;
        }
        // String.valueOf turns a missing host into the text "null", which falls to default instead
        // of throwing in the switch.
        switch (String.valueOf(uri.getHost())) {
            case "close":
                listener.onClose();
                break;
            case "action":
                listener.onAction();
                break;
            case "click":
                listener.onClick();
                break;
            case "tap":
                listener.onTap();
                break;
            case "share":
                // The query is passed still URL-encoded, e.g. "url=a%20b&title=t", which
                // AdUtils.parseToMap splits and decodes. Without share support or a query, the
                // link is swallowed with no call.
                if (supportIecShare && uri.getEncodedQuery() != null) {
                    listener.onShare(uri.getEncodedQuery());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The host gives the ad's live action type and URL.
     */
    public interface ADInfoProvider {
        int getActionType();

        String getActionUrl();
    }
}
