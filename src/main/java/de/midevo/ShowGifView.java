/*
 * Downloads the whole GIF on a new thread into a byte array, then decodes it into a Movie on the
 * main thread and asks for layout and drawing. Until then the view measures as a plain View and
 * draws nothing. Afterwards it takes the movie's own size, and each onDraw picks the frame for the
 * elapsed time and invalidates the view again, so drawing continues.
 */
package de.midevo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Plays the animated GIF at a url, fetched off the UI thread. */
public class ShowGifView extends View {

	byte[] gif;
	Movie movie;
	private long movieStart;

	public ShowGifView(Context context, final String url) {
		super(context);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final byte[] fetched = fetch(url);
				handler.post(new Runnable() {
					public void run() {
						if (fetched != null) {
							gif = fetched;
							movie = Movie.decodeByteArray(gif, 0, gif.length);
							requestLayout();
							invalidate();
						}
					}
				});
			}
		}).start();
	}

	private static byte[] fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			Log.e("ShowGifView", "Could not fetch " + url + ": " + e);
			return null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(movie.width(), movie.height());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// The first drawn frame fixes the start, so playback begins at frame zero when the picture
		// appears rather than when the view was built.
		if (movieStart == 0) {
			movieStart = now;
		}
		// A GIF that reports no duration loops over 1000 ms, which avoids a modulo by zero. With a
		// duration of 800 and 1900 ms elapsed, setTime gets 300.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		movie.draw(canvas, 0, 0);
		invalidate();
	}
}
