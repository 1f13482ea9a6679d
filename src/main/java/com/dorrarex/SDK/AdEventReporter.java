/*
 * Turns ad playback events into rows in the local database through DBHelper, and triggers the
 * SDK's side effects for them. postAdEvent handles video ad events on the given Handler. It keeps
 * per-play clicked, muted and finished flags and passes finished and clicked to notifyAdClosed on
 * Close. reportCallEvent writes call-level events on a new thread and creates the eventToken that
 * later video records carry. reportPlayerEvent handles splash ad events on the calling thread,
 * makes its own eventToken on Play and tracks a click through shareOnClose. The one eventToken
 * field is shared by both paths, so whichever path generated a token last decides the token later
 * records carry.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;

public class AdEventReporter {
    /**
     * clicked, playPosition, muted and finished are per-play state for video ads, touched only
     * inside the Runnable posted by postAdEvent and reset on each Play. The first three go into
     * every AdViewRecord, and finished is read only on Close.
     */
    private boolean clicked = false;
    private float playPosition = 0.0f;
    private boolean muted = false;
    private boolean finished = false;
    /**
     * Written by reportCallEvent on its own thread and by reportPlayerEvent, and read inside the
     * handler's Runnable, hence volatile. Each call event and each splash Play replaces it.
     */
    private volatile String eventToken;
    /**
     * Set false on each splash Play and true after a splash Action's record is written, so a later
     * Close, Skip or Finished record carries true only after a click. Each change is mirrored to
     * dorrarex.setShareOnClose.
     */
    private boolean shareOnClose;

    /**
     * All work happens in the Runnable on the handler's thread, so state updates, listener calls
     * and the record insert follow the order in which events were posted. position is the player
     * position at the time of the event.
     */
    public void postAdEvent(final Dorrarex dorrarex, Handler handler, Activity activity, final AdEventType eventType, final float position) {
        LogUtil.info("Dorrarex", "adEventReport: %s", eventType.toString());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // timeInAD carries this event's position into the record, while playPosition keeps
                // the position of the last Play. For example, Play at 3.0 then Mute at 7.5 records
                // playPosition 3.0 and timeInAD 7.5.
                float timeInAD = position;

                if (eventType == AdEventType.AD_EVENT_TYPE_Play) {
                    dorrarex.notifyAdDidShow();

                    AdEventReporter.this.playPosition = position;
                    dorrarex.setAdPlayPosition(AdEventReporter.this.playPosition);
                    // A Play record itself gets timeInAD 0 and playPosition equal to the given
                    // position.
                    timeInAD = 0;
                    AdEventReporter.this.clicked = false;
                    // The SDK keeps copies of the clicked and muted flags for its call events,
                    // so both start false there too.
                    dorrarex.setAdClicked(AdEventReporter.this.clicked);
                    AdEventReporter.this.muted = false;
                    dorrarex.setAdMuted(AdEventReporter.this.muted);
                    AdEventReporter.this.finished = false;
                }
                else if (eventType == AdEventType.AD_EVENT_TYPE_Action) {
                    AdEventReporter.this.clicked = true;
                    dorrarex.setAdClicked(AdEventReporter.this.clicked);

                    // With no current ad item a click only sets the flag: no listeners, click
                    // reports or action run, and no record is written below.
                    if (dorrarex.getCurrentAdItem() != null) {
                        for (DorrarexVideoADListener listener : dorrarex.getEventListeners()){
                            // Each listener gets its own map holding the ad's unique key under
                            // ADID.
                            HashMap msg = new HashMap();
                            msg.put("ADID", dorrarex.getCurrentAdItem().getUniqueKey());
                            listener.dorraRexVideoADAction(msg);
                        }

                        dorrarex.reportVideoClick();

                        // Client-side click tracking runs only when the ad's flag is exactly 1 and
                        // it has a non-empty click-tracking URL.
                        if (dorrarex.getCurrentAdItem().getIfClientTracking() == 1) {
                            if (!TextUtils.isEmpty(dorrarex.getCurrentAdItem().getClickTrackingUrl())) {
                                dorrarex.reportClickTracking(dorrarex.getCurrentAdItem().getClickTrackingUrl());
                            }
                        }

                        // action stays null when the ad has no action URL, and then neither branch
                        // below runs. Type 1 goes to downloadApp, type 2 opens the URL, and other
                        // types do nothing.
                        String action = null;
                        if (!TextUtils.isEmpty(dorrarex.getCurrentAdItem().getActionURL())){
                            action = AdUtils.buildActionUrl(dorrarex.getCurrentAdItem().getActionURL(),
                                    dorrarex.getAdPlayManager().getRequestId(),
                                    dorrarex.getAdPlayManager().getRequestTime(),
                                    dorrarex.getAdPlayManager().getClickId(),
                                    dorrarex.getAdPlayManager().getClickTime());
                        }
                        if (dorrarex.getCurrentAdItem() != null && dorrarex.getCurrentAdItem().getActionType() == 1 && !TextUtils.isEmpty(action)) {
                            dorrarex.downloadApp(action, dorrarex.getCurrentAdItem().getUniqueKey());
                        }
                        else if (dorrarex.getCurrentAdItem() != null && dorrarex.getCurrentAdItem().getActionType() == 2 && !TextUtils.isEmpty(action)) {
                            AdUtils.openUrl(dorrarex.getContext(), action);
                        }

                    }
                }
                else if (eventType == AdEventType.AD_EVENT_TYPE_Mute) {
                    AdEventReporter.this.muted = true;
                    dorrarex.setAdMuted(AdEventReporter.this.muted);
                }
                else if (eventType == AdEventType.AD_EVENT_TYPE_UnMute) {
                    AdEventReporter.this.muted = false;
                    dorrarex.setAdMuted(AdEventReporter.this.muted);
                }
                else if (eventType == AdEventType.AD_EVENT_TYPE_Finished) {
                    // Only remembered here; it reaches notifyAdClosed on Close.
                    AdEventReporter.this.finished = true;
                }

                long timestamp = System.currentTimeMillis();
                // Every event with a current ad item gets one record, including Play, Action,
                // Close and types not handled above. Its event code is 100 plus the type's code,
                // and its token is whatever the last call event or splash Play set.
                if(dorrarex.getCurrentAdItem() != null) {
                AdViewRecord record = new AdViewRecord(dorrarex.getCurrentAdItem().getCampaignID(), dorrarex.getCurrentAdItem().getCreativeID(), eventToken, timestamp, 100 + eventType.getCode(), playPosition, timeInAD, muted, clicked, dorrarex.getAdPlayManager().getRequestId());
                DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(record, new DbCallback() {
                    @Override
                    public void onSuccess(Object obj) {

                    }
                    @Override
                    public void onError(Error error) {
                    }
                });
                }

                // Close is handled after its record is inserted, so the record reads the ad item
                // and flags before resetAdPlaying runs. The flags are not cleared here; the next
                // Play resets them.
                if (eventType == AdEventType.AD_EVENT_TYPE_Close){
                    dorrarex.setLastPlayTime(System.currentTimeMillis());
                    dorrarex.notifyAdClosed(AdEventReporter.this.finished, AdEventReporter.this.clicked);
                    dorrarex.resetAdPlaying();
                }
            }
        });
    }

    /**
     * Does not use the Handler. The four listed call types get a fresh token and a record, and any
     * other type only produces the log line.
     */
    protected void reportCallEvent(Dorrarex dorrarex, final AdEventType eventType, final float timeInAd, final float playPosition, final boolean muted, final boolean clicked){
        LogUtil.info("Dorrarex", "adEventReport: %s", eventType.toString());
        new Thread(){
            @Override
            public void run() {
                if (eventType == AdEventType.AD_EVENT_TYPE_CallShow
                        || eventType ==AdEventType.AD_EVENT_TYPE_CallPlay
                        ||eventType== AdEventType.AD_EVENT_TYPE_CallHasPreloadSuccess
                        || eventType == AdEventType.AD_EVENT_TYPE_CallHasPreloadFail) {
                    // Each of these events starts a new token, which postAdEvent records use until
                    // another one is generated.
                    eventToken = AdUtils.generateEventToken();
                    long timestamp = System.currentTimeMillis();


                    // Call records carry campaign and creative ids 0 and the literal string "null"
                    // as request id. The time, position, muted and clicked values come from the
                    // caller.
                    AdViewRecord record = new AdViewRecord(0, 0, eventToken, timestamp, 100 + eventType.getCode(), playPosition, timeInAd, muted, clicked, "null");
                    DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(record, new DbCallback() {
                        @Override
                        public void onSuccess(Object obj) {

                        }
                        @Override
                        public void onError(Error error) {
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Runs on the calling thread and does nothing without a current splash ad. Each handled type
     * writes an AdEventRecord with code 200 plus the type's code, storing eventId as given.
     */
    protected void reportPlayerEvent(final AdEventType eventType, final Dorrarex dorrarex, String eventId){

        LogUtil.debug("Dorrarex", "adEventReport: "+eventType);
         AdEventRecord record;
            SplashADItem splashADItem = dorrarex.getCurrentSplashAd();
            if(splashADItem !=null){
                if (eventType== AdEventType.AD_EVENT_TYPE_Play) {
                    shareOnClose = false;
                    // A splash Play starts a new token in the same field the video path reads, and
                    // clears shareOnClose for this play.
                    eventToken = AdUtils.generateEventToken();
                    dorrarex.setShareOnClose(shareOnClose);
                    // The splash play count is incremented and saved asynchronously on every Play,
                    // before the record is written.
                    AdPreloadManager.getInstance().incrementSplashPlayCount();
                    AdPreloadManager.getInstance().saveSplashItemAsync(dorrarex.getContext());
                   record = new AdEventRecord(splashADItem.getCampaignID(), splashADItem.getCreativeID(), eventToken, System.currentTimeMillis(), eventType.getCode() + 200, shareOnClose, eventId);
                    DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(record, new DbCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            LogUtil.debug("EventReport", obj.toString());
                            }

                        @Override
                        public void onError(Error error) {
                            LogUtil.debug("EventReport", error.getMessage());
                        }
                    });
                }
                else if (eventType==AdEventType.AD_EVENT_TYPE_Action) {
                    dorrarex.reportSplashClick();
                   // The Action record still holds the old shareOnClose value, false after a Play.
                   // Only afterwards is it set true, so Close, Skip and Finished records that
                   // follow carry true.
                   record = new AdEventRecord(splashADItem.getCampaignID(), splashADItem.getCreativeID(), eventToken, System.currentTimeMillis(), eventType.getCode() + 200, shareOnClose, eventId);
                    DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(record, new DbCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            LogUtil.debug("EventReport", obj.toString());
                        }

                        @Override
                        public void onError(Error error) {
                            LogUtil.debug("EventReport", error.getMessage());
                        }
                    });
                    shareOnClose = true;
                    dorrarex.setShareOnClose(shareOnClose);
                }
                    // These are separate ifs, but each event type matches at most one of them;
                    // types other than Play, Action, Close, Skip and Finished write nothing.
                    if(eventType==AdEventType.AD_EVENT_TYPE_Close){
                        record = new AdEventRecord(splashADItem.getCampaignID(), splashADItem.getCreativeID(), eventToken, System.currentTimeMillis(), eventType.getCode() + 200, shareOnClose, eventId);
                        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(record, new DbCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                // Storage management starts only after the Close record is
                                // inserted; a failed insert just logs.
                                dorrarex.startStorageManager();
                            }
                            @Override
                            public void onError(Error error) {
                                LogUtil.debug("EventReport", error.getMessage());
                            }
                        });
                    }
                    if(eventType==AdEventType.AD_EVENT_TYPE_Skip){
                        record = new AdEventRecord(splashADItem.getCampaignID(), splashADItem.getCreativeID(), eventToken, System.currentTimeMillis(),eventType.getCode()+200, shareOnClose, eventId);
                        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(record, new DbCallback() {
                            @Override
                            public void onSuccess(Object obj) {}
                            @Override
                            public void onError(Error error) {
                                LogUtil.debug("EventReport", error.getMessage());
                            }
                        });
                    }
                    if(eventType==AdEventType.AD_EVENT_TYPE_Finished) {
                        record = new AdEventRecord(splashADItem.getCampaignID(), splashADItem.getCreativeID(), eventToken, System.currentTimeMillis(), eventType.getCode() + 200, shareOnClose, eventId);
                        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).insert(record, new DbCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                            }

                            @Override
                            public void onError(Error error) {
                                LogUtil.debug("EventReport", error.getMessage());
                            }
                        });
                    }
            }
    }

}
