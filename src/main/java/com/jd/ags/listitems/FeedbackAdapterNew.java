/*
 * Shows feedback entries as plain list rows from list_item_feedback, each with the trimmed
 * feedback text and the person's name. The constructor stores the screen width less 10dp, as
 * FeedbackAdapter does. Rows here have no scroll view and no touch handling. getView only reuses
 * or inflates a row and sets its two texts.
 */
package com.jd.ags.listitems;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.model.FeedbackModelSync;

import java.util.ArrayList;

public class FeedbackAdapterNew extends BaseAdapter {

	private LayoutInflater inflater = null;
	Context context;
	ArrayList<FeedbackModelSync.feedback> feedbacks;

	float downXValue, downYValue;

	float density = 0;
	float width = 0;

	public class Holder {
		TextView txtFeedback;
		TextView txtPersonName;
	}

	public FeedbackAdapterNew(Activity act,
			ArrayList<FeedbackModelSync.feedback> items) {
		this.context = act;
		this.feedbacks = items;

		density = context.getResources().getDisplayMetrics().density;
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		width = metrics.widthPixels;
		// Screen width minus 10dp, converted with dpToPx. At 240 dpi, 10dp is 15 px.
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
		// Returns the position rather than the feedback entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public float dpToPx(int dp) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Scales dp by densityDpi over 160, so a 160 dpi screen maps 1dp to 1 px.
		return dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		Holder holder = null;

		try {
			if (view != null) {
				holder = (Holder) view.getTag();
			} else {
				view = inflater.inflate(R.layout.list_item_feedback, null);

				holder = new Holder();
				view.setTag(holder);

				float px = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 120, context
								.getResources().getDisplayMetrics());

				holder.txtFeedback = (TextView) view
						.findViewById(R.id.txt_feedback);
				holder.txtPersonName = (TextView) view
						.findViewById(R.id.txt_personname);
				view.setTag(holder);
			}

			// Leading and trailing blanks are trimmed. A null text throws and is caught below, and
			// the row keeps whatever texts it already showed.
			String feedbackText = feedbacks.get(position).feedbacks_text
					.trim();
			// The SpannableString carries no spans, so the text shows as plain.
			SpannableString content = new SpannableString(feedbackText);
			holder.txtFeedback.setText(content);

			holder.txtPersonName
					.setText(feedbacks.get(position).feedbacks_person_name);

		} catch (Exception ex) {
			Log.d("Error=", "" + ex.getMessage());
		}
		return view;
	}
}
