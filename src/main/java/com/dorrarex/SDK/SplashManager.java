/*
 * init builds the splash overlay, show makes it visible, and close removes it. The skip control,
 * the click handler, a 3-second main-thread timer and setActive(false) all reach close. init must
 * load the image first, because show uses the view that init makes. Each event goes to the SDK's
 * SplashCallback and then to the game's listener, with one shared extras map that carries the ad
 * id.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the cached splash image over the given container (or the activity's content) with a skip
 * control; it closes itself after a few seconds. Tells the SDK through the SplashCallback and the
 * game through its SplashADEventListener.
 */
class SplashManager {
    private static final long SHOW_MILLIS = 3000;

    /**
     * On the main looper, so the timer's close runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout view;
    private SplashADEventListener listener;
    private SplashCallback callback;
    private Bitmap image;
    private String requestId;
    private long requestTime;
    private String clickId;
    private long clickTime;
    /**
     * The same map is passed to every callback; show adds "ADID" to it.
     */
    private Map<String, Object> extras = new HashMap<>();

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            // onFinish comes before close, so the SDK hears of the timeout before onClose.
            callback.onFinish(extras);
            close();
        }
    };

    void init(Activity activity, ViewGroup container, Integer clickExtra, SplashADEventListener listener) {
        this.listener = listener;
        SplashADItem item = AdPreloadManager.getInstance().getSplashItem();
        image = item != null ? BitmapFactory.decodeFile(item.getImageFile().getAbsolutePath()) : null;
        // With no cached item, or a file that does not decode, nothing is built: view stays null
        // and isLoaded is false.
        if (image == null) {
            return;
        }
        ViewGroup parent = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
        view = new FrameLayout(activity);
        ImageView picture = new ImageView(activity);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picture.setImageBitmap(image);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded on every click, including one the SDK declines.
                clickId = AdUtils.formatDate(new Date());
                clickTime = System.currentTimeMillis();
                // Before show the callback is null and a click does nothing more; the game gets
                // the action and the splash closes only when the SDK's onClick returns true.
                if (callback != null && callback.onClick(extras)) {
                    SplashManager.this.listener.dorrarexSplashADAction(extras);
                    close();
                }
            }
        });
        TextView skip = new TextView(activity);
        skip.setText("Skip");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x99000000);
        skip.setPadding(24, 12, 24, 12);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSkip(extras);
                SplashManager.this.listener.dorrarexSplashADSkip(extras);
                close();
            }
        });
        view.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Attached hidden, so it is already in the layout when show makes it visible.
        view.setVisibility(View.INVISIBLE);
        if (parent != null) {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    boolean isLoaded() {
        return image != null;
    }

    boolean isAttached() {
        return view != null && view.getParent() != null;
    }

    void show(SplashADItem item, SplashCallback callback) {
        this.callback = callback;
        // Both ids come from the current time; getEventId returns this same value.
        requestId = AdUtils.formatDate(new Date());
        requestTime = System.currentTimeMillis();
        extras.put("ADID", item.getAdId());
        view.setVisibility(View.VISIBLE);
        callback.onShow(extras);
        listener.dorrarexSplashADDidShow(extras);
        // Shown at t=0, finish runs at 3000 ms unless skip, click or setActive(false) closes the
        // splash first.
        handler.postDelayed(finish, SHOW_MILLIS);
    }

    private void close() {
        handler.removeCallbacks(finish);
        // After removal the view has no parent, so a second close only cancels the timer and sends
        // no second close event.
        if (isAttached()) {
            ((ViewGroup) view.getParent()).removeView(view);
            callback.onClose(extras);
            listener.dorrarexSplashADClosed(extras);
        }
    }

    String getRequestId() {
        return requestId;
    }

    long getRequestTime() {
        return requestTime;
    }

    String getClickId() {
        return clickId;
    }

    long getClickTime() {
        return clickTime;
    }

    String getEventId() {
        return requestId;
    }

    /**
     * In the background the splash stays up and its timer stops; back in front it runs again.
     */
    void setForeground(boolean foreground) {
        handler.removeCallbacks(finish);
        if (foreground && isAttached() && callback != null) {
            // Posts the full 3000 ms again, so a splash sent to the background 2 s in stays 3 more
            // seconds after it returns.
            handler.postDelayed(finish, SHOW_MILLIS);
        }
    }

    void setActive(boolean active) {
        // Passing true changes nothing.
        if (!active) {
            close();
        }
    }
}
