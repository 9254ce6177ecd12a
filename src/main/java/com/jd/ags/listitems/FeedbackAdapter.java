/*
 * Shows feedback cards, each a text inside its own ScrollView with the person's name below. Each
 * card is sized to the screen width less 10dp. The constructor measures the screen once and stores
 * that width, and getView applies it to each card's scroll view and sets the texts. A touch
 * listener on every scroll view compares each move with the down point kept in the adapter's
 * shared fields. When the gesture is mostly vertical, it stops the parent from intercepting, so
 * the card's own text scrolls.
 */
package com.jd.ags.listitems;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.model.FeedbackModelSync;
import com.jd.ags.ui.TwoWayAbsListView;

import java.util.ArrayList;

public class FeedbackAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	Context context;
	ArrayList<FeedbackModelSync.feedback> feedbacks;

	/**
	 * Down point of the latest touch on any card. One pair of values is shared by every row's
	 * listener.
	 */
	float downXValue, downYValue;

	float density = 0;
	float width = 0;

	public class Holder {
		TextView txtFeedback;
		TextView txtPersonName;
		ScrollView scroll;
		LinearLayout lay_main;
	}

	public FeedbackAdapter(Activity act,
			ArrayList<FeedbackModelSync.feedback> items) {
		this.context = act;
		this.feedbacks = items;

		density = context.getResources().getDisplayMetrics().density;
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Screen width in pixels less 10dp. For example, 1080 px on a 480 dpi screen gives 1080 -
		// 30 = 1050.
		width = metrics.widthPixels;
		width = width - dpToPx(10);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return feedbacks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the feedback entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Converts dp to pixels by scaling with densityDpi over the 160 dpi baseline, so 10dp at 320
	 * dpi gives 20 px.
	 */
	public float dpToPx(int dp) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		return dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		Holder holder = null;

		try {
			if (view != null) {
				holder = (Holder) view.getTag();
			} else {
				view = inflater.inflate(R.layout.grid_item_comment, null);

				holder = new Holder();
				view.setTag(holder);

				float px = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 120, context
								.getResources().getDisplayMetrics());

				holder.scroll = (ScrollView) view
						.findViewById(R.id.lay_scroll_feedback);
				holder.lay_main = (LinearLayout) view
						.findViewById(R.id.lay_main);
				holder.txtFeedback = (TextView) view
						.findViewById(R.id.txt_feedback);
				holder.txtPersonName = (TextView) view
						.findViewById(R.id.txt_personname);
				view.setTag(holder);
			}

			// The scroll view's width is reset on every bind, so recycled views also take the
			// computed width. With no layout params yet, the width is left unchanged.
			TwoWayAbsListView.LayoutParams rlp = (TwoWayAbsListView.LayoutParams) holder.scroll.getLayoutParams();
			if (rlp != null) {
				rlp.width = (int) width;
				holder.scroll.setLayoutParams(rlp);
			}
			holder.txtFeedback.setText(feedbacks.get(position).feedbacks_text
					.trim());

			holder.txtPersonName
					.setText(feedbacks.get(position).feedbacks_person_name);

			// A new listener replaces the old one on each bind.
			holder.scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						downXValue = event.getX();
						downYValue = event.getY();
						Log.v("", "= " + downYValue);
					}
						break;

					case MotionEvent.ACTION_MOVE: {
						float currentX = event.getX();
						float currentY = event.getY();

						// The larger axis of movement decides the direction. A down at (100, 50)
						// and a move to (105, 90) give 5 against 40, so the gesture counts as
						// vertical. Horizontal moves only log, which leaves the parent free to
						// take them.
						if (Math.abs(downXValue - currentX) > Math.abs(downYValue
								- currentY)) {
							Log.v("", "x");
							if (downXValue < currentX) {
								Log.v("", "right");
							}
							if (downXValue > currentX) {
								Log.v("", "left");
							}
						} else {
							Log.v("", "y ");
							if (downYValue < currentY) {
								Log.v("", "down");
								// Keeps the parent list from taking over the gesture, so this
								// ScrollView scrolls its text instead.
								v.getParent().requestDisallowInterceptTouchEvent(true);
							}
							if (downYValue > currentY) {
								Log.v("", "up");
								v.getParent().requestDisallowInterceptTouchEvent(true);
							}
						}

					}
						break;
					default:
						break;
					}
					// Returning false leaves the event to the ScrollView's own handling.
					return false;
				}
			});

		} catch (Exception ex) {
			Log.d("Error=", "" + ex.getMessage());
		}
		return view;
	}
}
