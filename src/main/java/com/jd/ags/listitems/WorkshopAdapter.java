/*
 * Shows workshops in a grid, each with its location, date range, image and a button that opens
 * WorkshopDetails for that item, and filters them by text. getView reads rows from workshops,
 * reformats both dates with GetFormattedDateAsString and loads the image through Picasso's shared
 * instance. The filter works like the book adapter's: orig takes the full list on the first run,
 * and each query searches it across six fields. publishResults then replaces workshops with the
 * matches.
 */
package com.jd.ags.listitems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.WorkshopDetails;
import com.jd.ags.model.WorkshopModelSync;
import com.jd.ags.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WorkshopAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater = null;
	Context context;
	/**
	 * Rows currently shown. Each published filter result replaces this list.
	 */
	ArrayList<WorkshopModelSync.workshop> workshops;
	/**
	 * Full list, set from workshops on the first filter run. Every later search starts from here.
	 */
	ArrayList<WorkshopModelSync.workshop> orig;

	static final String DATEFORMAT1 = "yyyy-MM-dd";
	static final String DATEFORMAT2 = "dd-MMM-yyyy";

	public WorkshopAdapter(Activity act,
			ArrayList<WorkshopModelSync.workshop> workshops) {
		this.context = act;
		this.workshops = workshops;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return workshops.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the workshop entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		TextView txtLocation;
		TextView txtDate;
		Button btnWS;
		ImageView workshopImageView;

	}

	/**
	 * Converts "yyyy-MM-dd" to "dd-MMM-yyyy". Unparseable input is returned as given, and null as
	 * blank, instead of failing. The month name follows the default locale.
	 */
	public static String GetFormattedDateAsString(String inputDate) {

		// A new formatter is made on each call, since SimpleDateFormat instances hold mutable
		// parsing state.
		SimpleDateFormat oDateFormatSource = new SimpleDateFormat(DATEFORMAT1);
		Date dDate = new Date();
		try {
			dDate = oDateFormatSource.parse(inputDate);
		} catch (Exception e) {
			Log.d("", "");
			return inputDate != null ? inputDate : "";
		}

		SimpleDateFormat oDateFormatTarget = new SimpleDateFormat(DATEFORMAT2);
		return oDateFormatTarget.format(dDate);
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		Holder holder = null;

		try {
			if (view != null) {
				holder = (Holder) view.getTag();
			} else {
				// Inflating against parent without attaching gives the row the grid's layout
				// params.
				view = inflater.inflate(R.layout.grid_item_workshop, parent,
						false);

				holder = new Holder();
				view.setTag(holder);

				holder.txtLocation = (TextView) view
						.findViewById(R.id.txt_wslocation);
				holder.txtDate = (TextView) view.findViewById(R.id.txt_wsdate);
				holder.btnWS = (Button) view.findViewById(R.id.btnWS);
				holder.workshopImageView = (ImageView) view
						.findViewById(R.id.workshopImg);
			}

			// The button's tag is the row index as a string, and the button is made visible on
			// each bind.
			holder.btnWS.setTag("" + pos);
			holder.btnWS.setVisibility(View.VISIBLE);

			// Only the first new_info entry is checked, and only when the list has one. When the
			// type contains "Online", the location shows as "Location(Online)".
			if (workshops.get(pos).new_info != null
					&& !workshops.get(pos).new_info.isEmpty()
					&& workshops.get(pos).new_info.get(0).workshop_type
							.contains("Online")) {
				holder.txtLocation.setText(workshops.get(pos).workshop_location
						+ "("
						+ workshops.get(pos).new_info.get(0).workshop_type
						+ ")");
			} else {
				holder.txtLocation
						.setText(workshops.get(pos).workshop_location);
			}
			// Shows the range as "<from> to <to>". Each date is reformatted, or left as given when
			// it does not parse.
			holder.txtDate.setText(GetFormattedDateAsString(workshops
					.get(pos).workshop_fromdate)
					+ " to "
					+ GetFormattedDateAsString(workshops.get(pos).workshop_todate));

			// fit() waits for the image view's measured size and scales the image to it.
			Picasso.get()
					.load(CommonUtils.GetValidURL(workshops.get(pos).workshop_image))
					.fit()
					.into(holder.workshopImageView);

			// pos is fixed when the row binds, but workshops is read at click time. The item sent
			// is whichever entry sits at that index when the button is tapped.
			holder.btnWS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, WorkshopDetails.class);
					// putExtra with this object compiles only because the workshop type is
					// Serializable or Parcelable.
					i.putExtra("Item", workshops.get(pos));
					context.startActivity(i);
				}
			});

		} catch (Exception ex) {
			Log.d("Error=", "" + ex.getMessage());
		}
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				final FilterResults oReturn = new FilterResults();
				final ArrayList<WorkshopModelSync.workshop> results = new ArrayList<WorkshopModelSync.workshop>();
				if (orig == null)
					orig = workshops;
				// A null constraint leaves values unset. Otherwise a workshop matches when any of
				// the six fields contains the query.
				if (constraint != null) {
					final String query = constraint.toString().toLowerCase();
					if (orig != null && orig.size() > 0) {
						for (final WorkshopModelSync.workshop g : orig) {
							// The lowercased query is matched against six lowercased fields, so
							// case does not matter. A null field throws.
							if (g.workshop_location.toLowerCase().contains(
									query)
									|| g.workshop_address
											.toLowerCase()
											.contains(query)
									|| g.workshop_fromdate
											.toLowerCase()
											.contains(query)
									|| g.workshop_todate.toLowerCase()
											.contains(query)
									|| g.duration.toLowerCase().contains(
											query)
									|| g.workshop_details.toLowerCase()
											.contains(query))
								results.add(g);
						}
					}
					oReturn.values = results;
				}
				return oReturn;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The shown list becomes the matches, while orig keeps the full list.
				workshops = (ArrayList<WorkshopModelSync.workshop>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
