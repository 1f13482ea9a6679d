package com.dorrarex.SDK;

/**
 * Logs an uncaught exception through the listener, then hands it to the handler that was there
 * before, or, where there was none, prints it as the thread's group would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private ReportListener listener;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (listener != null) {
            listener.logException(e, String.valueOf(e.getMessage()), thread.getName());
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
        }
    }
}
