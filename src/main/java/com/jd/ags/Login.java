/*
 * Signs the user in. isDataValid checks the email pattern and a non-blank password; then, when a
 * network is available, PostData posts both as form fields on a background thread and parses the
 * reply into a JSONObject. A success of 1 is parsed again into a LoginModel, and continueLogin
 * stores its user fields in the AppDelegate preferences, opens Dashboard and finishes this screen.
 * Other replies show a toast. loginApi and loginApiResult offer a second path through
 * ApiCallAsyncTask that ends in the same continueLogin.
 */
package com.jd.ags;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.model.LoginModel;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.networking.WebApiAsyncTask;
import com.jd.ags.utils.NetworkUtils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class Login extends Activity 
{
	EditText edit_email, edit_pwd;
	
	TopBarHandler topbar;
	Activity activity ;
	SharedPreferences SP;
	ResponseParser responseParser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Dashboard reads its caches from this same preference file, so the stored login and the
		// cached lists share one file.
		SP = getSharedPreferences("AppDelegate", MODE_PRIVATE);
		topbar = new TopBarHandler(this);
		
		activity = this;
		
		edit_email = (EditText)findViewById(R.id.edit_email);
		edit_pwd = (EditText)findViewById(R.id.edit_pwd);		
	}
	
	/**
	 * Validation shows its own toast on failure, so this method only adds the offline message. The
	 * argument to execute is ignored, because doInBackground reads the fields directly.
	 */
	public void LoginClicked(View view)
  	{
		try
		{
			if(isDataValid())
			{
				if(NetworkUtils.isNetworkAvailable(activity))
				{
					new PostData().execute("");
				}
				else
				{
					Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
				}    		
			}
		}
		catch(Exception ex)
		{
			Log.d("Error=", ""+ex.getMessage());
		}
  	}
	/**
	 * PostData declares its own LM, so that path leaves this field unset.
	 */
	LoginModel LM;
	/**
	 * Runs LoginModel's task, which shows its own non-cancellable progress, and hands the reply to
	 * loginApiResult.
	 */
	private void loginApi(String email, String pwd)
	{
		ApiCallAsyncTask apiTask = new LoginModel().LoginAsyncTask(activity, email, pwd);
        apiTask.setProgressBarCancellable(false);
        apiTask.setProgressBarMessage("Logging in please wait...");
        apiTask.setApiCallAsyncTaskDelegate(new loginApiResult());
        apiTask.execute();
	}
	
	private class loginApiResult implements ApiCallAsyncTaskDelegate 
	{
		public void apiCallResult(ApiResponseModel response) 
		{
			responseParser = new ResponseParser(activity);
            LoginModel lModel =  responseParser.LoginResponse(response.getResponseData());
            // A null parse result ends silently, with no toast.
            if(lModel==null) return;
            if(lModel.success==1)
            {
            	continueLogin(lModel.user_data); 
            }
            else 
            {
            	Toast.makeText(activity, "Registration failed, Please retry", Toast.LENGTH_SHORT).show();
            }
            
        }
	
		@Override
		public void onApiCancelled() 
		{
			
		}
	}
	
	private class PostData extends AsyncTask<String, Void, Void> 
	{
		 JSONObject jObj;
		 ProgressDialog pd;
		 LoginModel LM;
		 boolean success = false;
		 
		 
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The dialog is created and shown on the main thread before the request, and
			// onPostExecute dismisses it whatever the outcome.
			pd = new ProgressDialog(Login.this);
			pd.setMessage("Logging in please wait...");
			pd.show();  
		}
		 
		@Override
		protected Void doInBackground(String... params) 
		{
			try
			{
				String URL = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.LOGIN_API);
		       WebApiAsyncTask webAPI = new WebApiAsyncTask(URL);
		       webAPI.addFormField("email", edit_email.getText().toString().trim());
		       webAPI.addFormField("password", edit_pwd.getText().toString().trim());
		       // finish returns the reply body; any exception here leaves jObj null, which
		       // onPostExecute reports as a generic failure.
		       String result = webAPI.finish();
		       jObj = new JSONObject(result);
			}	
			catch (ClientProtocolException e) 
			{
				Log.d("Error=", ""+e.getMessage());
			} 
			catch (IOException e) 
			{		
				Log.d("Error=", ""+e.getMessage());
			}
			catch(Exception ex)
			{
				Log.d("Error=", ""+ex.getMessage());
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if(pd!=null && pd.isShowing())
				pd.dismiss();
			
			try
			{					
				if(jObj!=null)
				{
					// getString turns a numeric 1 into the text 1, so either form passes; a
					// missing key throws into the catch below with no toast.
					String success = jObj.getString("success");
					if(success.equalsIgnoreCase("1"))
					{
						/********* Store details in preference ***********/
						responseParser = new ResponseParser(activity);
						// The reply is serialized and parsed again to get the typed user data that
						// continueLogin stores.
						LM = responseParser.LoginResponse(jObj.toString());
						if(LM!=null)
							continueLogin(LM.user_data);						
					}
					else
					{
						String message  = jObj.getString("message");
						// The comparison ignores case, so any casing of Invalid User gets the
						// specific toast and every other message gets the generic one.
						if( message.equalsIgnoreCase("Invalid User") )
						{
							Toast.makeText(Login.this, "Invalid User", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(Login.this, "Login failed, Please retry!", Toast.LENGTH_LONG).show();
						}
					}
					
				}
				else
				{								
					Toast.makeText(Login.this, "Login failed, Please retry!", Toast.LENGTH_LONG).show();	
				}
			}
			catch(Exception ex)
			{
				Log.d("", "");
			}
	    }
  }
	
	/**
	 * commit writes synchronously, so the values are stored before Dashboard starts. finish
	 * removes this screen, so Back from Dashboard does not return to the login form.
	 */
	public void continueLogin(LoginModel.user_data_Class u_data)
	{
		SharedPreferences.Editor editor = SP.edit();
		editor.putBoolean("IsLoggedIn", true);
		editor.putString("signup_login_id", u_data.signup_login_id);
		editor.putString("signup_login_user_name", u_data.signup_login_user_name);
		editor.putString("signup_login_address", u_data.signup_login_address);
		editor.putString("signup_login_phone_no",u_data.signup_login_phone_no);
		editor.putString("signup_login_country",u_data.signup_login_country);
		editor.putString("signup_login_state",u_data.signup_login_state);
		editor.putString("signup_login_city",u_data.signup_login_city);
		editor.putString("signup_login_zip_code",u_data.signup_login_zip_code);
		editor.putString("signup_login_email",u_data.signup_login_email);
		editor.commit();
		
		Intent i = new Intent(activity, Dashboard.class);
		startActivity(i);
		finish();
	}
  
  /**
   * True only for a non-null field whose trimmed text is non-empty; for example, three spaces trim
   * to length 0 and give false.
   */
  public boolean isEditFieldValid(EditText editText)
  {
  	if (editText != null) 
  	{
  		int lengthValue = 0;
  		try { lengthValue = editText.getText().toString().trim().length();} 
  		catch (Exception e) { Log.d("Error=", ""+e.getMessage()); return false;}
  		if (lengthValue > 0) {return true;}
  	}
  	return false;
  }
  
  public boolean isDataValid()
  {
	  try
	  {
		  	if(!(isEditFieldValid(edit_email) && edit_email.getText().toString().trim().length()>0 && edit_email.getText().toString().trim().matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9.-]+")))
			{
				Toast.makeText(activity, getResources().getString(R.string.error_email), Toast.LENGTH_SHORT).show();	  				
  				return false;
			}
  		  // The password only needs a non-blank value, and PostData sends its trimmed form.
  		  if(!isEditFieldValid(edit_pwd))
  		  {  				
	  			Toast.makeText(activity, getResources().getString(R.string.error_pwd), Toast.LENGTH_SHORT).show();	  				
				return false;
  		  }
  		  
  		  return true;
	  }
	  catch(Exception ex)
	  {
		  Log.d("Error=", ""+ex.getMessage());
		  return false;  
	  }
  }
}
