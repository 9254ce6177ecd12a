/*
 * Lists two written testimonials and one video link, and opens the video when its image is tapped.
 * The adapter tags each row's image with its position, and VideoClick reads that tag back to pick
 * the entry in arrSS. GlobalHandler is created on the first start and notified on every start and
 * stop.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvania.prakritiprakashan.gsapp.R;

import java.util.ArrayList;

public class SuccessStories extends Activity {
	TopBarHandler topbar;
	ListView list_stories;
	ArrayList<String> arrSS;
	GlobalHandler GH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_success_stories_list);

		topbar = new TopBarHandler(this);

		list_stories = (ListView) findViewById(R.id.list_SS);
        arrSS = new ArrayList<>();
        arrSS.add(getResources().getString(R.string.testimonial1));
        arrSS.add(getResources().getString(R.string.testimonial2));
        // Position 2 is the only entry used as a URL; the adapter shows the video image only for
        // positions 2 and up.
        arrSS.add("https://www.youtube.com/watch?v=Nex1vSBkvy8");

		SSAdapter adapter = new SSAdapter(this, arrSS);

		list_stories.setAdapter(adapter);
		list_stories.setDividerHeight(20);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Created once and kept for later starts; onStop depends on onStart having run first.
		if (GH == null)
			GH = new GlobalHandler(this);

		GH.OnResumeHandler();

	}

	@Override
	protected void onStop() {
		super.onStop();
		GH.OnPauseHandler();
	}

	public class SSAdapter extends BaseAdapter {

		Context context;
		ArrayList<String> arrWS;

		public SSAdapter(Context context, ArrayList<String> arrWS) {
			this.context = context;
			this.arrWS = arrWS;
		}

		@Override
		public int getCount() {
			return arrWS.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View rowView = null;
			try {
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
					rowView = convertView;
				} else {
					rowView = LayoutInflater.from(context).inflate(
							R.layout.row_success_stories, null);
					holder = new ViewHolder();
					rowView.setTag(holder);

					holder.row_img_ss = (ImageView) rowView
							.findViewById(R.id.btn_row_video_testimonial);
					holder.row_btn_testi1 = (Button) rowView
							.findViewById(R.id.btn_row_written_testimonial);

                    holder.row_divider = (LinearLayout) rowView
                            .findViewById(R.id.lay_ss_divider);
				}

				// VideoClick turns this tag back into an index, so it is reset on every bind,
				// including recycled rows.
				holder.row_img_ss.setTag(position);

				// Rows 0 and 1 show the testimonial text on the button and hide the image and
				// divider; later rows show the "Video Testimonial" label, the divider and the
				// image.
				if (position < 2) {
					holder.row_btn_testi1.setVisibility(View.VISIBLE);
					holder.row_btn_testi1.setText(arrWS.get(position));
                    holder.row_img_ss.setVisibility(View.GONE);
                    holder.row_divider.setVisibility(View.GONE);
				} else {

					holder.row_btn_testi1.setText("Video Testimonial");
					holder.row_btn_testi1.setVisibility(View.VISIBLE);
                    holder.row_divider.setVisibility(View.VISIBLE);
					holder.row_img_ss.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
				Log.d("Exception=", "" + ex.getMessage());
			}
			catch (OutOfMemoryError ex) {
				Log.d("OOM", "" + ex.getMessage());
			}
			return rowView;
		}

		class ViewHolder {
			ImageView row_img_ss;
			Button row_btn_testi1;
            LinearLayout row_divider;
		}

	}

	public void VideoClick(View v) {
		try {
			// Reads the clicked view's position tag, e.g. tag 2 opens the YouTube entry with
			// ACTION_VIEW; a missing tag or a failed start is caught and ignored.
			int tag = Integer.parseInt(v.getTag().toString());

			Intent videoIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(arrSS.get(tag)));
			startActivity(videoIntent);

		} catch (Exception ex) {

		}
	}
}
