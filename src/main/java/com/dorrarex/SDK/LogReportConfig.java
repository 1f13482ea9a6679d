/*
 * Holds the logging and reporting settings as a process-wide singleton, set through chained
 * setters and then applied by init. init picks a log directory if none was set, installs a
 * ReportUploader and hands the listener to CrashHandler and ReportDispatcher, so setListener must
 * be called before init to take effect. upload sends a batch on a new background thread through
 * the installed uploader. On success it removes the same number of stored report rows from the
 * database.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dorrarex.SDK.orm.BuryPointDataItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 统计配置
 */
public class LogReportConfig {
    private String logDir;
    private ReportListener listener;

    /**
     * Null until init or setUploader runs; upload needs it set, because the background thread
     * calls getUploader and uses the result directly.
     */
    public LogUploader uploader;

    /**
     * 最大日志文件大小
     */
    private long maxLogSize = 30 * 1024 * 1024;
    private boolean enabled = true;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile LogReportConfig instance;

    private LogReportConfig() {
    }

    public static LogReportConfig getInstance() {
        if (instance == null) {
            synchronized (LogReportConfig.class) {
                if (instance == null) {
                    instance = new LogReportConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 设置最大日志文件大小
     *
     * @param maxLogSize 单位：b
     */
    public LogReportConfig setMaxLogSize(long maxLogSize) {
        this.maxLogSize = maxLogSize;
        return this;
    }

    /**
     * 设置日志文件输出目录
     */
    public LogReportConfig setLogDir(Context context, String outDir) {
        // A null or empty outDir falls back to dorrarex_log under the SDK root dir.
        if (TextUtils.isEmpty(outDir)) {
            this.logDir = AdUtils.getStoragePath(context) + "/dorrarex_log";
        } else {
            this.logDir = outDir;
        }
        return this;
    }

    public LogReportConfig setUploader(LogUploader uploader) {
        this.uploader = uploader;
        return this;
    }

    /**
     * 设置日志监听者
     */
    public LogReportConfig setListener(ReportListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 是否启用，默认true
     */
    public LogReportConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void init(Context context) {
        // A value given to setLogDir is kept. Otherwise the external cache dir is used when shared
        // storage is mounted, and the internal cache dir when it is not.
        if (TextUtils.isEmpty(logDir)) {
            String sdcardState = Environment.getExternalStorageState();
            if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                logDir = context.getExternalCacheDir().getAbsolutePath();
            } else {
                logDir = context.getCacheDir().getAbsolutePath();
            }
        }
        LogUtil.debug("LogReport", logDir);

        // Replaces any uploader passed to setUploader before init.
        setUploader(new ReportUploader(context));

        // Passes the listener current at this moment; a listener set later changes only this
        // class's field until init runs again.
        CrashHandler.getInstance().setListener(listener);

        ReportDispatcher.getInstance().setListener(listener);
    }


    /**
     * 上传数据
     *
     * @param logs
     */
    public void upload(final ArrayList<HashMap<String, Object>> logs) {
        LogUtil.info("upload", "调用此方法，上传日志信息！>>！");

        // The upload and its callbacks run off the caller's thread, so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Reads the uploader through the singleton at run time, so whichever one is
                // installed by then is used.
                LogReportConfig.getInstance().getUploader().upload(logs, new LogUploader.UploadCallback() {

                    @Override
                    public void onUploadSucceeded(List uploadFiles) {
                        LogUtil.info("upload", "日志发送成功！！");
                        // Deletes as many rows as were uploaded, oldest first, so rows stored during
                        // the upload stay.
                        DBHelper.getInstance(Dorrarex.sharedInstance().getContext()).deleteOrdered(BuryPointDataItem.class, "rowid",
                                new String[]{"rowid"}, new String[]{"asc"}, String.valueOf(uploadFiles.size()), "0", new DbCallback() {
                            // A failed delete is only logged, and the uploaded rows stay stored.
                            @Override
                            public void onError(Error error) {
                                LogUtil.error("upload", "删除失败");
                            }

                            @Override
                            public void onSuccess(Object result) {
                                LogUtil.info("upload", "删除成功");
                            }
                        });
                    }

                    @Override
                    public void onUploadFailed(String msg) {
                        // On failure no rows are deleted.
                        LogUtil.error("upload", "日志发送失败：  = " + msg);
                    }
                });
            }
        }).start();
    }

    public LogUploader getUploader() {
        return uploader;
    }

    public void flush(){
        // Delegates to the static LogCache.flush.
        LogCache.flush();
    }
}
