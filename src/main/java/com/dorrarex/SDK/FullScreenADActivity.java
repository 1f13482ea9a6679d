/*
 * Plays a full-screen video ad, then shows an end card, and reports playback and user events to a
 * bound service. onCreate binds DorrarexService, reads the launch extras, stacks two frame
 * containers, and places an ADFragment in the lower one and a FullScreenVideoFragment in the upper
 * one. The video fragment's PlayerListener callbacks report events through reportEvent and
 * reportEventData. On finish, skip or error they post message 1, and ActivityHandler then calls
 * switchToEndCard to remove the video and wire the end card's AdEventListener. adService stays
 * null until the connection arrives, so events reported before that are dropped.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorrarex.SDK.service.DorrarexService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

// 全屏视频的Activity
@SuppressWarnings("Convert2Lambda")
public class FullScreenADActivity extends Activity implements ADFragment.ADInfoProvider, FullScreenVideoFragment.FragmentListener {

    /**
     * Built with the activity itself. It is used to defer the end-card switch out of the player
     * callbacks into a later message.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    private int videoHeight;
    private int videoWidth;
    private File endCardFile;
    /**
     * Set to null by switchToEndCard once the video has been removed.
     */
    private Fragment videoFragment;
    /**
     * Created lazily by ensureAdFragment, and then reused for both the initial transaction and the
     * end-card listener.
     */
    private Fragment adFragment;
    private String playId;
    private String adId;
    /**
     * True when the app allows every orientation or the auto-rotate extra is set. onCreate uses it
     * to choose a sensor orientation, and switchToEndCard uses it to apply iecOrientation.
     */
    boolean rotationEnabled;
    /**
     * Set by switchToEndCard and never cleared, so its body runs at most once even though finish,
     * error and skip can each post message 1.
     */
    private boolean fragmentSwitching;
    /**
     * End-card orientation: 1 gives sensor landscape and 2 gives sensor portrait; when rotation is
     * enabled, any other value gives unspecified.
     */
    private int iecOrientation;

    private static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Hands out view ids from 1 upward with a compare-and-set loop, so concurrent callers get
     * distinct values within one cycle. When the counter holds 0x00ffffff, that value is returned
     * and 1 is stored. Wrapping keeps ids below 0x01000000, away from packaged resource ids, which
     * use a non-zero top byte.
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

    /**
     * Holds the activity only weakly, so a queued message does not keep a destroyed activity
     * alive. Only message 1 has an effect.
     */
    private static class ActivityHandler extends Handler {

        final WeakReference<FullScreenADActivity> activityRef;

        ActivityHandler(FullScreenADActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.debug("ContentValues", "handleMessage() called with: msg = [" + msg + "]");
            switch (msg.what) {
                case 1:
                    if (activityRef != null) {
                        FullScreenADActivity context = activityRef.get();
                        // The referent is null once the activity has been collected, and the
                        // message is then dropped.
                        if (context != null) {
                            context.switchToEndCard();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Null until onServiceConnected. Every caller checks for null and catches RemoteException.
     */
    private IEventReport adService;
    private boolean finishing = false;
    /**
     * Lets onResume call flush only when it follows an onPause.
     */
    private boolean paused = false;
    private boolean startPending = true;
    /**
     * Holds the bindService result. It is reset after unbinding, so a second finishActivity call
     * does not unbind again.
     */
    private boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.info("Dorrarex", "Service has connected.");
            // Wraps the binder in the IEventReport interface used by every reporting method.
            adService = IEventReport.IEventReportStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.info("Dorrarex", "Service has disconnected.");
            // The binding stays registered until unbindService. Later calls on adService that
            // fail with RemoteException are caught by each caller.
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Turns off the exit animation, unbinds the service, marks finishing, requests finish and then
     * ends the whole process with System.exit(0). Lifecycle callbacks after finish may therefore
     * never run.
     */
    private void finishActivity() {

        overridePendingTransition(0, 0);
        if (serviceBound) {
            LogUtil.info("Dorrarex", "%s: unbindService.", this.toString());
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // Set before finish() so that onDestroy does not run closeAd and report the close event a
        // second time.
        finishing = true;
        finish();
        System.exit(0);
    }

    /**
     * Needs endCardFile, iecOrientation and the action fields to be set, so it can only be used
     * after onCreate has read the extras.
     */
    private void ensureAdFragment(){
        if (adFragment == null) {
            adFragment = ADFragment.newInstance(endCardFile.getAbsolutePath(), this.iecOrientation, this.actionType, this.actionUrl, this.supportIecShare);
        }
    }

    private void onActionTap() {
        // Tap and click both report the same Action event with value 0.
        reportEvent(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0);
    }

    private void onActionClick() {
        reportEvent(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0);
    }

    private int actionType;
    private String actionUrl;
    private boolean supportIecShare;

    @Override
    public int getActionType() {
        try {
            if (adService != null) {
                return adService.getCount();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return actionType;
    }

    @Override
    public String getActionUrl() {
        try {
            if (adService != null) {
                return adService.getSessionId();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return actionUrl;
    }

    @Override
    public void onBackPressed() {
        LogUtil.debug("ContentValues", "onBackPressed() called");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BIND_AUTO_CREATE starts the service if needed. A false result leaves serviceBound false,
        // and finishActivity then skips the unbind.
        serviceBound = bindService(new Intent(this, DorrarexService.class), serviceConnection, BIND_AUTO_CREATE);

        RelativeLayout contentView = new RelativeLayout(this);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setBackgroundResource(android.R.color.transparent);
        contentView.setLayoutParams(contentParams);
        setContentView(contentView);

        FrameLayout videoFrameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams videoFramelayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout adFrameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams adFramelayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(videoFrameLayout, videoFramelayoutParams);
        contentView.addView(adFrameLayout, adFramelayoutParams);
        String videoPath = getIntent().getStringExtra("path");
        String mp4FileUrl = getIntent().getStringExtra("mp4URL");
        boolean isStreamingVideo = getIntent().getBooleanExtra("isStreamingVideo", false);
        iecOrientation = getIntent().getIntExtra("iecOrientionType", 0);
        boolean isPortrait = getIntent().getBooleanExtra("isPortrait", false);
        // Seconds before the end at which the video's close button appears. The default is 5.
        int closeShowTime = getIntent().getIntExtra("close_show_time", 5);
        // The default of 0 makes the video fragment start muted; any other value starts with
        // sound.
        int ifMute = getIntent().getIntExtra("ifMute", 0);
        actionType = getIntent().getIntExtra("actionType", 0);
        actionUrl = getIntent().getStringExtra("actionURL");
        supportIecShare = getIntent().getBooleanExtra("isSupportIECShare",false);
        int appOrientation = getIntent().getIntExtra("appOrientation",0);
        boolean isEnableAutoRotateADDirection = getIntent().getBooleanExtra("isEnableAutoRotateADDirection",false);

        LogUtil.info("Dorrarex", "appOrientation" + appOrientation + "isEnableAutoRotateADDirection" + isEnableAutoRotateADDirection);
        // ScreenOrientation.All, or the auto-rotate extra, lets the ad follow the sensor.
        rotationEnabled = appOrientation == ScreenOrientation.All.getValue() || isEnableAutoRotateADDirection;
        LogUtil.info("Dorrarex", "enableRoration:" + rotationEnabled);

        adId = getIntent().getStringExtra("adid");
        playId = getIntent().getStringExtra("playid");
        // Without these extras, videoHeight and videoWidth stay 0.
        if( getIntent().hasExtra("videoHeight")){
            videoHeight = getIntent().getIntExtra("videoHeight", -1);
        }
        if( getIntent().hasExtra("videoWidth")){
            videoWidth = getIntent().getIntExtra("videoWidth", -1);
        }
        // The "endcard" extra must be present, because a null path makes the File constructor
        // throw.
        endCardFile = new File(getIntent().getStringExtra("endcard"));
        String url = "file://" + videoPath;
        if (isStreamingVideo) {
            url = mp4FileUrl;
        }

        if(savedInstanceState == null){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        videoFragment = FullScreenVideoFragment.newInstance(url, closeShowTime, ifMute, rotationEnabled, appOrientation, isEnableAutoRotateADDirection);

        LogUtil.debug("ContentValues", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        try {
            ((FullScreenVideoFragment)videoFragment).setPlayerListener(new PlayerListener() {
                @Override
                public void onPlayerFinished() {
                    LogUtil.debug("ContentValues", "OnPlayerFinished() called");
                    // Posting message 1 delays the switch until this callback has returned.
                    ensureAdFragment();
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onPlayerStart(int duration) {
                    LogUtil.debug("ContentValues", "onPlayerStart() called");
                    // Reports event 7 with the ad and play ids, then the Play event. Its value is
                    // the duration in whole seconds, because the fragment passes
                    // getDuration()/1000.
                    Map<String, String> playIdMap = new HashMap<>();
                    playIdMap.put("adid", FullScreenADActivity.this.adId);
                    playIdMap.put("playid", FullScreenADActivity.this.playId);
                    FullScreenADActivity.this.reportEventData(7, playIdMap);
                    FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_Play.getCode(), duration);
                    ensureAdFragment();
                }

                @Override
                public void onPlayerError(Error error) {
                    // Reports event 8 with the ad id and error text. It then reports Finished, so
                    // an error counts as a finished play, and posts the switch.
                    Map<String, String> errorInfo = new HashMap<>();
                    errorInfo.put("adid", FullScreenADActivity.this.adId);
                    errorInfo.put("error", error.toString());
                    FullScreenADActivity.this.reportEventData(8, errorInfo);
                    LogUtil.errorWithThrowable("ContentValues", SdkErrorCode.SDK_ERROR_PLAY_ERROR.toString(), error );

                    ensureAdFragment();
                    reportEvent(AdEventType.AD_EVENT_TYPE_Finished.getCode(), 0);
                    handler.sendEmptyMessage(1);

                }

                @Override
                public void onSoundMuteChanged(boolean isMuted, int duration) {
                    // The second value is the fragment's whole seconds played, not the video
                    // length.
                    LogUtil.debug("ContentValues", "OnSoundMuteChanged() called with: isMute = [%b]", isMuted);
                    if(isMuted){
                        FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_Mute.getCode(), duration);
                    }else{
                        FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_UnMute.getCode(), duration);
                    }
                }

                @Override
                public void onPlayerNearlyFinished() {
                    // The fragment fires this once, at 80% of videos longer than 10 s and at 60%
                    // of shorter ones.
                    FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_Finished.getCode(), 0);
                }

                @Override
                public void onPlayerSkip(int duration) {
                    LogUtil.debug("ContentValues", "OnPlayerSkip() called");
                    // The switch is only posted here, so the Skip event below is reported before
                    // the video is removed.
                    ensureAdFragment();
                    handler.sendEmptyMessage(1);
                    FullScreenADActivity.this.reportEvent(AdEventType.AD_EVENT_TYPE_Skip.getCode(), duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With rotation enabled, isPortrait picks a sensor portrait or sensor landscape lock.
        // Otherwise appOrientation 1 locks landscape, 2 locks portrait, and any other value leaves
        // the orientation unchanged.
        if(rotationEnabled) {
            if(isPortrait) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }else{
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }else {
            switch (appOrientation) {
                case 1:
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case 2:
                    setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                default:
                    break;
            }
        }
        // The views are built in code, so the fragment containers get ids at runtime. Child 0
        // holds the end card. Child 1 holds the video and was added later, so it draws on top and
        // hides the end card until switchToEndCard removes the video.
        contentView.getChildAt(0).setId(nextId());
        contentView.getChildAt(1).setId(nextId());
        // Creates the end-card fragment now, so both containers are filled in a single
        // transaction.
        ensureAdFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(contentView.getChildAt(0).getId(), adFragment);
        transaction.replace(contentView.getChildAt(1).getId(), videoFragment);
        // Commits even if the state has already been saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the activity is destroyed without finishActivity (for example by the system), the
        // close event is still reported.
        if (!finishing) {
            closeAd("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Pairs with the flush in onResume, telling the service when the ad is no longer in the
        // foreground.
        try {
            if (adService != null) {
                adService.clear();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            try {
                if (adService != null) {
                    adService.flush();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the service is not connected. A RemoteException is only printed.
     */
    private void reportEvent(int eventType, float value) {
        try {
            if (adService != null) {
                adService.recordFloat(eventType, value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void reportEventData(int eventType, Map data){
        try {
            if (adService != null) {
                adService.recordMap(eventType, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * time is only logged; every caller passes an empty string.
     */
    private void closeAd(String time) {
        LogUtil.debug("ContentValues", "close() called with: time = [%s]", time);
        reportEvent(AdEventType.AD_EVENT_TYPE_Close.getCode(),0);
        finishActivity();
    }

    private void sendShareData(Map data) {
        try {
            if (adService != null) {
                adService.recordEvent(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void reportAction(String time) {
        // A click on the end card's action reports Action and then closes the ad.
        reportEvent(AdEventType.AD_EVENT_TYPE_Action.getCode(), 0);
        closeAd("");
    }

    /**
     * The string is parsed into a map. A non-empty relative "thumbImage" name is resolved next to
     * the end card file. For example, end card /a/ad/end.html with "t.png" gives
     * /a/ad/t.png.
     */
    private void share(String query) {
        LogUtil.info("ContentValues", "WXShare");
        // A null query reports nothing and sends no share data.
        if (query != null) {
            Map<String, String> data = AdUtils.parseToMap(query);
            String thumbPath = data.get("thumbImage");
            if (thumbPath != null && thumbPath.length() > 0) {
                thumbPath = endCardFile.getParent() + File.separator + thumbPath;
                data.put("thumbImage", thumbPath);
            }
            reportEvent(AdEventType.AD_EVENT_TYPE_Share.getCode(), 0);
            sendShareData(data);
        }
    }

    private void switchToEndCard() {
        // Runs on the handler's thread. The lock and the flag together make repeated messages
        // return at once.
        synchronized (this) {
            if (this.fragmentSwitching) {
                return;
            }
            fragmentSwitching = true;
            LogUtil.debug("ContentValues", "switchFragment() called with: fragment = [" + adFragment + "]");
            if (adFragment == null) {
                this.closeAd("");
            }

            // The end card uses iecOrientation only when rotation is enabled; otherwise the
            // orientation set in onCreate stays.
            if(rotationEnabled){
                switch (iecOrientation){
                    case 1:
                        setRequestedOrientation(
                                ActivityInfo.
                                        SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;
                    case 2:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        break;
                    default:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }

            ((ADFragment)adFragment).setAdEventListener(new AdEventListener() {
                @Override
                public void onAction() {
                    FullScreenADActivity.this.reportAction("");
                }

                @Override
                public void onShare(String query) {
                    FullScreenADActivity.this.share(query);
                }

                @Override
                public void onClick() {
                    FullScreenADActivity.this.onActionClick();
                }

                @Override
                public void onClose() {
                    FullScreenADActivity.this.closeAd("");
                }

                @Override
                public void onTap() {
                    FullScreenADActivity.this.onActionTap();
                }
            });

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Removing the video fragment without a back-stack entry destroys it, and its
            // onDestroy releases the player. The end card in the lower container then shows.
            if (videoFragment != null) {
                if (videoFragment.isAdded()) {
                    transaction.remove(videoFragment);
                }
            }
            videoFragment = null;
            transaction.commitAllowingStateLoss();
        }
    }
}
