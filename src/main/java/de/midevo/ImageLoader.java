/*
 * Puts a picture into an ImageView from a memory cache shared by all loaders. On a miss it shows a
 * placeholder, fetches the picture on a three-thread pool, scales it to maxSize() and caches it,
 * then sets it on the main thread. The wanted map keeps the latest URL asked for each view, so a
 * late fetch for a view that has since been given a newer URL does not overwrite it.
 */
package de.midevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from the portal in ImageViews: fetched off the UI thread, kept for the next call,
 * a placeholder until they arrive. This one scales them down to list thumbnails.
 */
public class ImageLoader {

	private static final int THUMBNAIL_SIZE = 100;
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	private final Map<ImageView, String> wanted = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/** Largest side of the shown picture in pixels, 0 for the full size. */
	protected int maxSize() {
		return THUMBNAIL_SIZE;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		wanted.put(imageView, url);
		// The key carries the size, so a thumbnail and a full-size copy of one URL are cached
		// apart: with size 100 and url u the key is "100:u".
		final String key = maxSize() + ":" + url;
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.no_image);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap fetched = scaled(ImageHelper.downloadBitmap(url));
				// A failed fetch is not cached, so the next call for the URL tries again, and the
				// placeholder stays.
				if (fetched == null) {
					return;
				}
				cache.put(key, fetched);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(wanted.get(imageView))) {
							imageView.setImageBitmap(fetched);
						}
					}
				});
			}
		});
	}

	private Bitmap scaled(Bitmap bitmap) {
		// Example: a 400x200 bitmap with size 100 gives largest 400 and a 100x50 result. A null
		// bitmap gives largest 0 and comes back unchanged.
		int largest = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (maxSize() == 0 || largest <= maxSize()) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize() / largest,
				bitmap.getHeight() * maxSize() / largest, true);
	}
}
