/*
 * Plays a video ad in a full-screen activity, then swaps to an end card, and reports playback and
 * interaction events to a bound service. onCreate reads the ad settings from intent extras and
 * binds the service. It then stacks two frames and commits the end card fragment beneath the video
 * fragment. Player callbacks post message 1 to a handler, which runs switchToEndCard once to
 * reveal the end card, wire its listener and drop the video. Closing, actions and destruction all
 * end in closeAd, which reports the close, unbinds and ends the process. Events raised before the
 * service connects are dropped.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorrarex.SDK.service.DorrarexService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ResizedVideoADActivity extends Activity implements ADFragment.ADInfoProvider, VideoFragment.VideoInfoProvider {
    /**
     * Shared by every instance; starts at 1 so the first id handed out is 1, never 0.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Null until onServiceConnected runs, since bindService connects asynchronously; every call on
     * it is null-checked.
     */
    private IEventReport remoteService;

    private Fragment videoFragment;
    private Fragment adFragment;

    private File endCardFile;
    private String iecZipUrl;
    private int videoHeight;
    private int videoWidth;
    private int iecOrientationType;
    private String actionUrl;
    private int actionType;

    /**
     * True when the host app allows all orientations or asks for auto-rotation; gates each
     * setRequestedOrientation call here.
     */
    boolean rotationEnabled;

    private String adId;
    private String playId;

    private boolean serviceBound = false;

    private boolean supportIecShare;

    /**
     * When true the end card fragment is committed hidden and only shown in switchToEndCard.
     */
    private boolean interstitial = false;

    private boolean paused;
    /**
     * Set just before finish so onDestroy does not report a second close.
     */
    private boolean exiting = false;

    private boolean ready = true;
    /**
     * Never cleared, so the end card switch runs at most once even though finish, skip and error
     * can each post message 1.
     */
    private boolean switching;

    /**
     * Silently drops the event when the service is not yet bound; a RemoteException is only
     * printed.
     */
    private void sendEventWithValue(int eventType, float value) {
        try {
            if (remoteService != null) {
                remoteService.recordFloat(eventType, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    private void sendEventWithMap(final int event, final Map map) {
        try {
            if (remoteService != null) {
                remoteService.recordMap(event, map);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendParams(final Map map) {
        try {
            if (null != remoteService)
                remoteService.recordEvent(map);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a view id in the range 1..0xFFFFFF, wrapping around at the end.
     */
    public static int nextViewId() {
        // Compare-and-set loop: if another thread moved the counter between get and set, the
        // attempt retries, so two callers never get the same id. E.g. with the counter at 0xFFFFFF
        // this returns 0xFFFFFF and stores 1.
        do {
            final int result = idCounter.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        } while (true);
    }

    /**
     * Static, and holding only a weak reference, so a queued message does not keep a finished
     * activity alive; a cleared reference makes the message a no-op.
     */
    private static class ActivityHandler extends Handler {

        final WeakReference<ResizedVideoADActivity> activityRef;

        ActivityHandler(ResizedVideoADActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug("ContentValues", "handleMessage() called with: msg = [" + msg + "]");
            switch (msg.what) {
                // Message 1 is posted by the player listener when the video finishes, is skipped
                // or fails.
                case 1://switch
                    if (activityRef != null) {
                        ResizedVideoADActivity activity = activityRef.get();
                        if (activity != null) {
                            activity.switchToEndCard();
                        }
                    }
                    break;
            }
        }
    }

    private void switchToEndCard() {
        synchronized (this) {
            if (switching) {
                return;
            }
            switching = true;

            LogUtil.debug("ContentValues", "switchFragment() called with: fragment = [" + adFragment + "]");
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // With no end card fragment the ad is closed instead, which reports the close and ends
            // the process through exitActivity.
            if (null == adFragment) {
                closeAd("");
            }

            if (rotationEnabled) {
                switch (iecOrientationType) {
                    case 1:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;
                    case 2:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        break;
                    default:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        break;
                }
            }

            // Reveals the end card hidden in onCreate; without interstitial it was already visible
            // under the video.
            if (interstitial) {
                transaction.show(adFragment);
            }

            ((ADFragment) adFragment).setAdEventListener(new AdEventListener() {
                @Override
                public void onAction() {
                    performAction("");
                }

                @Override
                public void onShare(String query) {
                    shareWeChat(query);
                }

                @Override
                public void onClick() {
                    onInteractionTapped();
                }

                @Override
                public void onClose() {
                    closeAd("");
                }

                @Override
                public void onTap() {
                    onAdTapped();
                }
            });

            // Removing the video frame's fragment uncovers the end card in the back frame; the
            // state-loss commit lets this run even after state has been saved.
            if (videoFragment != null && videoFragment.isAdded()) {
                /* 把 VideoFragment删除*/
                transaction.remove(videoFragment);
            }
            videoFragment = null;
            transaction.commitAllowingStateLoss();
        }
    }

    private void createADFragment() {
        if (adFragment == null) {
            // Built only once; skip and error call this again, but it is a no-op when onCreate
            // already made it.
            this.adFragment = ADFragment.newInstance(endCardFile.getAbsolutePath(), iecOrientationType, actionType, actionUrl, supportIecShare);
        }
    }

    private void onInteractionTapped() {
        sendEventWithValue(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0);
    }

    private void onAdTapped() {
        sendEventWithValue(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0);
    }

    private void exitActivity() {
        // Zero animations make the activity vanish without a transition.
        overridePendingTransition(0, 0);
        LogUtil.info("Dorrarex", "%s: unbindService.", toString());
        // Must precede the process exit so the service connection is released.
        unbindService(serviceConnection);
        exiting = true;
        finish();
        // Ends the whole process right after finish, not just this activity.
        System.exit(0);
    }

    @Override
    public int getActionType() {
        try {
            // When bound, the service's count is returned in place of the intent's actionType;
            // otherwise, or on a RemoteException, the intent value is used.
            if(null != remoteService)
                return remoteService.getCount();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return actionType;
    }

    @Override
    public String getActionUrl() {
        try {
            // When bound, the service's session id is returned in place of the intent's actionURL.
            if (null != remoteService)
                return remoteService.getSessionId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return actionUrl;
    }

    /**
     * Created during construction, so messages run on the thread that built the activity.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    @Override
    public void onBackPressed() {
        // Without a super call the back key is only logged and the ad stays open.
        LogUtil.debug("ContentValues", "onBackPressed() called");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, DorrarexService.class);
        ResizedVideoADActivity.this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout parent = new RelativeLayout(this);
        parent.setBackgroundResource(android.R.color.transparent);
        parent.setLayoutParams(parentParams);
        setContentView(parent);

        FrameLayout front = new FrameLayout(this);
        FrameLayout.LayoutParams frontParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout back = new FrameLayout(this);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // back is added first and holds the end card; front is drawn above it and holds the video.
        parent.addView(back, backParams);
        parent.addView(front, frontParams);

        interstitial = getIntent().getBooleanExtra("isInterstitialAD", false);

        String videoPath = getIntent().getStringExtra("path");
        String mp4URL = getIntent().getStringExtra("mp4URL");
        boolean isStreamingVideo = getIntent().getBooleanExtra("isStreamingVideo", false);
        String mode = "inter";
        int closeShowTime = getIntent().getIntExtra("close_show_time", 5);
        iecOrientationType = getIntent().getIntExtra("iecOrientionType", 0);
        boolean isPortrait = getIntent().getBooleanExtra("isPortrait", false);

        float aspectRatio = getIntent().getFloatExtra("aspect_ratio", 0.8f);
        float videoScale = getIntent().getFloatExtra("videoScale", 1f);
        float topMarginPercent = getIntent().getFloatExtra("topMarginPercent", -1);
        float leftMarginPercent = getIntent().getFloatExtra("leftMarginPercent", -1);
        int ifMute = getIntent().getIntExtra("ifMute", 0);


        actionType = getIntent().getIntExtra("actionType", 0);
        actionUrl = getIntent().getStringExtra("actionURL");
        supportIecShare = getIntent().getBooleanExtra("isSupportIECShare", false);

        int appOrientation = getIntent().getIntExtra("appOrientation", 0);
        boolean isEnableAutoRotate = getIntent().getBooleanExtra("isEnableAutoRotateADDirection", false);
        rotationEnabled = appOrientation == ScreenOrientation.All.getValue() || isEnableAutoRotate;
      
        LogUtil.info("Dorrarex", "enableRoration:" + rotationEnabled);
        adId = getIntent().getStringExtra("adid");
        playId = getIntent().getStringExtra("playid");

        // Only set when the extra exists, otherwise the field keeps its default of 0.
        if (getIntent().hasExtra("videoHeight"))
            videoHeight = getIntent().getIntExtra("videoHeight", -1);
        if (getIntent().hasExtra("videoWidth"))
            videoWidth = getIntent().getIntExtra("videoWidth", -1);

        // Expects the endcard extra to hold a file path; its parent folder is later used to
        // resolve share thumbnails.
        endCardFile = new File(getIntent().getStringExtra("endcard"));
        iecZipUrl = "file://" + getIntent().getStringExtra("iecZipPath");

        // The prefixed local path is used only when isStreamingVideo is false; streaming plays
        // mp4URL as given.
        videoPath = "file://" + videoPath;

        videoFragment = VideoFragment.newInstance(isStreamingVideo ? mp4URL : videoPath, mode, closeShowTime, topMarginPercent, leftMarginPercent, aspectRatio, videoScale, ifMute);

        LogUtil.debug("ContentValues", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        try {
            ((VideoFragment) videoFragment).setPlayerListener(new PlayerListener() {
                @Override
                public void onPlayerFinished() {
                    LogUtil.debug("ContentValues", "OnPlayerFinished() called");
                    // Hands the switch to the handler instead of calling switchToEndCard from
                    // inside the player callback.
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onPlayerNearlyFinished() {
                    sendEventWithValue(AdEventType.AD_EVENT_TYPE_Finished.getCode(), 0);
                }

                @Override
                public void onPlayerStart(int i) {
                    LogUtil.debug("ContentValues", "onPlayerStart() called");
                    Map param = new HashMap();
                    param.put("adid", adId);
                    param.put("playid", playId);
                    // Sends a map with the ad and play ids, then the play event with the value the
                    // player passed in.
                    sendEventWithMap(7, param);
                    sendEventWithValue(AdEventType.AD_EVENT_TYPE_Play.getCode(), i);
                }

                @Override
                public void onPlayerSkip(int i) {
                    LogUtil.debug("ContentValues", "OnPlayerSkip() called");
                    createADFragment();
                    handler.sendEmptyMessage(1);
                    sendEventWithValue(AdEventType.AD_EVENT_TYPE_Skip.getCode(), i);
                }

                @Override
                public void onPlayerError(Error e) {
                    // The error map carries adid and the error text; the finished event is
                    // reported before switching to the end card.
                    Map param = new HashMap();
                    param.put("adid", adId);
                    param.put("error", e.toString());
                    sendEventWithMap(8, param);
                    LogUtil.errorWithThrowable("ContentValues", SdkErrorCode.SDK_ERROR_PLAY_ERROR.toString(), e);
                    createADFragment();
                    sendEventWithValue(AdEventType.AD_EVENT_TYPE_Finished.getCode(), 0);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onSoundMuteChanged(boolean isMute, int i) {
                    LogUtil.debug("ContentValues", "OnSoundMuteChanged() called with: isMute = [%b]", isMute);
                    if (isMute) {
                        sendEventWithValue(AdEventType.AD_EVENT_TYPE_Mute.getCode(), i);
                    } else {
                        sendEventWithValue(AdEventType.AD_EVENT_TYPE_UnMute.getCode(), i);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (rotationEnabled) {
            // Full-screen video locks to a sensor orientation from isPortrait; any scaling or
            // margin gives USER. With the margin defaults of -1, leaving out those extras always
            // takes the USER branch.
            if (videoScale == 1 && topMarginPercent == 0.0f && leftMarginPercent == 0.0f) {
                if (isPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }

        // Ids must be set before the transaction uses them as container ids; nextViewId keeps them
        // distinct.
        parent.getChildAt(0).setId(nextViewId());
        parent.getChildAt(1).setId(nextViewId());

        createADFragment();
        // The end card sits in the back frame from the start, so switching only needs to show it
        // and remove the video.
        transaction.replace(parent.getChildAt(0).getId(), adFragment);
        if (interstitial) {
            transaction.hide(adFragment);
        }
        transaction.replace(parent.getChildAt(1).getId(), videoFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without closeAd still reports the close and exits; after closeAd the exiting flag
        // prevents a repeat.
        if (!exiting) {
            closeAd("");
        }

    }

    private void shareWeChat(String query) {
        LogUtil.info("ContentValues", "WXShare");
        // A null query is ignored; otherwise the query is parsed into a map, the share event is
        // recorded, and the map is forwarded through recordEvent.
        if (null != query) {
            Map data = AdUtils.parseToMap(query);
            String thumbImage = (String) data.get("thumbImage");
            // A non-empty thumbImage name is resolved against the end card folder, e.g.
            // /ads/x/end.html with t.png gives /ads/x/t.png.
            if (thumbImage != null && thumbImage.length() > 0)
                data.put("thumbImage", endCardFile.getParent() + File.separator + thumbImage);

            sendEventWithValue(AdEventType.AD_EVENT_TYPE_Share.getCode(), 0);
            sendParams(data);
        }
    }

    private void closeAd(String arg) {
        // The argument is only logged; every caller passes an empty string.
        LogUtil.debug("ContentValues", "close() called with: time = [%s]", arg);
        sendEventWithValue(AdEventType.AD_EVENT_TYPE_Close.getCode(), 0);
        exitActivity();
    }

    private void performAction(String arg) {
        // Reports the action and then closes, so any end card action also ends the ad.
        sendEventWithValue(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0);
        closeAd("");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so onResume flushes only after a real pause, not on the first resume
        // after onCreate.
        paused = true;

        try {
            if (null != remoteService)
                remoteService.clear();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;

            try {
                if (null != remoteService)
                    remoteService.flush();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.info("Dorrarex", "Service has connected.");
            // Wraps the binder in the IEventReport proxy; from here on the send helpers stop
            // dropping events.
            remoteService = IEventReport.IEventReportStub.asInterface(service);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.info("Dorrarex", "Service has disconnected.");
            // Only the flag changes; remoteService keeps its old proxy, so later calls rely on the
            // RemoteException handlers.
            serviceBound = false;
        }
    };

}
