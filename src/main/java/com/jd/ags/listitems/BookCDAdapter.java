/*
 * Shows book and CD products in a grid, one grid_item_bookcd view per item, and narrows them with
 * a text filter. getView takes rows from bookcd, trims a series title from each name and loads its
 * image through one shared Picasso instance. The filter copies the full list into orig on its
 * first run and then always searches that copy. Later queries can therefore widen as well as
 * narrow the grid. publishResults swaps bookcd for the matches and refreshes the grid.
 */
package com.jd.ags.listitems;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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
import com.jd.ags.model.BookCDModelSync;
import com.jd.ags.utils.CommonUtils;
import com.jd.ags.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BookCDAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater = null;
	Context context;
	/**
	 * Rows currently shown. getCount, getItem and getView all read this list, and each published
	 * filter result replaces it.
	 */
	ArrayList<BookCDModelSync.bookcd> bookcd;
	/**
	 * Full list. It stays null until the first filter run copies the bookcd reference into it, and
	 * every later search starts from here.
	 */
	ArrayList<BookCDModelSync.bookcd> orig;
	/** The image loader, built on the first bind and shared by every later bind and adapter. */
	static Picasso picasso;

	public BookCDAdapter(Activity act, ArrayList<BookCDModelSync.bookcd> items) {
		this.context = act;
		this.bookcd = items;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return bookcd.size();
	}

	@Override
	public Object getItem(int position) {
		return bookcd.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		TextView txtName;
		ImageView imgBook;
		Button btn_avlNow;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view already carries its Holder as its tag. Only a new view is inflated, and
		// only then are its child views looked up.
		Holder holder = null;
		String bookname = "";
		String imgurl = "";
		try {
			if (view != null) {
				holder = (Holder) view.getTag();
			} else {
				view = inflater.inflate(R.layout.grid_item_bookcd, null);

				holder = new Holder();
				view.setTag(holder);

				holder.txtName = (TextView) view
						.findViewById(R.id.txt_bookname);
				holder.imgBook = (ImageView) view.findViewById(R.id.img_bookcd);
				holder.btn_avlNow = (Button) view.findViewById(R.id.btn_avlNow);
			}

			bookname = bookcd.get(position).product_title;
			// Strips the series title and all parentheses. For example, "Abhimanyu Garbh Sanskar
			// (Part 1)" becomes "(Part 1)", then "Part 1)", then "Part 1". Titles without the
			// series name are kept whole.
			try {
				String seriesTitle = "Abhimanyu Garbh Sanskar";
				if (bookname.contains(seriesTitle)) {
					bookname = bookname.replaceAll(seriesTitle, "").trim();
					bookname = bookname.replaceAll("\\(", "").trim();
					bookname = bookname.replaceAll("\\)", "").trim();
				}
			} catch (Exception ex) {
				Log.d("", "");
			}
			holder.txtName.setText(bookname);

			// Both views carry the row index as their tag, so code that holds only the view can
			// find its item.
			holder.btn_avlNow.setTag(position);
			holder.imgBook.setTag(position);

			imgurl = CommonUtils
					.GetValidURL(bookcd.get(position).productimages_name);
			boolean status = NetworkUtils.isNetworkAvailable(context);

			// One Picasso instance is built, on the first bind. Its listener only logs failed loads.
			if (picasso == null)
				picasso = new Picasso.Builder(parent.getContext())
					.listener(new Picasso.Listener() {
						@Override
						public void onImageLoadFailed(Picasso picasso,
								Uri uri, Exception exception) {
							Log.d("TAG", "onImageLoadFailed: error");
						}
					}).build();

			picasso.load(imgurl).into(holder.imgBook);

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
				final ArrayList<BookCDModelSync.bookcd> results = new ArrayList<BookCDModelSync.bookcd>();
				if (orig == null)
					orig = bookcd;
				// A null constraint leaves values unset. Otherwise the lowercased query is matched
				// as a substring of each title or short description.
				if (constraint != null) {
					final String query = constraint.toString().toLowerCase();
					if (orig != null && orig.size() > 0) {
						for (final BookCDModelSync.bookcd g : orig) {
							// Both the query and the item fields are lowercased, so case does
							// not matter.
							if (g.product_title.toLowerCase().contains(
									query)
									|| g.product_shortdescription
											.toLowerCase().contains(
													query))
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
				// Replaces the shown list with the matches, while orig keeps the full list for the
				// next query.
				bookcd = (ArrayList<BookCDModelSync.bookcd>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
