/*
 * An ImageView that can be inflated from layout XML, adding nothing to ImageView itself.
 */
package com.jd.ags.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the enlarged gallery image.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
