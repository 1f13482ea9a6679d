/*
 * Callback for a failed image load; it gets the url and the target view.
 */
package com.fentenix.image;

import android.view.View;

public interface ImageLoadListener {
	void onLoadingFailed(String imageUri, View view);
}
