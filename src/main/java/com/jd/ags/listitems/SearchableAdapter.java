/*
 * Lists strings that may hold two names joined by "@@", draws the second name in a typeface from
 * the app's assets, and filters the list by substring. originalData keeps the full list and
 * filteredData the visible one, and both start as the same list. getView splits each entry and
 * builds a span for the second part, falling back to the raw string on any error. ItemFilter
 * always searches originalData, and publishResults swaps filteredData for the matches, so any
 * query can widen or narrow the list.
 */
package com.jd.ags.listitems;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.utils.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.List;

public class SearchableAdapter extends BaseAdapter implements Filterable {
	static class ViewHolder {
		TextView text;
	}

	private LayoutInflater mInflater;
	private List<String> originalData = null;
	private List<String> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();
	Context context;

	public SearchableAdapter(Context context, List<String> searchableList) {
		filteredData = searchableList;
		originalData = searchableList;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return filteredData.size();
	}

	public Object getItem(int position) {
		return filteredData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contextmenu_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.cntxtmn_txtdata);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String strNameSimpleSL = filteredData.get(position);
		try {
			// For "Mango@@xyz" the first name is "Mango" and the second is "xyz". An entry without
			// "@@" gives one part and no second name.
			String[] arrstrNamesSimpleSL = strNameSimpleSL.split("@@");

			String strFirstName = arrstrNamesSimpleSL[0];
			String strHindiName = "";

			if (arrstrNamesSimpleSL.length > 1) {
				strHindiName = arrstrNamesSimpleSL[1];
			}

			// The second name is wrapped in a U+FFFD character on each side before it is styled.
			if (strHindiName.length() > 0) {
				strHindiName = "\ufffd" + strHindiName + "\ufffd";
			}

			// The font file is read from assets on every bind.
			Typeface myfont = Typeface.createFromAsset(
					context.getAssets(), "k55.TTF");

			Spannable RTLText = new SpannableString("" + strFirstName
					+ strHindiName);

			// The span covers only the wrapped second name. With "Mango" (5 chars) and a 5-char
			// wrapped part, it runs from 5 to 10; with no second name, the span is empty.
			RTLText.setSpan(new CustomTypefaceSpan("sans-serif", myfont),
					strFirstName.length(), strFirstName.length()
							+ strHindiName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.text.setText(RTLText);

			holder.text.setTag(position);
		} catch (Exception ex) {
			Log.d("Error=", "" + ex.getMessage());
			// On any error, the raw entry is shown unstyled, "@@" included.
			holder.text.setText(strNameSimpleSL);
		}
		return convertView;
	}

	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching is case-insensitive, and an empty query matches every entry. The search
			// runs over the raw entries, so the "@@" separator and the second name can also match.
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			final List<String> list = originalData;
			int count = list.size();
			final ArrayList<String> nlist = new ArrayList<String>(count);

			String filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i);
				if (filterableString.toLowerCase().contains(filterString)) {
					nlist.add(filterableString);
				}
			}
			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// The visible list becomes the matches, while originalData stays whole.
			filteredData = (ArrayList<String>) results.values;
			notifyDataSetChanged();
		}
	}

}
