package com.jd.ags.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid of the dashboard's workshops and books/CDs.
 */
public class TwoWayGridView extends TwoWayAbsListView {

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
