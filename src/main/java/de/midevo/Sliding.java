/*
 * A LinearLayout with the two-argument constructor that layout inflation needs, and no behavior of
 * its own.
 */
package de.midevo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The popup panel of the profile tabs, shown and hidden with setVisibility. */
public class Sliding extends LinearLayout {

	public Sliding(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
