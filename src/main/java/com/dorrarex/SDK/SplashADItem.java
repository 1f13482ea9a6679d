/*
 * Holds one splash ad as the server's JSON text plus a show counter, and reads every field from
 * that text when asked. Its createDownloadInfo view lets the downloader fetch the image into the
 * splash cache, in a file named after the image checksum.
 */
package com.dorrarex.SDK;

import com.dorrarex.SDK.download.DownloadInfo;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cached splash ad: the server's JSON for it and how often it was shown.
 */
public class SplashADItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a String because org.json.JSONObject is not Serializable.
     */
    private final String adData;
    private int playCount;

    SplashADItem(JSONObject json) {
        adData = json.toString();
    }

    private JSONObject data() {
        try {
            // Parsed again on every getter call, so each read costs one parse.
            return new JSONObject(adData);
        } catch (JSONException e) {
            // Bad JSON yields an empty object, so the getters return 0, "" or null and do not
            // throw.
            return new JSONObject();
        }
    }

    public String getAdData() {
        return adData;
    }

    public long getCampaignID() {
        return data().optLong("campaignID");
    }

    public long getCreativeID() {
        return data().optLong("creativeID");
    }

    public String getAdId() {
        // campaignID 12 and creativeID 34 give "12_34"; missing ids read as 0.
        return getCampaignID() + "_" + getCreativeID();
    }

    public int getPlayCount() {
        return playCount;
    }

    /**
     * Counts one more show.
     */
    public void incrementPlayCount() {
        playCount++;
    }

    public String getResourceUrl() {
        return data().optString("imageURL");
    }

    public String getResourceKey() {
        return data().optString("imageMD5");
    }

    public String getActionUrl() {
        // Null, not "", when the field is absent, unlike the tracking URLs.
        return data().optString("actionURL", null);
    }

    public String getPlayId() {
        return data().optString("requestID", null);
    }

    public int getTrackingMode() {
        return data().optInt("ifClientTracking");
    }

    public String getShowTrackingUrl() {
        return data().optString("impressionTrackingUrl");
    }

    public String getClickTrackingUrl() {
        return data().optString("clickTrackingUrl");
    }

    File getImageFile() {
        // Named by the checksum, so ads with the same image checksum share one file.
        return new File(FileCacheManager.getSplashDir(), getResourceKey());
    }

    public DownloadInfo createDownloadInfo() {
        return new DownloadInfo() {
            @Override
            public String getUrl() {
                return getResourceUrl();
            }

            @Override
            public String getChecksum() {
                return getResourceKey();
            }

            @Override
            public File getFile() {
                return getImageFile();
            }

            @Override
            public String getFileName() {
                return getAdId();
            }

            @Override
            public String getRequestId() {
                return getPlayId();
            }
        };
    }
}
