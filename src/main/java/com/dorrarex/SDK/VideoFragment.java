/*
 * Places a video fragment inside the screen by replacing its root view's layout params once the
 * parent has set the view up. newInstance stores the url, close delay, mute flag, margins, aspect
 * ratio and scale in the arguments bundle, and onViewCreated reads them back and sizes the view
 * from the screen metrics.
 */
package com.dorrarex.SDK;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The video player placed inside the screen: width = screen width x scale, height from the aspect
 * ratio, top and left margins as fractions of the screen (-1 centres it).
 */
public class VideoFragment extends FullScreenVideoFragment {

    public static VideoFragment newInstance(String url, String mode, int closeShowTime, float topMarginPercent, float leftMarginPercent,
                                            float aspectRatio, float scale, int ifMute) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("param1", url);
        args.putInt("showclose", closeShowTime);
        args.putInt("ifMute", ifMute);
        args.putFloat("top", topMarginPercent);
        args.putFloat("left", leftMarginPercent);
        args.putFloat("aspect", aspectRatio);
        args.putFloat("scale", scale);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        DisplayMetrics screen = getResources().getDisplayMetrics();
        // A scale of zero or below, including one that was never set, counts as 1, which is the
        // full screen width.
        float scale = args.getFloat("scale") > 0 ? args.getFloat("scale") : 1;
        int width = Math.round(screen.widthPixels * scale);
        // Height is width divided by aspect: on a 1080-pixel-wide screen with scale 0.5 and aspect
        // 1.5, width is 540 and height 360.
        int height = Math.round(width / args.getFloat("aspect"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        float top = args.getFloat("top");
        float left = args.getFloat("left");
        // A negative value in either margin centres the view and both margins are ignored;
        // otherwise each is that fraction of the screen, so top 0.1 on a 1920-pixel-high screen
        // gives 192.
        if (top < 0 || left < 0) {
            params.gravity = Gravity.CENTER;
        } else {
            params.topMargin = Math.round(screen.heightPixels * top);
            params.leftMargin = Math.round(screen.widthPixels * left);
        }
        view.setLayoutParams(params);
    }

    /**
     * Implemented by the activity that hosts this fragment.
     */
    public interface VideoInfoProvider extends FullScreenVideoFragment.FragmentListener {
    }
}
