/*
 * Shows an image from the memory cache at once when it is there; otherwise a two-thread pool
 * downloads and decodes it, caches a bitmap that decoded and posts back to the view's thread.
 * There the result is applied only if the view's tag still equals the url, and a failure goes to
 * the listener. The cache is guarded by the instance lock.
 */
package com.fentenix.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pay type icons off the main thread and keeps them in memory. A view whose tag no longer
 * names the url (a reused row) is left alone.
 */
public class ImageLoader {
	private static ImageLoader instance = new ImageLoader();
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public static ImageLoader getInstance() {
		return instance;
	}

	public synchronized void clearCache() {
		cache.clear();
	}

	public void displayImage(final ImageView view, final String url, final ImageLoadListener listener) {
		Bitmap cached;
		synchronized (this) {
			cached = cache.get(url);
		}
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					// A thrown error and a stream that does not decode both leave the bitmap null;
					// null is not cached, so a later call downloads again.
					bitmap = null;
				}
				final Bitmap loaded = bitmap;
				if (loaded != null) {
					synchronized (ImageLoader.this) {
						cache.put(url, loaded);
					}
				}
				view.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(view.getTag())) {
							return;
						}
						if (loaded != null) {
							view.setImageBitmap(loaded);
						} else {
							listener.onLoadingFailed(url, view);
						}
					}
				});
			}
		});
	}
}
