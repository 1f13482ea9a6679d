package com.zalbevo.video;

import android.content.Context;

final class TrackPrefs {

    protected static String getTrackId(Context context) {
        String trackId = StorageUtils.getPreference(context, "video_track_id", "");
        return trackId;
    }

    protected static String getVideoList(Context context, String challan) {
        String content = StorageUtils.getPreference(context, challan + "_videolist", "");
        return content;
    }
    
    protected static String getAppId(Context context){
    	return StorageUtils.getPreference(context, "app_id", "");
    }

}
