/*
 * Returns 0 from maxSize(), which ImageLoader reads as no limit, so pictures keep their fetched
 * size and are cached under their own keys.
 */
package de.midevo;

import android.content.Context;

/** An ImageLoader that shows the pictures at full size: pictures, banner and claps. */
public class ImageLoaderFull extends ImageLoader {

	public ImageLoaderFull(Context context) {
		super(context);
	}

	@Override
	protected int maxSize() {
		return 0;
	}
}
