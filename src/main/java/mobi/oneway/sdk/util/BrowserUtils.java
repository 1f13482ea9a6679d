/*
 * Opens a URL through an ACTION_VIEW intent started from the given activity.
 */
package mobi.oneway.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {

    public static void openUrl(Activity act, String url) {
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
