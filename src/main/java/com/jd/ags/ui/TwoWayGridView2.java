package com.jd.ags.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid of the gallery's informative and event images.
 */
public class TwoWayGridView2 extends TwoWayAbsListView {

	public TwoWayGridView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
