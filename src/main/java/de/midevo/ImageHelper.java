/*
 * Downloads one URL over HttpURLConnection and decodes the bytes into a Bitmap, with ten-second
 * connect and read timeouts.
 */
package de.midevo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches pictures from the portal. */
public class ImageHelper {

	/** The picture at url, or null when it cannot be fetched or decoded. */
	public static Bitmap downloadBitmap(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream gives null for data that is no picture, so that null reaches the
				// caller as well; the finally closes the stream and the connection on either
				// outcome.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.e("ImageHelper", "Could not fetch " + url + ": " + e);
			return null;
		}
	}
}
