/*
 * Builds the dialog once, in the constructor; show opens it and returns the view for chaining, and
 * dismiss closes it. However the dialog closes, whether by the Close button, the back key or
 * dismiss, the close listener runs if one is set.
 */
package com.ixderia.sgsdk.tgsdklib.testsuite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog, built in code, listing a scene's ad networks, one line each with whether its settings
 * are present and whether it can show.
 */
public class TestView {

    public interface CloseListener {
        void onClose();
    }

    private final AlertDialog dialog;
    private CloseListener closeListener;

    public TestView(Activity activity, String scene, List<TestItem> items) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (TestItem item : items) {
            TextView row = new TextView(activity);
            // For example, "unityads  params: ok  ready: no".
            row.setText(item.name + "  params: " + (item.paramsOk ? "ok" : "missing") + "  ready: " + (item.canShow ? "yes" : "no"));
            list.addView(row);
        }
        dialog = new AlertDialog.Builder(activity).setTitle("TGSDK test : " + scene).setView(list)
                .setNegativeButton("Close", null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Read at dismiss time, so the listener can be set after show.
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public TestView show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }
}
