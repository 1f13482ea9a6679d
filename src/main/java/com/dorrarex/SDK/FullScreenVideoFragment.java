/*
 * Plays one video full screen in a VideoView built in code, with a mute toggle, a close button
 * that appears near the end, and a thin progress bar. Playback is reported to a PlayerListener set
 * by the host. onCreate reads the newInstance arguments, and onViewCreated builds the views and
 * starts loading. onPrepared applies the mute state, fires onPlayerStart and starts a 300 ms
 * progress loop on the fragment's Handler. The loop shows the close button and fires
 * onPlayerNearlyFinished once. releasePlayer stops the loop, the view and the player; the host
 * must implement FragmentListener or onAttach throws.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全屏视频播放
 */
public class FullScreenVideoFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Argument key for the number of seconds before the end at which the close button appears.
     */
    private static final String showCloseKey = "showclose";

    private FragmentListener listener;

    private String videoUrl;
    /**
     * Stays 0 when the argument is missing, and 0 starts the video muted.
     */
    private int muteMode;
    private Runnable progressUpdater;
    private ProgressBar progressBar;
    private ImageButton soundButton;
    private ImageButton closeButton;
    private VideoView videoView;
    private PlayerListener playerListener;
    private MediaPlayer mediaPlayer;
    private int closeShowTime;
    /**
     * Whole seconds, truncated, updated by the progress loop and sent with skip and mute events.
     */
    private int playedSeconds;
    private int durationSeconds;
    /**
     * Set by releasePlayer and by the delayed stop after a skip. Once set, the close button no
     * longer reports skips.
     */
    private boolean finished = false;
    private boolean muted;
    /**
     * Set to null by releasePlayer, which also removes every pending callback, including the
     * progress loop.
     */
    private Handler handler = new Handler();
    /**
     * Playback position in milliseconds, saved in onPause.
     */
    private int savedPosition;
    /**
     * Shrinks every dp size. For example, the buttons are 85/3 dp × 0.8 ≈ 22.7 dp, and the margins
     * are 50/3 dp × 0.8 ≈ 13.3 dp.
     */
    private float scale = 0.8f;

    private static float buttonAlpha = 0.8f;
    private static float marginDp = 50.0f / 3.0f;
    private static float buttonSizeDp = 85.0f / 3.0f;
    private ViewGroup container;

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoUrl = getArguments().getString("param1");
            // getInt returns 0 when the key is absent. The close button then appears only when no
            // whole seconds remain.
            closeShowTime = getArguments().getInt(showCloseKey);
            if (getArguments().containsKey("ifMute")) {
                muteMode = getArguments().getInt("ifMute", 0);
            }

            if (muteMode == 0) {
                muted = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning true consumes every touch, so taps do not pass through to the end card stacked
        // below this fragment.
        View view = new RelativeLayout(getActivity());
        this.container = (ViewGroup) view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // The listener is notified before the player is released.
        if (this.playerListener != null) {
            playerListener.onPlayerFinished();
        }
        releasePlayer();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Releases before notifying. Returning true marks the error as handled, so MediaPlayer
        // does not also call onCompletion.
        releasePlayer();
        if (playerListener != null) {
            playerListener.onPlayerError(new Error("MediaPlayer Error i = [" + i + "], i1 = [" + i1 + "]"));
        }
        return true;
    }

    private void releasePlayer() {
        // Safe to call repeatedly, because each resource is set to null after it is released.
        finished = true;
        if (this.handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (this.videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    private Bitmap loadIcon(String name) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        String postfix = "";
        // Picks the icon variant by screen density: medium uses _28, xhigh uses _56, and every
        // other density uses _85. For example, cl_close_video on an xhigh screen loads
        // cl_close_video_56px.png.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                postfix = "_28";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                postfix = "_56";
                break;
            default:
                postfix = "_85";
                break;
        }
        return AdUtils.loadBitmap(getActivity(), name + postfix + "px.png");
    }

    public void unmute() {
        try {
            // Has no effect unless the player is prepared and currently playing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.setVolume(1.0f, 1.0f);
                soundButton.setImageBitmap(loadIcon("cl_sound_on"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * The keys here must match those read in onCreate: "param1" holds the URL and showCloseKey
     * holds the close delay.
     */
    public static FullScreenVideoFragment newInstance(String url, int closeShowTime, int ifMute, boolean isRotationEnabled, int appOrientation, boolean isEnableAutoRotateADDirection) {
        FullScreenVideoFragment fragment = new FullScreenVideoFragment();
        Bundle args = new Bundle();
        args.putString("param1", url);
        args.putInt(showCloseKey, closeShowTime);
        args.putInt("ifMute", ifMute);
        args.putBoolean("enableRoration", isRotationEnabled);
        args.putInt("appOrientation", appOrientation);
        args.putBoolean("isEnableAutoRotateADDirection",isEnableAutoRotateADDirection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Places the close button top right, the sound button bottom right and the progress bar full
     * width along the bottom. The casts require the views to have been added to the RelativeLayout
     * container in onViewCreated first.
     */
    public void layoutButtons(boolean isPortrait) {
        int margin = AdUtils.dpToPx(getActivity(), marginDp * scale);
        int buttonSize = AdUtils.dpToPx(getActivity(), buttonSizeDp * scale);


        RelativeLayout.LayoutParams closeButtonLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeButtonLayoutParams.height = buttonSize;
        closeButtonLayoutParams.width = buttonSize;
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonLayoutParams.setMargins(0, margin, margin, 0);

        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) soundButton.getLayoutParams();
        buttonParams.height = buttonSize;
        buttonParams.width = buttonSize;
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.setMargins(0, 0, margin, margin);

        RelativeLayout.LayoutParams progressBarParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        progressBarParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        progressBarParams.height = AdUtils.dpToPx(getActivity(), 1.0f * scale);
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


    }

    /**
     * Same wrapping id scheme as the activity's, but with its own counter. It gives the two
     * buttons ids at runtime.
     */
    public static int nextId() {
        for(;;){
            int result = idCounter.get();
            int newValue = result + 1;
            if(newValue > 0x00ffffff) newValue = 1;
            if (idCounter.compareAndSet(result, newValue)){
                return result;
            }
        }
    }

    public void mute() {
        try {
            // Has no effect unless the player is prepared and currently playing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.setVolume(0.0f, 0.0f);
                soundButton.setImageBitmap(loadIcon("cl_sound_off"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initProgressUpdater() {
        progressUpdater = new Runnable() {
            int currentPosition;
            int duration;
            boolean completionSent;

            @Override
            public void run() {
                try {
                    currentPosition = videoView.getCurrentPosition();
                    duration = videoView.getDuration();
                    // Positions are in milliseconds and are truncated to whole seconds.
                    playedSeconds = currentPosition / 1000;
                    durationSeconds = duration/1000;
                    // Example: a 30 s video with closeShowTime 5 shows the close button once 25 s
                    // have played.
                    if (durationSeconds - playedSeconds <= closeShowTime && closeButton.getVisibility() != View.VISIBLE) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else if (durationSeconds - playedSeconds > closeShowTime && closeButton.getVisibility() != View.INVISIBLE) {
                        closeButton.setVisibility(View.GONE);
                    }
                    // Measured in milliseconds, matching setMax(getDuration()) in onPrepared.
                    progressBar.setProgress(currentPosition);
                    if (!completionSent){
                        // Example: a 30000 ms video gives a threshold of (int)(24000)/1000 = 24,
                        // so it fires at 24 s. An 8000 ms video gives (int)(4800)/1000 = 4, so it
                        // fires at 4 s. A video under one second never fires.
                        if (duration / 1000 > 10 && currentPosition / 1000 >= (int) (duration * 0.8) / 1000) {
                            if (playerListener != null) {
                                playerListener.onPlayerNearlyFinished();
                            }
                            completionSent = true;
                        }else if( duration / 1000 > 0 && duration/1000 <= 10 && currentPosition / 1000 >= (int) (duration * 0.6) / 1000) {
                            if (playerListener != null) {
                                playerListener.onPlayerNearlyFinished();
                            }
                            completionSent = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reschedules itself even after an exception. Only removing the handler's
                // callbacks in releasePlayer (at completion, error or destroy) stops it.
                handler.postDelayed(progressUpdater, TimeUnit.MILLISECONDS.toMillis(300));
            }
        };
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (muted) {
            mediaPlayer.setVolume(0, 0);
            soundButton.setImageBitmap(loadIcon("cl_sound_off"));
        }
        // A stored player means this is a later preparation. The new player replaces the stored
        // one, and playback restarts once a seek completes; onPlayerStart and the progress loop
        // run only on the first preparation.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.mediaPlayer = mediaPlayer;
            this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    videoView.start();
                }
            });
        } else {
            if (playerListener != null) {
        // Reports the duration in whole seconds.
        playerListener.onPlayerStart(mediaPlayer.getDuration()/1000);
      }
            this.mediaPlayer = mediaPlayer;
            this.initProgressUpdater();
            handler.post(progressUpdater);
            videoView.start();
        }

        // A frame wider than it is tall counts as landscape.
        if (mediaPlayer.getVideoWidth() > mediaPlayer.getVideoHeight()) {
            layoutButtons(false);
        } else {
            layoutButtons(true);
        }
        progressBar.setMax(mediaPlayer.getDuration());
        progressBar.setVisibility(View.VISIBLE);
        // Keeps the screen on while the video plays.
        this.mediaPlayer.setScreenOnWhilePlaying(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // savedPosition comes from onPause. A position of 0, or a player already released, skips
        // the seek and the restart.
        if (this.savedPosition > 0 && videoView != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            // Saves the position, in milliseconds, before pausing, so that onResume can seek back
            // to it.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            Activity context = getActivity();
            videoView = new VideoView(context);
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.requestFocus();
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnPreparedListener(this);
            // The video view must be added before its layout params can be cast to the
            // RelativeLayout type.
            container.addView(videoView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            container.setBackgroundColor(Color.BLACK);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The progress bar stays hidden until onPrepared sets its maximum.
            this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            this.progressBar.setVisibility(View.GONE);
            // Views are added in the order video, progress bar, sound, close, so the later ones
            // draw on top of the video.
            this.container.addView(this.progressBar);

            soundButton = new ImageButton(context);
            soundButton.setId(nextId());
            soundButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            soundButton.setBackgroundColor(Color.TRANSPARENT);
            soundButton.setPadding(0, 0, 0, 0);
            soundButton.setImageBitmap(loadIcon("cl_sound_on"));
            soundButton.setAlpha(buttonAlpha);

            closeButton = new ImageButton(context);
            closeButton.setId(nextId());
            closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Hidden until the progress loop reaches the last closeShowTime seconds.
            closeButton.setVisibility(View.GONE);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setPadding(0, 0, 0, 0);
            closeButton.setImageBitmap(loadIcon("cl_close_video"));
            closeButton.setAlpha(buttonAlpha);
            container.addView(soundButton);
            container.addView(closeButton);
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // muted holds the current mute state. The listener receives the new
                    // state.
                    if (muted) {
                        unmute();
                        muted = false;
                    } else {
                        mute();
                        muted = true;
                    }
                    if (playerListener != null) {
                        playerListener.onSoundMuteChanged(muted, playedSeconds);
                    }
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The skip is reported at once, and playback stops 700 ms later, which is also
                    // when finished is set. If the host removes this fragment first, releasePlayer
                    // clears the pending stop along with the other callbacks.
                    if(!finished) {
                        if (playerListener != null) {
                            playerListener.onPlayerSkip(playedSeconds);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finished = true;
                                try {
                                    videoView.stopPlayback();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 700);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Must be implemented by the activity that hosts this fragment.
     */
    public interface FragmentListener {
    }
}
