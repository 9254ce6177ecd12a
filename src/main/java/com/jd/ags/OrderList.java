/*
 * Fetches a list of orders through an asynchronous API task started in onCreate and shows them in
 * a ListView. The inner delegate receives the response, parses it with ResponseParser, stores the
 * orders in arrOrders and calls populateList, which binds a new OrdersListAdapter; a failure flag
 * or a null order list shows a retry toast instead. The adapter recycles row views through a
 * Holder kept in each view's tag. Each row shows order number, tracking ID, date and amount, and
 * counts the order's items as workshops or books. onResume refreshes the cart count through
 * CommonUtils.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.model.GetOrdersModel;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.utils.CommonUtils;

import java.util.ArrayList;

public class OrderList extends Activity
{
	/**
	 * Holds this Activity so the inner delegate class can pass it to ResponseParser and Toast.
	 */
	Activity activity;
	TopBarHandler topbar;
	ResponseParser responseParser;
	/**
	 * Stays null until a successful response with non-null orders arrives, so populateList must
	 * not run before then.
	 */
	ArrayList<GetOrdersModel.parentModel> arrOrders; 
	ListView list_orders;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		
		this.activity = this;
		
		topbar = new TopBarHandler(this);
		
		list_orders = (ListView) this.findViewById(R.id.list_orders);
		
		// The task runs asynchronously, so the list stays empty until the delegate's callback
		// fills it.
		OrdersApi();
	}
	
	private void OrdersApi()
	{
		ApiCallAsyncTask apiCallAsyncTask = new GetOrdersModel().GetOrdersModelAsyncTask(activity);
		apiCallAsyncTask.setProgressBarCancellable(false);
		apiCallAsyncTask.setProgressBarMessage("Please wait...");
		apiCallAsyncTask.setApiCallAsyncTaskDelegate(new orderApiResult());
		
		apiCallAsyncTask.execute();
	}

	private class orderApiResult implements ApiCallAsyncTaskDelegate
	{
		@Override
		public void onApiCancelled()
		{
		}

		@Override
		public void apiCallResult(ApiResponseModel apiResult)
		{
			responseParser = new ResponseParser(activity);

			GetOrdersModel result = responseParser.GetOrdersResponse(apiResult.getResponseData());

			// A null parse result returns quietly, with no toast, unlike a failure flag.
			if (result == null)
			{
				return;
			}

			// Only a success value of 1 is accepted; any other value, such as 0, shows the retry
			// toast.
			if (result.success == 1)
			{
				arrOrders = new ArrayList<GetOrdersModel.parentModel>();
				
				if(result.orders != null)
				{
					arrOrders = result.orders;
					
					populateList();
				}else{
					Toast.makeText(activity, "Unable to load orders, Please retry", Toast.LENGTH_SHORT).show();
				}
				
			}
			else
			{
				Toast.makeText(activity, "Unable to load orders, Please retry", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void populateList()
	{
		// Each call builds a new adapter over the current arrOrders rather than updating an
		// existing one.
		OrdersListAdapter ordAdapter = new OrdersListAdapter(this, arrOrders);
		list_orders.setAdapter(ordAdapter);
		list_orders.setDividerHeight(20);
	}
	
	public class OrdersListAdapter extends BaseAdapter
	{

		Context context;
		ArrayList<GetOrdersModel.parentModel> orders;
		private LayoutInflater inflater = null;

		public OrdersListAdapter(Activity context,
				ArrayList<GetOrdersModel.parentModel> arrOrders)
		{
			super();
			this.context = context;
			this.orders = arrOrders;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount()
		{
			return orders.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the boxed position, not the order itself; callers needing the order must
			// read orders.get(position).
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public class Holder
		{
			TextView row_order_amt;
			TextView row_order_trackingid;
			TextView row_order_bookitemcount;
			TextView row_order_workshopitemcount;
			TextView row_order_number;
			TextView row_order_date;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View vi = convertView;
			Holder holder = null;
			try
			{
				// A recycled row reuses the Holder stored in its tag at setTag below; a new row is
				// inflated with attachToRoot false because the ListView attaches rows itself.
				if (convertView != null)
				{
					holder = (Holder) convertView.getTag();
				}
				else
				{
					vi = inflater.inflate(R.layout.list_item_orders, parent,
							false);

					holder = new Holder();
					holder.row_order_number = (TextView) vi
							.findViewById(R.id.row_order_number);
					holder.row_order_trackingid = (TextView) vi
							.findViewById(R.id.row_order_trackingid);
					holder.row_order_date = (TextView) vi
							.findViewById(R.id.row_order_date);
					holder.row_order_workshopitemcount = (TextView) vi
							.findViewById(R.id.row_order_workshopitemcount);
					holder.row_order_bookitemcount = (TextView) vi
							.findViewById(R.id.row_order_bookitemcount);
					holder.row_order_amt = (TextView) vi.findViewById(R.id.row_order_amt);
					
					vi.setTag(holder);
				}

				GetOrdersModel.parentModel res_order_details = orders.get(position);
				
				holder.row_order_number.setText("Order No: " + res_order_details.order_details.order_number);
				holder.row_order_trackingid.setText("Tracking ID: " + res_order_details.order_details.tracking_id);
				holder.row_order_date.setText("Date: " + res_order_details.order_details.order_date);
				holder.row_order_amt.setText("Amount: " + res_order_details.order_details.order_total);
				
				// Visibility is set in both branches because a recycled row may still carry GONE
				// from the order it showed before.
				if (res_order_details.order_item_details != null && res_order_details.order_item_details.size() >0)
				{
					holder.row_order_bookitemcount.setVisibility(View.VISIBLE);
					holder.row_order_workshopitemcount.setVisibility(View.VISIBLE);
					int workshop_item_count = 0;
					int book_item_count = 0;
					
					// Every item that is not a workshop counts as a book
					for (int k = 0; k < res_order_details.order_item_details.size(); k++)
					{
						// The constant is on the left, so an item with a null product_type counts
						// as a book. For example, types workshop, WORKSHOP, book and null give
						// Workshops: 2 and Books: 2.
						if("workshop".equalsIgnoreCase(res_order_details.order_item_details.get(k).product_type))
						{
							workshop_item_count++;
						}else{
							book_item_count++;
						}
					}
					
					// A count of zero hides its line, so an order holding only books shows no
					// Workshops line.
					if (workshop_item_count == 0)
					{
						holder.row_order_workshopitemcount.setVisibility(View.GONE);
					}
					if (book_item_count == 0)
					{
						holder.row_order_bookitemcount.setVisibility(View.GONE);
					}
					
					holder.row_order_workshopitemcount.setText("Workshops: " + workshop_item_count);
					holder.row_order_bookitemcount.setText("Books: " + book_item_count);
				}else{
					holder.row_order_bookitemcount.setVisibility(View.GONE);
					holder.row_order_workshopitemcount.setVisibility(View.GONE);
				}
    			
			}
			catch (Exception ex)
			{
				// Any exception while binding, such as a null order_details, is only logged, and
				// the row is returned with whatever was already set.
				Log.d("Error=",""+ex.getMessage());
			}
			return vi;
		}
	}
	
	@Override
    protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so the cart count is refreshed when the user returns from another
		// screen.
		CommonUtils.UpdateCartCount(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Returns defaultVal for null, empty or non-numeric text. For example, "12" gives 12, while ""
	 * and "abc" both give defaultVal.
	 */
	private int parseInt(String value, int defaultVal)
	{
		try
		{
			if (!TextUtils.isEmpty(value))
			{
				return Integer.parseInt(value);
			}else
			{
				return defaultVal;
			}
			
		}
		catch (NumberFormatException e)
		{
			return defaultVal;
		}
		
	}
}
