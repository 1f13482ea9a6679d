/*
 * Binds an IEventReport stub through which a bound client registers callbacks and reaches the
 * shared SDK instance. Each stub method delegates to one Dorrarex method: clear ends the session,
 * flush starts one, getCount and getSessionId return the action type and action url, and the three
 * record calls pass events, floats and maps on. Listeners are kept in a RemoteCallbackList, which
 * drops a callback whose process dies.
 */
package com.dorrarex.SDK.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.dorrarex.SDK.AdEventType;
import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.EventReportCallback;
import com.dorrarex.SDK.IEventReport;

import java.util.Map;

/**
 * Runs in the game's process and carries the ad activities' reports to the SDK.
 */
public class DorrarexService extends Service {
    /**
     * Shared by every binding, since each onBind returns a new stub over this same list.
     */
    private final RemoteCallbackList<EventReportCallback> callbacks = new RemoteCallbackList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new IEventReport.IEventReportStub() {
            @Override
            public void addListener(EventReportCallback callback) {
                callbacks.register(callback);
            }

            @Override
            public void removeListener(EventReportCallback callback) {
                callbacks.unregister(callback);
            }

            @Override
            public void clear() {
                Dorrarex.sharedInstance().sessionEnd();
            }

            @Override
            public void flush() {
                Dorrarex.sharedInstance().sessionStart();
            }

            @Override
            public int getCount() {
                return Dorrarex.sharedInstance().getActionType();
            }

            @Override
            public String getSessionId() {
                return Dorrarex.sharedInstance().getActionUrl();
            }

            @Override
            public void recordEvent(Map event) {
                Dorrarex.sharedInstance().notifyShareSuccess(event);
            }

            @Override
            public void recordFloat(int type, float value) {
                // The integer is turned into an AdEventType by its code before reporting.
                Dorrarex.sharedInstance().adEventReport(AdEventType.fromCode(type), value);
            }

            @Override
            public void recordMap(int type, Map values) {
                Dorrarex.sharedInstance().cLLogEventReport(type, values);
            }
        };
    }
}
