/*
 * Shows a list of blog posts fetched from the server. onCreate binds the list view and starts the
 * request. The blogsApiResult delegate parses the response into arrBlogs and then calls
 * populateList, which attaches a fresh BlogsListAdapter. Each row shows a post's content and date.
 * The cart badge is refreshed on every resume.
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
import com.jd.ags.model.GetBlogsModel;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.utils.CommonUtils;

import java.util.ArrayList;

public class BlogsList extends Activity {
    
    Activity activity;
    ListView list_blogs;
    TopBarHandler topbar;
    ResponseParser responseParser;
    ArrayList<GetBlogsModel.BlogModel> arrBlogs;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_list);
        activity = this;
        topbar = new TopBarHandler(this);
        
        list_blogs = (ListView) findViewById(R.id.list_blogs);
        
        // Call the "Get Blogs" API
        BlogsApi();
    }
    
    /**
     * Call API to get blogs and show progress bar
     **/
    private void BlogsApi() {
		// The task comes from GetBlogsModel and shows a progress dialog the user cannot dismiss.
		// The delegate must be set before execute so the result is routed to blogsApiResult.
		ApiCallAsyncTask apiAsyncTask = new GetBlogsModel().GetBlogsModelAsyncTask(activity);
		apiAsyncTask.setProgressBarCancellable(false);
		apiAsyncTask.setProgressBarMessage("Please wait...");
		apiAsyncTask.setApiCallAsyncTaskDelegate(new blogsApiResult());
        apiAsyncTask.execute();
    }
    
    /**
     * Handling the callback after "Blog List" get API is called
     **/
	private class blogsApiResult implements ApiCallAsyncTaskDelegate {

	    public void onApiCancelled() {}   
		/**
		 * Runs when the request finishes. A null parse result returns silently with no message.
		 * The list is filled only when success is 1 and blogs is non-null. A null blog list and
		 * any other success value both show the same retry toast.
		 */
		public void apiCallResult(ApiResponseModel apiResponseModel) {
			responseParser = new ResponseParser(activity);
			GetBlogsModel blogsModel = responseParser.GetBlogsResponse(apiResponseModel.getResponseData());
			if(blogsModel == null) {return;}
			
			if (blogsModel.success == 1) {
				// This empty list is kept only when blogs is null, and in that case populateList
				// is not called, so the screen still shows the previous adapter, if there is one.
				arrBlogs = new ArrayList<GetBlogsModel.BlogModel>();
				if (blogsModel.blogs != null) {
					arrBlogs = blogsModel.blogs;
					populateList();
				} else {
					Toast.makeText(activity, "Unable to load blogs, Please retry", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, "Unable to load blogs, Please retry", Toast.LENGTH_SHORT).show();
			}						
		}	
	}
	
	/**
	 * Populate the list view with the blogs in arrBlogs
	 **/
	public void populateList() {
		// A new adapter is built on every call and shares arrBlogs by reference. The divider
		// height is given in pixels.
		BlogsListAdapter adptr = new BlogsListAdapter(this, arrBlogs);
		list_blogs.setAdapter(adptr);
		list_blogs.setDividerHeight(20);
	}
	
	// Adapter Class
	public class BlogsListAdapter extends BaseAdapter {
	    
	    Context context;
	    ArrayList<GetBlogsModel.BlogModel> blogs;
	    private LayoutInflater inflater = null;
	    
	    public BlogsListAdapter(Activity a, ArrayList<GetBlogsModel.BlogModel> arrBlogs) {
	        context = a;
	        blogs = arrBlogs;
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    public int getCount() {
	        return blogs.size();
	    }
	    
	    /**
	     * Returns the position rather than the blog model, so callers needing the data must index
	     * blogs themselves.
	     */
	    public Object getItem(int position) {
	        return position;
	    }
	    
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * Recycled rows reuse the Holder stored in their tag, and new rows are inflated against
	     * the parent without attaching to it. Any exception while binding is logged and the row is
	     * still returned.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View rowView = convertView;
	        try {
	            Holder holder = null;
	            
	            if (convertView != null) {
	                holder = (Holder) rowView.getTag();
	            } else {
	                rowView = inflater.inflate(R.layout.list_item_blogs, parent, false);
	                holder = new Holder();
	                rowView.setTag(holder);
	                
	                holder.row_blog_post = (TextView) rowView.findViewById(R.id.row_blog_post);
	                holder.row_blog_date = (TextView) rowView.findViewById(R.id.row_blog_date);
	                
	            }
	            
	            GetBlogsModel.BlogModel obj = blogs.get(position);
	            holder.row_blog_post.setText(obj.posts_content);
	            holder.row_blog_date.setText(obj.posts_date);
	            
	        } catch (Exception ex) {
	            Log.d("Error=", ex.getMessage() + "");
	        }
	        
	        return rowView;
	    }
	    
	    public class Holder {
	        TextView row_blog_post, row_blog_date;
	    }
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so the badge reflects cart changes made on other screens.
        CommonUtils.UpdateCartCount(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
	/**
	 * Returns defaultValue for null, empty or non-numeric input. For example, "12" gives 12, while
	 * "abc" or "" gives defaultValue.
	 */
	private int parseInt(String s, int defaultValue) {
		if (!TextUtils.isEmpty(s)) {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return  defaultValue;
			}
		}
		return  defaultValue;
	}
}
