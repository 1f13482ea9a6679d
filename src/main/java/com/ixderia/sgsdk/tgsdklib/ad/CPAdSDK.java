/*
 * Implements the ad-network adapter contract for the house ad, which has no external network to
 * set up: init, reloadAd, cleanCache, the lifecycle hooks and the reward-video setter do nothing,
 * and checkADSDK and checkParams always pass. Its state is the two listeners given to the setters
 * and the toappid of the last preload. A show needs the cached image, so preload must have
 * finished for the scene, and couldShow checks this by the file's presence. show also needs
 * setADListener called first, because its callbacks go to that listener.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The house cross-promotion ad ("tgcpad"), one per CP scene. Preload fetches the scene's img into
 * the local cache under hashimg and then reports the scene loaded; show puts the image in a dialog
 * whose tap opens the promoted app's url.
 */
public class CPAdSDK implements ITGSDKAD {
    /**
     * Receives the show, click and close reports for every scene; it is read inside the dialog
     * callbacks.
     */
    private ITGADListener adListener;
    /**
     * Optional; it is told only of failed image fetches and is skipped while null.
     */
    private ITGADMonitorListener monitorListener;
    private String toappid;

    /**
     * The toappid of the latest preload; each preload overwrites it, so with several scenes it
     * names the last one started.
     */
    public String toappid() {
        return toappid;
    }

    @Override
    public void init(TGSDKAD ad) {
    }

    @Override
    public boolean checkADSDK(TGSDKAD ad) {
        return true;
    }

    @Override
    public boolean checkParams(TGSDKAD ad) {
        return true;
    }

    @Override
    public String name() {
        return "tgcpad";
    }

    @Override
    public String platformId() {
        return "0";
    }

    @Override
    public String version() {
        return TGSDK.SDKVersion();
    }

    @Override
    public boolean couldShow(TGSDKADConfig config) {
        return new File(TGSDKUtil.localCachePath(), config.hashimg).exists();
    }

    /**
     * The image is written to a temporary file and renamed, so couldShow never sees half of it.
     */
    @Override
    public void preload(Activity activity, TGSDKAD ad, final TGSDKADConfig config, final ITGPreloadListener listener) {
        toappid = config.toappid;
        // The download runs on a new thread, so onCPADLoaded is called on that thread, not on the
        // main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(TGSDKUtil.localCachePath(), config.hashimg);
                File part = new File(file.getPath() + ".part");
                try {
                    InputStream in = new URL(config.img).openStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buf = new byte[8192];
                    // read returns -1 at end of stream, so the loop stops on any count of 0 or
                    // less.
                    for (int n; (n = in.read(buf)) > 0;) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    part.renameTo(file);
                    listener.onCPADLoaded(config.scene);
                } catch (Exception e) {
                    // On any failure the partial file is deleted and the preload listener is not
                    // called; the failure reaches only the monitor listener, and only when one is
                    // set.
                    part.delete();
                    if (monitorListener != null) {
                        monitorListener.onADFetchFailed(name(), String.valueOf(e));
                    }
                }
            }
        }).start();
    }

    @Override
    public void show(final Activity activity, TGSDKAD ad, final TGSDKADConfig config) {
        final Dialog dialog = new Dialog(activity);
        ImageView image = new ImageView(activity);
        // The cached file is decoded at show time; if it cannot be decoded, decodeFile gives null
        // and the dialog shows an empty image.
        image.setImageBitmap(BitmapFactory.decodeFile(new File(TGSDKUtil.localCachePath(), config.hashimg).getPath()));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the url opens, and the dismiss that follows fires
                // the close report, so a tap gives click and then close.
                adListener.onADClick(config.scene);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.url)));
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        // Any dismissal, whether by a tap or the back key, ends in onADClose for the scene.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                adListener.onADClose(config.scene);
            }
        });
        dialog.show();
        // Counted on the TGSDKAD and reported as shown as soon as the dialog opens, before any
        // user action.
        ad.countTGCPAD(config.scene);
        adListener.onShowSuccess(config.scene);
    }

    @Override
    public void reloadAd(Activity activity, TGSDKAD ad) {
    }

    @Override
    public void cleanCache() {
    }

    @Override
    public void setADListener(ITGADListener listener) {
        adListener = listener;
    }

    @Override
    public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
    }

    @Override
    public void setADMonitorListener(ITGADMonitorListener listener) {
        monitorListener = listener;
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
