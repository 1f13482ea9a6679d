package com.dorrarex.SDK;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DorrarexRoutes;
import standin.StandInServer;

/**
 * Each test starts from a fresh SDK (its singletons reset), the stand-in servers and a connected
 * device whose connectivity broadcast is sticky, as the system's is.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected final Dorrarex sdk = Dorrarex.sharedInstance();
    protected StandInServer server;
    protected Application app;
    protected Activity activity;

    @Before
    public void setUpSdk() throws Exception {
        newProcess();
        server = StandInServer.start();
        DorrarexRoutes.install(server);
        app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Lets the last test's background work end: no thread in the SDK's code, and no request and no
     * main-looper task for 0.4 s (at most 20 s).
     */
    @After
    public void settle() throws Exception {
        int seen = -1;
        for (int i = 0; i < 50 && (seen != server.requests.size() || sdkBusy() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            seen = server.requests.size();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(400);
        }
    }

    private static boolean sdkBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()
                    && Arrays.stream(thread.getValue()).anyMatch(f -> f.getClassName().startsWith("com.dorrarex.SDK"))) {
                return true;
            }
        }
        return false;
    }

    /** The SDK as a new process finds it: singletons and log events held in memory blank, files and preferences kept. */
    protected void newProcess() throws Exception {
        for (Object single : new Object[]{sdk, AdPreloadManager.getInstance(), AppConfig.getInstance(), AppInfoManager.getInstance(), LogReportConfig.getInstance()}) {
            renew(single);
        }
        Field field = LogCache.class.getDeclaredField("pending");
        field.setAccessible(true);
        List<?> pending = (List<?>) field.get(null);
        synchronized (pending) {
            pending.clear();
        }
        for (Class<?> type : new Class<?>[]{DBHelper.class, FileCacheManager.class, NetworkUtils.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private static void renew(Object single) throws Exception {
        Constructor<?> fresh = single.getClass().getDeclaredConstructor();
        fresh.setAccessible(true);
        Object blank = fresh.newInstance();
        for (Field f : single.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(single, f.get(blank));
            }
        }
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Waits until an ad is ready to play, then asks the SDK once: each hasPreloadAD call has a
     * thread record a call event in the database, so polling it floods the database's one worker.
     */
    protected void waitForAd() throws InterruptedException {
        waitFor(() -> AdPreloadManager.getInstance().getNextPlayableAd() != null);
        assertTrue(sdk.hasPreloadAD());
    }

    protected int count(String request) {
        return server.requests(request).size();
    }

    /** The stored rows of a record class. */
    protected List<HashMap> rows(Class<?> type) {
        List<HashMap> rows = new ArrayList<>();
        DBHelper.getInstance(app).findAll(type, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
                rows.addAll((List) result);
            }

            @Override
            public void onError(Error error) {
            }
        }, true);
        return rows;
    }

    /** The stored ads. */
    protected List<AdItem> stored() {
        List<AdItem> ads = new ArrayList<>();
        for (HashMap row : rows(AdItem.class)) {
            ads.add(AdItem.fromMap(row));
        }
        return ads;
    }

    /** The views of a type under the root, in drawing order. */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Runs the action with System.exit turned into a SecurityException, as the ad activities end. */
    protected static void exitingWith(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            action.run();
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
