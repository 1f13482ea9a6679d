package com.zalbevo.video;

import android.content.Context;

final class TrackPrefs {

    protected static String getTrackId(Context context) {
        return StorageUtils.getPreference(context, "video_track_id", "");
    }

    protected static String getVideoList(Context context, String placementId) {
        return StorageUtils.getPreference(context, placementId + "_videolist", "");
    }
    
    protected static String getAppId(Context context){
    	return StorageUtils.getPreference(context, "app_id", "");
    }

}
