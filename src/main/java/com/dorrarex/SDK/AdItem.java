/*
 * Holds one ad's metadata (video and end-card URLs, checksums, sizes, ids, score, tracking URLs)
 * and converts it from three inputs (a stored map, a full JSON object, a brief JSON object) and
 * into a map for storage. The IDataItem table methods that have bodies pass the fixed table name
 * ADDownloadedTable to the given DbOperator, and insert writes toMap's output. Local cache paths
 * come from the checksums: the video file is named after videoMD5, and the end-card zip and its
 * extracted index.html after endCardMD5. Those checksums must therefore be set before isReady,
 * extractIfNeeded or the two download descriptors are used.
 */
package com.dorrarex.SDK;

import com.dorrarex.SDK.download.DownloadInfo;
import com.dorrarex.SDK.orm.DbOperator;
import com.dorrarex.SDK.orm.IDataItem;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem implements IDataItem, Serializable
{
    private static final long serialVersionUID = 1L;

    private int videoHeight;
    private String displayZipUrl;
    private long campaignID;
    private String mp4DisplayUrl;
    private int videoWidth;
    private int videoSize;
    private int endCardFileSize;
    private String displayZipMD5;
    private long creativeID;
    private String mp4URL;
    private String endCardMD5;
    private String videoMD5;
    private int displayZipFileSize;
    private String endCardURL;
    private int playCount;
    private int actionType;
    private long score;
    private long createTime;
    private long expireTime;
    private int iecOrientionType;

    private int ifCanPlay;
    private boolean autorotation;

    /**
     * Both tracking URLs start as empty strings rather than null, so their getters return non-null
     * text until a setter replaces it.
     */
    private String impressionTrackingUrl = "";
    private String clickTrackingUrl = "";

    private String actionURL;
    private String requestID;
    private int ifClientTracking;

    /**
     * Reads only the keys that are present; a missing key leaves the field at its Java default.
     * Whole-number values are cast to Long and narrowed, while campaignID and creativeID must be
     * decimal strings (e.g. "1024" becomes 1024L) and autorotation must be a string. A value of
     * another type throws ClassCastException, and a null under a present numeric key fails when
     * unboxed or parsed. Nothing here catches these, so one bad entry aborts the whole rebuild.
     */
    public static AdItem fromMap(HashMap map)
    {
        AdItem item = new AdItem();
        if (map.containsKey("videoHeight"))
        {
            // intValue keeps only the low 32 bits, so a stored value above Integer.MAX_VALUE wraps
            // to a negative or smaller number.
            item.setVideoHeight(((Long) map.get("videoHeight")).intValue());
        }
        if (map.containsKey("ifCanPlay"))
        {
            item.setIfCanPlay(((Long) map.get("ifCanPlay")).intValue());
        }

        if (map.containsKey("displayZipUrl"))
        {
            item.setDisplayZipUrl((String) map.get("displayZipUrl"));
        }

        if (map.containsKey("campaignID"))
        {
            item.setCampaignID(Long.parseLong((String) map.get("campaignID")));
        }
        
        if(map.containsKey("createTime"))
        {
            // createTime is read only here; neither JSON factory sets it, so JSON-built items keep
            // 0 until setCreateTime is called.
            item.setCreateTime(((Long)map.get("createTime")));
        }

        if (map.containsKey("mp4DisplayUrl"))
        {
            item.setMp4DisplayUrl((String) map.get("mp4DisplayUrl"));
        }

        if (map.containsKey("videoWidth"))
        {
            item.setVideoWidth(((Long) map.get("videoWidth")).intValue());
        }

        if (map.containsKey("videoSize"))
        {
            item.setVideoSize(((Long) map.get("videoSize")).intValue());
        }
        if (map.containsKey("endCardFileSize"))
        {
            item.setEndCardFileSize(((Long) map.get("endCardFileSize")).intValue());
        }
        if (map.containsKey("displayZipMD5"))
        {
            item.setDisplayZipMD5((String) map.get("displayZipMD5"));
        }

        if (map.containsKey("creativeID"))
        {
            item.setCreativeID(Long.parseLong((String) map.get("creativeID")));
        }

        if (map.containsKey("mp4URL"))
        {
            item.setMp4URL((String) map.get("mp4URL"));
        }

        if (map.containsKey("playCount"))
        {
            item.setPlayCount(((Long) map.get("playCount")).intValue());
        }

        if (map.containsKey("endCardMD5"))
        {
            item.setEndCardMD5((String) map.get("endCardMD5"));
        }
        if (map.containsKey("videoMD5"))
        {
            item.setVideoMD5((String) map.get("videoMD5"));
        }
        if (map.containsKey("displayZipFileSize"))
        {
            item.setDisplayZipFileSize(((Long) map.get("displayZipFileSize")).intValue());
        }
        if (map.containsKey("endCardURL"))
        {
            item.setEndCardURL((String) map.get("endCardURL"));
        }
        if (map.containsKey("actionType"))
        {
            item.setActionType(((Long) map.get("actionType")).intValue());
        }
        if (map.containsKey("score"))
        {
            item.setScore(((Long) map.get("score")).longValue());
        }
        if (map.containsKey("iecOrientionType"))
        {
            item.setIecOrientionType(((Long) map.get("iecOrientionType")).intValue());
        }
        if (map.containsKey("autorotation"))
        {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
            // including null, gives false.
            item.setAutorotation(Boolean.parseBoolean((String) map.get("autorotation")));
        }
        if (map.containsKey("expireTime"))
        {
            item.setExpireTime(((Long) map.get("expireTime")));
        }
        if (map.containsKey("impressionTrackingUrl"))
        {
            item.setImpressionTrackingUrl(((String) map.get("impressionTrackingUrl")));
        }
        if (map.containsKey("clickTrackingUrl"))
        {
            item.setClickTrackingUrl(((String) map.get("clickTrackingUrl")));
        }

        if(map.containsKey("ifClientTracking"))
        {
            item.setIfClientTracking(((Long) map.get("ifClientTracking")).intValue());
        }
        // requestID is restored here, but neither JSON factory reads it, so it reaches JSON-built
        // items only through setRequestID.
        if(map.containsKey("requestID"))
        {
            item.setRequestID((String)map.get("requestID"));
        }
        if(map.containsKey("actionURL"))
        {
            item.setActionURL((String)map.get("actionURL"));
        }
        return item;
    }

    /**
     * Returns null only for a null input. All reads share one try block, so the first
     * JSONException stops every later read. The item is still returned, partly filled, after the
     * stack trace is printed. For example, if videoWidth holds non-numeric text, videoSize and
     * every key checked after it stay at their defaults. playCount, createTime and requestID are
     * never read from JSON.
     */
    public static AdItem fromJson(JSONObject obj)
    {
        if (obj == null)
            return null;

        AdItem item = new AdItem();
        try
        {
            if (obj.has("videoHeight"))
            {
                item.setVideoHeight(obj.getInt("videoHeight"));
            }

            if (obj.has("displayZipUrl"))
            {
                item.setDisplayZipUrl(obj.getString("displayZipUrl"));
            }

            if (obj.has("campaignID"))
            {
                item.setCampaignID(obj.getLong("campaignID"));
            }

            if (obj.has("mp4DisplayUrl"))
            {
                item.setMp4DisplayUrl(obj.getString("mp4DisplayUrl"));
            }

            if (obj.has("videoWidth"))
            {
                item.setVideoWidth(obj.getInt("videoWidth"));
            }

            if (obj.has("videoSize"))
            {
                item.setVideoSize(obj.getInt("videoSize"));
            }
            if (obj.has("endCardFileSize"))
            {
                item.setEndCardFileSize(obj.getInt("endCardFileSize"));
            }
            if (obj.has("displayZipMD5"))
            {
                item.setDisplayZipMD5(obj.getString("displayZipMD5"));
            }

            if (obj.has("creativeID"))
            {
                item.setCreativeID(obj.getLong("creativeID"));
            }

            if (obj.has("mp4URL"))
            {
                item.setMp4URL(obj.getString("mp4URL"));
            }

            if (obj.has("endCardMD5"))
            {
                item.setEndCardMD5(obj.getString("endCardMD5"));
            }
            if (obj.has("videoMD5"))
            {
                item.setVideoMD5(obj.getString("videoMD5"));
            }
            if (obj.has("displayZipFileSize"))
            {
                item.setDisplayZipFileSize(obj.getInt("displayZipFileSize"));
            }
            if (obj.has("endCardURL"))
            {
                item.setEndCardURL(obj.getString("endCardURL"));
            }

            if (obj.has("iecOrientionType"))
            {
                item.setIecOrientionType(obj.getInt("iecOrientionType"));
            }

            if (obj.has("autorotation"))
            {
                item.setAutorotation(obj.getBoolean("autorotation"));
            }

            if (obj.has("actionType"))
            {
                item.setActionType(obj.getInt("actionType"));
            }

            if (obj.has("actionURL"))
            {
                item.setActionURL(obj.getString("actionURL"));
            }

            if (obj.has("score"))
            {
                item.setScore(obj.getLong("score"));
            }

            if (obj.has("ifCanPlay"))
            {
                item.setIfCanPlay(obj.getInt("ifCanPlay"));
            }
            
            if(obj.has("expireTime"))
            {
                item.setExpireTime(obj.getLong("expireTime"));
            }
            
            if(obj.has("impressionTrackingUrl"))
            {
                item.setImpressionTrackingUrl(obj.getString("impressionTrackingUrl"));
            }
            
            if(obj.has("clickTrackingUrl"))
            {
                item.setClickTrackingUrl(obj.getString("clickTrackingUrl"));
            }

            if(obj.has("ifClientTracking"))
            {
                item.setIfClientTracking(obj.getInt("ifClientTracking"));
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Builds a partial item from a short form in which the campaign id arrives under the key "id".
     * Media URLs and checksums stay null, so the file-path and readiness helpers have no checksum
     * to work from on such an item. Like fromJson, the first JSONException ends the reads and the
     * partial item is returned.
     */
    public static AdItem fromBriefJson(JSONObject object)
    {
        if (object == null)
            return null;

        AdItem item = new AdItem();
        try
        {
            if (object.has("id"))
            {
                // getInt returns an int that is widened to long here, so only int-sized ids come
                // through this path.
                item.setCampaignID(object.getInt("id"));
            }
            if (object.has("creativeID"))
            {
                item.setCreativeID(object.getInt("creativeID"));
            }
            if (object.has("score"))
            {
                item.setScore(object.getLong("score"));
            }
            if(object.has("impressionTrackingUrl"))
            {
                item.setImpressionTrackingUrl(object.getString("impressionTrackingUrl"));
            }
            if(object.has("clickTrackingUrl"))
            {
                item.setClickTrackingUrl(object.getString("clickTrackingUrl"));
            }
            if(object.has("actionURL"))
            {
                item.setActionURL(object.getString("actionURL"));
            }
            if(object.has("expireTime"))
            {
                item.setExpireTime(object.getLong("expireTime"));
            }
            if(object.has("ifClientTracking"))
            {
                item.setIfClientTracking(object.getInt("ifClientTracking"));
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Yields map-style text of the two ids and playCount, such as {creativeID=7, campaignID=3,
     * playCount=0}; the key order follows HashMap and is not fixed. If either id is still 0, it
     * falls back to Object's class-name-and-hash text.
     */
    public String toShortString()
    {
        if (this.campaignID != 0 && this.creativeID != 0)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("campaignID", this.campaignID);
            map.put("creativeID", this.creativeID);
            map.put("playCount", this.playCount);
            return map.toString();
        }

        return super.toString();
    }

    /**
     * Puts every instance field into a raw map under its own field name, boxed as Integer, Long,
     * Boolean or String. insert passes this map to DbOperator, so a new field must be added here
     * and in fromMap to survive a round trip through storage.
     */
    public HashMap toMap()
    {
        HashMap map = new HashMap();
        map.put("videoHeight", this.videoHeight);
        map.put("displayZipUrl", this.displayZipUrl);
        map.put("campaignID", this.campaignID);
        map.put("mp4DisplayUrl", this.mp4DisplayUrl);
        map.put("videoWidth", this.videoWidth);
        map.put("videoSize", this.videoSize);
        map.put("endCardFileSize", this.endCardFileSize);
        map.put("displayZipMD5", this.displayZipMD5);
        map.put("creativeID", this.creativeID);
        map.put("mp4URL", this.mp4URL);
        map.put("endCardMD5", this.endCardMD5);
        map.put("videoMD5", this.videoMD5);
        map.put("displayZipFileSize", this.displayZipFileSize);
        map.put("endCardURL", this.endCardURL);
        map.put("playCount", this.playCount);
        map.put("actionType", this.actionType);
        map.put("score", this.score);
        map.put("createTime", this.createTime);
        map.put("ifCanPlay", this.ifCanPlay);
        map.put("iecOrientionType", this.iecOrientionType);
        map.put("autorotation", this.autorotation);
        map.put("expireTime", this.expireTime);
        map.put("impressionTrackingUrl", this.impressionTrackingUrl);
        map.put("clickTrackingUrl", this.clickTrackingUrl);
        map.put("requestID", this.requestID);
        map.put("ifClientTracking", this.ifClientTracking);
        map.put("actionURL",this.actionURL);
        return map;
    }

    public int getIfClientTracking()
    {
        return ifClientTracking;
    }

    public void setIfClientTracking(int ifClientTracking)
    {
        this.ifClientTracking = ifClientTracking;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    // Runs the callback at once when ready; otherwise unzips the end card and hands the callback to the extractor
    public void extractIfNeeded(Runnable onExtractionDone)
    {
        if (!isReady())
        {
            // Extraction starts only when the zip is on disk and index.html is not. If the item is
            // not ready for another reason, such as a missing zip, or a missing video while
            // index.html already exists, the callback is never run here. Callers cannot count on
            // it firing.
            if (getZipFile().exists() && !getIndexFile().exists())
            {
                // The target is the folder that should hold index.html, which is named after
                // endCardMD5 and sits beside the zip.
                ZipExtractor.unzip(getZipFile(), getIndexFile().getParentFile(), onExtractionDone);
            }
        }
        else
        {
            onExtractionDone.run();
        }
    }
    
    public void setActionURL(String actionURL)
    {
        this.actionURL = actionURL;
    }

    public void setAutorotation(boolean autorotation)
    {
        this.autorotation = autorotation;
    }

    public int getActionType()
    {
        return actionType;
    }

    public void setIfCanPlay(int ifCanPlay)
    {
        this.ifCanPlay = ifCanPlay;
    }

    public void setScore(long score)
    {
        this.score = score;
    }

    public void setImpressionTrackingUrl(String impressionTrackingUrl)
    {
        this.impressionTrackingUrl = impressionTrackingUrl;
    }

    public String getActionURL()
    {
        return actionURL;
    }

    public void setActionType(int actionType)
    {
        this.actionType = actionType;
    }

    public void setExpireTime(long expireTime)
    {
        this.expireTime = expireTime;
    }

    public void setClickTrackingUrl(String clickTrackingUrl)
    {
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public long getExpireTime()
    {
        return expireTime;
    }

    public void setRequestID(String requestID)
    {
        this.requestID = requestID;
    }

    public void setVideoHeight(int videoHeight)
    {
        this.videoHeight = videoHeight;
    }

    public void setCampaignID(long campaignID)
    {
        this.campaignID = campaignID;
    }

    /**
     * Each table method here passes ADDownloadedTable plus the caller's arguments straight to
     * DbOperator. The where clause, arguments and callback go through unchanged, and no field of
     * this instance is used except by insert.
     */
    @Override
    public void delete(DbOperator dbOperator, String whereClause, String[] whereArgs, DbCallback dbCallback)
    {
        dbOperator.delete("ADDownloadedTable", whereClause, whereArgs, dbCallback);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator dbOperator, String key, String[] fields, String[] orders, String limit, String offset, DbCallback dbCallback)
    {
        // The key, fields, orders, limit and offset are forwarded as given; how the excess rows
        // are chosen is left entirely to DbOperator.
        dbOperator.deleteBeyondMaxCount("ADDownloadedTable", key, fields, orders, limit, offset, dbCallback);

    }

    public String getImpressionTrackingUrl()
    {
        return impressionTrackingUrl;
    }

    public void setVideoWidth(int videoWidth)
    {
        this.videoWidth = videoWidth;
    }

    public void setCreativeID(long creativeID)
    {
        this.creativeID = creativeID;
    }

    public String getClickTrackingUrl()
    {
        return clickTrackingUrl;
    }

    public void setMp4DisplayUrl(String mp4DisplayUrl)
    {
        this.mp4DisplayUrl = mp4DisplayUrl;
    }

    public void setVideoSize(int videoSize)
    {
        this.videoSize = videoSize;
    }

    public void setDisplayZipUrl(String displayZipUrl)
    {
        this.displayZipUrl = displayZipUrl;
    }

    @Override
    public void find(DbOperator dbOperator, String[] resultColumns, String whereClause, String[] whereArgs, String orderby, DbCallback callback, boolean sync)
    {
        // The sync flag is passed through, so whether the callback runs before this returns
        // depends on DbOperator.
        dbOperator.find("ADDownloadedTable", resultColumns, whereClause, whereArgs, orderby, callback, sync);
    }



    public String getRequestID()
    {
        return requestID;
    }

    public void setEndCardFileSize(int endCardFileSize)
    {
        this.endCardFileSize = endCardFileSize;
    }

    public void setDisplayZipMD5(String displayZipMD5)
    {
        this.displayZipMD5 = displayZipMD5;
    }

    @Override
    public void getCount(DbOperator dbOperator, DbCallback dbCallback)
    {
        dbOperator.getCount("ADDownloadedTable", dbCallback);
    }

    @Override
    public void multiInsert(DbOperator dbOperator, IDataItem[] items, DbCallback dbCallback)
    {

    }

    /**
     * The anonymous DownloadInfo reads the fields when its methods are called, not when it is
     * created. Later setter calls change what it reports.
     */
    public DownloadInfo createVideoDownloadInfo()
    {
        return new DownloadInfo()
        {
            @Override
            public String getUrl()
            {
                return mp4URL;
            }

            @Override
            public String getChecksum()
            {
                return videoMD5;
            }

            @Override
            public File getFile()
            {
                // The target is the videoMD5-named path, so two items that share a videoMD5
                // download to the same file.
                return getVideoFile();
            }

            @Override
            public String getFileName()
            {
                // Same text as getUniqueKey, e.g. "12_345"; it labels the download, while the file
                // on disk is named by checksum.
                return getCampaignID() + "_" + getCreativeID();
            }
            
            @Override
            public String getRequestId(){
            	
            	return requestID;
            }
        };
    }

    public void setDisplayZipFileSize(int displayZipFileSize)
    {
        this.displayZipFileSize = displayZipFileSize;
    }

    public String getMp4URL()
    {
        return mp4URL;
    }

    public void setMp4URL(String mp4URL)
    {
        this.mp4URL = mp4URL;
    }

    /**
     * Reads endCardURL, endCardMD5 and requestID only when its methods are called, like the video
     * descriptor. Its target is the zip, not index.html, so isReady stays false until
     * extractIfNeeded has unpacked it.
     */
    public DownloadInfo createEndCardDownloadInfo()
    {
        return new DownloadInfo()
        {
            @Override
            public String getUrl()
            {
                return endCardURL;
            }

            @Override
            public String getChecksum()
            {
                return endCardMD5;
            }

            @Override
            public File getFile()
            {
                return getZipFile();
            }

            @Override
            public String getFileName()
            {
                return getCampaignID() + "_" + getCreativeID();
            }
            
            @Override
            public String getRequestId(){
            	
            	return requestID;
            }
        };
    }

    public void setIecOrientionType(int iecOrientionType)
    {
        this.iecOrientionType = iecOrientionType;
    }

    public void setEndCardMD5(String endCardMD5)
    {
        this.endCardMD5 = endCardMD5;
    }

    public int getVideoHeight()
    {
        return videoHeight;
    }

    public void setVideoMD5(String videoMD5)
    {
        this.videoMD5 = videoMD5;
    }

    public void setPlayCount(int playCount)
    {
        this.playCount = playCount;
    }

    public long getCampaignID()
    {
        return campaignID;
    }

    public void setEndCardURL(String endCardURL)
    {
        this.endCardURL = endCardURL;
    }

    public String getMp4DisplayUrl()
    {
        return mp4DisplayUrl;
    }

    public int getVideoWidth()
    {
        return videoWidth;
    }

    public long getCreativeID()
    {
        return creativeID;
    }

    public String getEndCardMD5()
    {
        return endCardMD5;
    }

    public String getVideoMD5()
    {
        return videoMD5;
    }

    public int getIecOrientionType()
    {
        return iecOrientionType;
    }

    public boolean isAutorotation()
    {
        return autorotation;
    }

    /**
     * Joins the two ids with an underscore, e.g. campaignID 12 and creativeID 345 give "12_345";
     * any two items with the same pair of ids share one key.
     */
    public String getUniqueKey()
    {
        return getCampaignID() + "_" + getCreativeID();
    }

    public int getPlayCount()
    {
        return playCount;
    }

    /**
     * Changes only the in-memory count; storage sees it only through a later insert or an update
     * whose values carry it.
     */
    protected void incrementPlayCount()
    {
        ++playCount;
    }

    @Override
    public void insert(DbOperator dbOperator, DbCallback callback)
    {
        dbOperator.insert("ADDownloadedTable", this.toMap(), callback);
    }

    @Override
    public void update(DbOperator dbOperator, Map values, String whereClause, String[] whereArgs, DbCallback callback)
    {
        dbOperator.update("ADDownloadedTable", values, whereClause, whereArgs, callback);
    }

    /**
     * Leaves out both times, ifCanPlay, ifClientTracking, requestID and both tracking URLs; toMap
     * holds every field.
     */
    @Override
    public String toString()
    {
        return "ADItem{" +
                "videoHeight=" + videoHeight +
                ", displayZipUrl='" + displayZipUrl + '\'' +
                ", campaignID=" + campaignID +
                ", mp4DisplayUrl='" + mp4DisplayUrl + '\'' +
                ", videoWidth=" + videoWidth +
                ", videoSize=" + videoSize +
                ", endCardFileSize=" + endCardFileSize +
                ", displayZipMD5='" + displayZipMD5 + '\'' +
                ", creativeID=" + creativeID +
                ", mp4URL='" + mp4URL + '\'' +
                ", endCardMD5='" + endCardMD5 + '\'' +
                ", videoMD5='" + videoMD5 + '\'' +
                ", displayZipFileSize=" + displayZipFileSize +
                ", endCardURL='" + endCardURL + '\'' +
                ", playCount=" + playCount +
                ", actionType=" + actionType +
                ", score=" + score +
                ", iecOrientionType=" + iecOrientionType +
                ", autorotation=" + autorotation +
                ", actionURL='" + actionURL + '\'' +
                '}';
    }

    protected File getVideoFile()
    {
        // The path is rebuilt on each call from FileCacheManager's video directory, e.g. videoMD5
        // "ab12" gives <videoDir>/ab12.mp4. A null checksum is concatenated as the text "null".
        return new File(FileCacheManager.getVideoDir().getAbsolutePath() + File.separator + getVideoMD5() + ".mp4");
    }

    protected File getIndexFile()
    {
        // Points into a folder named after the checksum, e.g. <endcardDir>/ab12/index.html, next
        // to <endcardDir>/ab12.zip from getZipFile.
        return new File(FileCacheManager.getEndcardDir().getAbsolutePath() + File.separator + getEndCardMD5() + File.separator + "index.html");
    }

    protected File getZipFile()
    {
        return new File(FileCacheManager.getEndcardDir().getAbsolutePath() + File.separator + getEndCardMD5() + ".zip");
    }

    protected boolean isReady()
    {
        // Checks only that both files exist; their checksums are not compared here.
        return getVideoFile().exists() && getIndexFile().exists();
    }

    protected boolean hasIndexFile()
    {
        // Looks only at the extracted end card and ignores whether the video is present.
        return getIndexFile().exists();
    }
}
