/*
 * Queues ad file downloads on a two-thread pool created on first use. downloadAdItem submits a
 * video and an end-card download, and downloadSplashItem one splash image; each becomes a task
 * from DownloadTaskFactory whose listener reports the file's absolute path, ad type and a success
 * flag. submitTask wraps each task in a RetryingCallable and keeps its FutureTask in a list that
 * is pruned of finished tasks on every submit.
 */
package com.dorrarex.SDK.download;

import com.dorrarex.SDK.AdFileDownloadListener;
import com.dorrarex.SDK.AdFileType;
import com.dorrarex.SDK.AdItem;
import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.SplashADItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class AdDownloadManager {

    /**
     * Fixed at two threads, so a third download waits in the pool's queue until one finishes.
     */
    private ExecutorService executor;
    /**
     * Holds queued and running tasks; an entry leaves only when a later submit finds it done.
     */
    private List<FutureTask> tasks;

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }

    /**
     * Both getters lock the same instance monitor, so submitTask can call getTasks inside its own
     * synchronized block, because Java locks are reentrant.
     */
    private List<FutureTask> getTasks() {
        synchronized (this) {
            if (tasks == null) {
                tasks = new ArrayList<>();
            }
            return tasks;
        }
    }

    public void downloadAdItem(AdItem item, AdFileDownloadListener listener, boolean force) {
        submit(AdFileType.FILE_AD_VIDEO_TYPE, item.createVideoDownloadInfo(), listener, force);
        submit(AdFileType.FILE_AD_ENDCARD_TYPE, item.createEndCardDownloadInfo(), listener, force);
    }

    public void downloadSplashItem(SplashADItem item, AdFileDownloadListener listener, boolean force) {
        submit(AdFileType.FILE_AD_SPLASHIMG_TYPE, item.createDownloadInfo(), listener, force);
    }

    /**
     * Downloads one file; the listener hears its path, type and outcome.
     */
    private void submit(AdFileType type, DownloadInfo info, final AdFileDownloadListener listener, boolean force) {
        submitTask(DownloadTaskFactory.createTask(type, Dorrarex.sharedInstance().getContext(), DownloadItem.fromInfo(type, info),
                new DownloadListener() {
                    @Override
                    public void onStart(DownloadItem item) {
                    }

                    @Override
                    public void onSuccess(DownloadItem item) {
                        listener.onADItemDownloadChanged(item.getFile().getAbsolutePath(), item.getAdType(), true);
                    }

                    @Override
                    public void onFailure(DownloadItem item) {
                        // A failure is reported with the same path a success would give, flagged
                        // false.
                        listener.onADItemDownloadChanged(item.getFile().getAbsolutePath(), item.getAdType(), false);
                    }
                }, force));
    }

    /*
     * Notice : We submit a RetryingCallable as the real task to the executor, and it
     * calls the submitted Callable, repeating it while it is a RetryableTask that asks for it.
     */
    public void submitTask(Callable callable) {

        try {
            // RetryingCallable catches any Exception from the delegate and returns null, so the
            // FutureTask completes normally and the outcome reaches callers only through the
            // download listener.
            FutureTask task = new FutureTask(new RetryingCallable(callable));
            // Finished tasks are dropped as new ones come, under the list's lock.
            synchronized (this) {
                getTasks().removeIf(FutureTask::isDone);
                getTasks().add(task);
            }
            getExecutor().submit(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class RetryingCallable implements Callable {

        private Callable delegate;

        public RetryingCallable(Callable delegate) {
            this.delegate = delegate;
        }

        /**
         * Calls the delegate at least once, then again while it is a RetryableTask whose
         * shouldRetry is true; a delegate of any other kind runs exactly once. If the thread is
         * interrupted after a call, or the call throws, retryOrFail is invoked; a thrown exception
         * also ends the loop with no further call. Returns null in all cases.
         */
        public String runWithRetry() {
            try {
                do {
                    delegate.call();
                    if(Thread.currentThread().isInterrupted()) {
                        if(delegate instanceof RetryableTask) {
                            ((RetryableTask)delegate).retryOrFail();
                        }
                    }
                }
                while((delegate instanceof RetryableTask) && ((RetryableTask) delegate).shouldRetry());
            } catch (Exception e) {
                e.printStackTrace();
                if(delegate instanceof RetryableTask) {
                    ((RetryableTask)delegate).retryOrFail();
                }
            }
            return null;
        }

        @Override
        public Object call() {
            return runWithRetry();
        }
    }

    /**
     * Lets a delegate control repetition: shouldRetry is checked after each run, and retryOrFail
     * is called after an interruption or exception.
     */
    interface RetryableTask {
        boolean shouldRetry();
        void retryOrFail();
    }
}
