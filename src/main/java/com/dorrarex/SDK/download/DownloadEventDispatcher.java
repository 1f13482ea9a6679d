/*
 * Turns download events into listener callbacks on the app's main thread. Each send method builds
 * a Message and posts it to a Handler bound to the main looper, and handleMessage routes it by its
 * what code to the matching listener call. Callbacks therefore run later, in posting order, and
 * not on the thread doing the download. A cancel is reported through onFailure, so the listener
 * gets the same call for a cancel as for a failure.
 */
package com.dorrarex.SDK.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class DownloadEventDispatcher {

    private static final int DOWNLOAD_START = 1;
    private static final int DOWNLOAD_SUCCESS = 2;
    private static final int DOWNLOAD_ERROR = 3;
    private static final int DOWNLOAD_CANCEL = 4;

    private final DownloadListener listener;
    private final DownloadItem item;
    private final Handler mainHandler;

    public DownloadEventDispatcher(Context context, DownloadItem item, DownloadListener listener) {
        this.listener = listener;
        this.item = item;
        // Bound to the main looper, so every listener callback runs on the main thread.
        mainHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DownloadEventDispatcher.this.dispatchMessage(msg);
            }
        };
    }

    /**
     * obtainMessage takes a pooled Message and sets this handler as its target; no payload is
     * carried because the dispatcher already holds the item.
     */
    private Message createMessage(int what, Object obj) {
        Message msg;
        if (mainHandler != null) {
            msg = mainHandler.obtainMessage(what, obj);
        } else {
            msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
        }
        return msg;
    }

    private void postMessage(Message msg) {
        if (mainHandler != null) {
            mainHandler.sendMessage(msg);
        } else {
            dispatchMessage(msg);
        }
    }

    private void dispatchMessage(Message msg) {

        switch (msg.what) {
            case DOWNLOAD_START:
                notifyStart();
                break;
            case DOWNLOAD_SUCCESS:
                notifySuccess();
                break;
            case DOWNLOAD_ERROR:
                notifyError();
                break;
            case DOWNLOAD_CANCEL:
                notifyCancel();
                break;
        }
    }

    private void notifyStart() {
        // A null listener or item drops the event silently; the same check guards every notify
        // method.
        if (listener != null && item != null) {
            listener.onStart(item);
        }
    }

    private void notifySuccess() {
        if (listener != null && item != null) {
            listener.onSuccess(item);
        }
    }

    private void notifyError() {
        if (listener != null && item != null) {
            listener.onFailure(item);
        }
    }

    private void notifyCancel() {
        if (listener != null && item != null) {
            listener.onFailure(item);
        }
    }

    void sendSuccess() {
        postMessage(createMessage(DOWNLOAD_SUCCESS, null));
    }
    void sendCancel() {
        postMessage(createMessage(DOWNLOAD_CANCEL, null));
    }
    void sendStart() {
        postMessage(createMessage(DOWNLOAD_START, null));
    }
}
