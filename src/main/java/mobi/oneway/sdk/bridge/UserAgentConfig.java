package mobi.oneway.sdk.bridge;

import mobi.oneway.sdk.event.EventGroup;
import mobi.oneway.sdk.event.EventName;
import mobi.oneway.sdk.util.LogUtils;

/**
 * The User-Agent requests send (null: the default one) and the event reports.
 */
public class UserAgentConfig {

    public static String userAgent;

    private static final UserAgentConfig instance = new UserAgentConfig();

    public static UserAgentConfig getInstance() {
        return instance;
    }

    /**
     * Events go to the ad service, whose address the SDK's code does not give, so they are logged.
     */
    public void report(EventGroup group, EventName name, String sessionId, String campaignId, Object... extra) {
        LogUtils.i("report " + group + " " + name + " session=" + sessionId + " campaign=" + campaignId
                + (extra.length > 0 ? " reason=" + extra[0] : ""));
    }
}
