/*
 * Runs the sign-up screen: it collects the user's details, lets them pick a country and then a
 * state from searchable dialogs, checks the form, and posts it to the server. Countries and states
 * are read from the local DBHelper tables first. Only when a table has no rows are they fetched
 * through ApiCallAsyncTask, stored, and then read back. isDataValid must run before either submit
 * path, because it builds the SUM model that both PostData and loginApiResult read. A successful
 * reply goes to continueLogin, which saves the user to the "AppDelegate" preferences and opens
 * Dashboard.
 */
package com.jd.ags;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.db.DBHelper;
import com.jd.ags.listitems.SearchableAdapter;
import com.jd.ags.model.CountryModel;
import com.jd.ags.model.CountryModelSync;
import com.jd.ags.model.LoginModel;
import com.jd.ags.model.SIgnupModel;
import com.jd.ags.model.StateModel;
import com.jd.ags.model.StateModelSync;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.networking.ApiCallAsyncTask;
import com.jd.ags.networking.ApiCallAsyncTaskDelegate;
import com.jd.ags.networking.ApiResponseModel;
import com.jd.ags.networking.ResponseParser;
import com.jd.ags.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Registration extends Activity {

	TopBarHandler topbar;
	Activity activity;
	/**
	 * edit_Search is reassigned each time a picker dialog is built, so it always points at the
	 * search box of the most recently opened dialog.
	 */
	EditText edit_name,edit_address,edit_phone,edit_email,edit_pwd,edit_retype_pwd,edit_zipcode,edit_Search;
	Button btnCountry,btnState;
	AlertDialog.Builder alert;
	Dialog dialogState,dialogCountry;
	ArrayList<CountryModel> arrCountry;
	ArrayList<StateModel> arrState;
	SearchableAdapter lstAdapter;
	/**
	 * An empty string means nothing has been chosen yet. isDataValid checks the names, and the IDs
	 * are copied into SUM for the stored profile.
	 */
	String selectedCountry = "",selectedCountryID = "",selectedState = "",selectedStateID = "";
	/**
	 * Filled only by isDataValid once every check passes; it stays null until the first valid
	 * submit.
	 */
	SIgnupModel SUM;
	SharedPreferences SP;
	/**
	 * Recreated inside each API result callback.
	 */
	ResponseParser responseParser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		// The same preferences file that continueLogin writes the logged-in user into.
		SP = getSharedPreferences("AppDelegate", MODE_PRIVATE);
		topbar = new TopBarHandler(this);
		activity = this;
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_phone = (EditText) findViewById(R.id.edit_phonenumber);
		edit_zipcode = (EditText) findViewById(R.id.edit_zipcode);
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_retype_pwd = (EditText) findViewById(R.id.edit_retype_pwd);
		btnCountry = (Button) findViewById(R.id.btn_country);
		btnState = (Button) findViewById(R.id.btn_state);
		// Loads countries as soon as the screen opens, so the country dialog usually has rows
		// before the user taps it.
		BindCountry();
	}
	
	/**
	 * Opens a searchable list of the cached countries. If arrCountry is null or empty, for example
	 * while the first fetch is still running, the tap does nothing, and any exception is
	 * swallowed.
	 */
	public void CountryClick(View v) {
		try {
			if (arrCountry != null && arrCountry.size() > 0) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				View dialogView = inflater.inflate(R.layout.filter_list, null);
				ListView listView1 = (ListView) dialogView.findViewById(R.id.list_search);
				List<String> items = new ArrayList<String>();
				int lenCon = arrCountry.size();
				for(int i =0;i<lenCon;i++) {
					// Names are trimmed here, and the click handler compares against the trimmed
					// names so it can map a filtered row back to the full list.
					items.add(arrCountry.get(i).country_name.trim()+ "");
				}
				// Stored in a field so the text watcher below filters this dialog's adapter.
				lstAdapter = new SearchableAdapter(activity, items);
				listView1.setAdapter(lstAdapter);
				edit_Search = (EditText) dialogView.findViewById(R.id.edit_search);
				edit_Search.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						// Each keystroke re-filters the list; the Clear button empties the box,
						// which triggers this again and restores the full list.
						lstAdapter.getFilter().filter(s.toString());
					}
				});
				Button btnClear = (Button) dialogView.findViewById(R.id.btn_clear);
				btnClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						edit_Search.setText("");
					}
				});
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
						try {
							dialogCountry.dismiss();
							String strLstVal = (String) adapterView.getAdapter().getItem(position);
							// the list may be filtered, so find the clicked name's index in the full list
							int intCurrPos = position;
							boolean isFound;
							int lenCon = arrCountry.size();
							// Trace: full list [A, B, C] filtered to [C], click at position 0
							// gives "C", and the loop stops at index 2. The first equal name wins.
							// If nothing matches, the filtered position is kept.
							for (int i = 0; i < lenCon; i++) {
								isFound = (arrCountry.get(i).country_name.trim()).equals(strLstVal);
								if (isFound) {
									intCurrPos = i;
								}
								if (isFound)
									break;
							}
							btnCountry.setText(arrCountry.get(intCurrPos).country_name);
							selectedCountry = arrCountry.get(intCurrPos).country_name;
							selectedCountryID = arrCountry.get(intCurrPos).country_id;
							// A new country invalidates any chosen state, so the state is cleared
							// and must be picked again before isDataValid passes.
							selectedStateID = "";
							selectedState = "";
							btnState.setText("Select State");
							// Loads the states for this country from the table, or starts a fetch
							// when none are cached.
							BindStates(selectedCountryID);
						} catch (Exception ex) {
							Log.d("Exception", ""+ ex.getMessage());
						}
					}
				});
				alert = new AlertDialog.Builder(activity);
				alert.setView(dialogView);
				alert.setInverseBackgroundForced(true);
				// Together with setCanceledOnTouchOutside(false) below, back closes the dialog but
				// a tap outside it does not.
				alert.setCancelable(true);
				dialogCountry = alert.create();
				dialogCountry.setCanceledOnTouchOutside(false);
				dialogCountry.show();
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Same flow as CountryClick, but over arrState. It stays silent while arrState is empty, which
	 * is the case until a country is chosen and its states are loaded.
	 */
	public void StateClick(View v) {
		try {
			if (arrState != null && arrState.size() > 0) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				View dialogView = inflater.inflate(R.layout.filter_list, null);
				ListView listView1 = (ListView) dialogView.findViewById(R.id.list_search);
				List<String> items = new ArrayList<String>();
				int lenState = arrState.size();
				for(int i =0;i<lenState;i++) {
					items.add(arrState.get(i).state_name.trim()+ "");
				}
				lstAdapter = new SearchableAdapter(activity, items);
				listView1.setAdapter(lstAdapter);
				edit_Search = (EditText) dialogView.findViewById(R.id.edit_search);
				edit_Search.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						lstAdapter.getFilter().filter(s.toString());
					}
				});
				Button btnClear = (Button) dialogView.findViewById(R.id.btn_clear);
				btnClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						edit_Search.setText("");
					}
				});
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
						try {
							dialogState.dismiss();
							String strLstVal = (String) adapterView.getAdapter().getItem(position);
							// the list may be filtered, so find the clicked name's index in the full list
							int intCurrPos = position;
							boolean isFound;
							// Same index mapping as in the country dialog: the first trimmed name
							// equal to the clicked row wins, and the filtered position is the
							// fallback.
							int lenState = arrState.size();
							for (int i = 0; i < lenState; i++) {
								isFound = (arrState.get(i).state_name.trim()).equals(strLstVal);
								if (isFound) {
									intCurrPos = i;
								}
								if (isFound)
									break;
							}
							btnState.setText(arrState.get(intCurrPos).state_name);
							selectedState = arrState.get(intCurrPos).state_name;
							selectedStateID = arrState.get(intCurrPos).state_id;
						} catch (Exception ex) {
							Log.d("Exception", ""+ ex.getMessage());
						}
					}
				});
				alert = new AlertDialog.Builder(activity);
				alert.setView(dialogView);
				alert.setInverseBackgroundForced(true);
				alert.setCancelable(true);
				dialogState = alert.create();
				dialogState.setCanceledOnTouchOutside(false);
				dialogState.show();
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Reads all countries from the table. On an empty table it starts countryApi, whose callback
	 * stores the rows and calls this method again to pick them up.
	 */
	public void BindCountry(){
		try{
			DBHelper db = new DBHelper(activity);
			arrCountry = db.GetCountries();
			if(arrCountry.size() <= 0){
				countryApi();
			}
		} catch (Exception ex) {
			Log.d("", "");
		}
	}
	
	/**
	 * Records the country ID first, because stateApiResult reads selectedCountryID to tag and look
	 * up the fetched states.
	 */
	public void BindStates(String CountryID){
		try{
			selectedCountryID = CountryID;
			DBHelper db = new DBHelper(activity);
			arrState = db.GetStatesForCountry(CountryID);
			// The fetch is asynchronous, so arrState stays empty until stateApiResult replaces it.
			if(arrState.size() <= 0){
				stateApi(CountryID);
			}
		} catch (Exception ex) {
			Log.d("", "");
		}
	}

	/**
	 * Nothing is sent unless every field check passes. With no network only a toast is shown, and
	 * SUM, already rebuilt, is simply left unused.
	 */
	public void SignUpClicked(View v){
		try{
			if(isDataValid()){
				if (NetworkUtils.isNetworkAvailable(activity)) {
					new PostData().execute("");
				}else{
				     Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
				}
				
			}
		}catch(Exception ex){
			Log.d("Error=", ""+ex.getMessage());
		}
	}

	/**
	 * Posts the SUM fields as a URL-encoded form. doInBackground parses the reply off the UI
	 * thread, and onPostExecute decides on the UI thread between logging in and showing an error.
	 */
	private class PostData extends AsyncTask<String, Void, Void> {

		private boolean success = false;
		private ProgressDialog pd;
		private JSONObject jObj;
		
		LoginModel LM;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Registration.this);
			pd.setMessage("Registering please wait...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			HttpClient client=new DefaultHttpClient();
			try{
				// The URL is the API base joined with the sign-up path.
				String postURL=String.format(AbstractApiModel.SERVER_BASE_API_URL+AbstractApiModel.SIGNUP_API);
				HttpPost post=new HttpPost(postURL);
				// The model is collected into ContentValues and then turned into form pairs. The
				// server field names are the keys given here.
				ContentValues nvps = new ContentValues();
				nvps.put("FullName", SUM.FullName);
				nvps.put("Address", SUM.Address);
				nvps.put("PhoneNumber", SUM.PhoneNumber);
				nvps.put("Country", SUM.Country);
				nvps.put("State", SUM.State);
				nvps.put("Pincode", SUM.ZipCode);
				nvps.put("Email", SUM.Email);
				nvps.put("Password", SUM.Password);
				List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
				for (String key : nvps.keySet())
					form.add(new BasicNameValuePair(key, nvps.getAsString(key)));
				post.setEntity(new UrlEncodedFormEntity(form));
				HttpResponse response=client.execute(post);
				// Any status other than 200 leaves jObj null, and onPostExecute then shows the
				// generic failure toast.
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String result=EntityUtils.toString(response.getEntity());
					Log.d("", result);
					jObj=new JSONObject(result);
					LM = new LoginModel();
					LM.user_data = new LoginModel.user_data_Class();
					// The profile to store is built from the server's user_id plus the values the
					// user typed. Country and state are stored as IDs, not names.
					LM.user_data.signup_login_id = jObj.getString("user_id");
					LM.user_data.signup_login_user_name = SUM.FullName;
					LM.user_data.signup_login_address = SUM.Address;
					LM.user_data.signup_login_phone_no = SUM.PhoneNumber;
					LM.user_data.signup_login_country = SUM.CountryID;
					LM.user_data.signup_login_state = SUM.StateID;
					LM.user_data.signup_login_zip_code = SUM.ZipCode;
					LM.user_data.signup_login_email = SUM.Email;
				}
			}catch(ClientProtocolException e){
				Log.d("", "");
			}catch(IOException e){
				Log.d("", "");
			}catch(Exception e){
				Log.d("", "");
			}finally{
				// Runs on success and on every caught failure, so the client's connections are
				// always released.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch runs, so it closes even when the reply
			// cannot be used.
			if(pd!=null&&pd.isShowing()){
				pd.dismiss();
			}
			try{
				if (jObj != null) {
					// The "success" value is compared as a string to "1", ignoring case. If the
					// key is absent, getString throws and the catch below only logs.
					if(jObj.getString("success").equalsIgnoreCase("1")){
						continueLogin(LM.user_data);
					}else{
						if(jObj.getString("message") != null && jObj.getString("message").length() > 0)
							Toast.makeText(activity, jObj.getString("message"), Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(activity, "Registration failed, Please retry", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, "Registration failed, Please retry", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				Log.d("", "");
			}
		}
	}

	/**
	 * An alternative submit path using the shared ApiCallAsyncTask with a progress dialog that
	 * cannot be cancelled. Its reply is handled by loginApiResult.
	 */
	private void loginApi(){
		ApiCallAsyncTask apiCallAsyncTask = new SIgnupModel().SignupCallAsyncTask(activity,SUM);
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarMessage("Registering please wait...");
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(new loginApiResult());
        apiCallAsyncTask.execute();
	}
	
	private class loginApiResult implements ApiCallAsyncTaskDelegate {
		public loginApiResult() {
			
		}
		/**
		 * Parses the reply, then copies the returned user_id and the typed SUM fields into a
		 * LoginModel. When success is 1 it logs in; otherwise it shows the server message, or a
		 * generic one when the message is empty.
		 */
		public void apiCallResult(ApiResponseModel result) {
			responseParser = new ResponseParser(activity);
			SIgnupModel SUMResult = responseParser.SignUpResponse(result.getResponseData());
			LoginModel Lm = new LoginModel();
			Lm.user_data.signup_login_id = SUMResult.user_id;
			Lm.user_data.signup_login_user_name = SUM.FullName;
			Lm.user_data.signup_login_address = SUM.Address;
			Lm.user_data.signup_login_phone_no = SUM.PhoneNumber;
			Lm.user_data.signup_login_country = SUM.CountryID;
			Lm.user_data.signup_login_state = SUM.StateID;
			Lm.user_data.signup_login_zip_code = SUM.ZipCode;
			Lm.user_data.signup_login_email = SUM.Email;
			if(SUMResult.success == 1){
				continueLogin(Lm.user_data);
			}else{
				if(SUMResult.message != null && SUMResult.message.length() > 0)
					Toast.makeText(activity, SUMResult.message, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(activity, "Registration failed, Please retry", Toast.LENGTH_SHORT).show();
			}
		}
		public void onApiCancelled() {
			
		}
	}
	
	/**
	 * Marks the user as logged in, drops any stored "PASSWORD" key, and stores each profile field
	 * under its own key. signup_login_city is written as it arrives, since neither submit path
	 * sets it.
	 */
	public void continueLogin(LoginModel.user_data_Class user){
		SharedPreferences.Editor ed = SP.edit();
		ed.putBoolean("IsLoggedIn", true);
		ed.remove("PASSWORD");
		ed.putString("signup_login_id", user.signup_login_id);
		ed.putString("signup_login_user_name", user.signup_login_user_name);
		ed.putString("signup_login_address", user.signup_login_address);
		ed.putString("signup_login_phone_no", user.signup_login_phone_no);
		ed.putString("signup_login_country", user.signup_login_country);
		ed.putString("signup_login_state", user.signup_login_state);
		ed.putString("signup_login_city", user.signup_login_city);
		ed.putString("signup_login_zip_code", user.signup_login_zip_code);
		ed.putString("signup_login_email", user.signup_login_email);
		// commit writes synchronously, so Dashboard sees the saved login when it starts.
		ed.commit();
		Intent dashboard = new Intent(Registration.this, Dashboard.class);
		startActivity(dashboard);
		// Finishing removes this screen from the back stack, so back from Dashboard does not
		// return to the form.
		Registration.this.finish();
	}
	
	/**
	 * True only for a non-null field whose text is non-empty after trimming. Whitespace-only input
	 * counts as empty.
	 */
	public boolean isEditFieldValid(EditText edit) {
        if (edit != null) {
            try {
                if (edit.getText().toString().trim().length() > 0) {
                    return true;
                }
            } catch (Exception ex) {
            	Log.d("Error=", ""+ex.getMessage());
            }
        }
        return false;
    }
    
	/**
	 * Checks run in form order, and the first failure shows its own message and returns false.
	 * Lengths are measured after trimming: a phone of at least 10 characters, a zip code of at
	 * least 6, and a password of at least 6. For example, " 12345 " trims to 5 characters and
	 * fails the zip check.
	 */
	public boolean isDataValid() {
		try {
			if (!isEditFieldValid(edit_name)) {
				Toast.makeText(this,getResources().getString(R.string.error_name), Toast.LENGTH_SHORT).show();
				return false;
			}
			else if (!isEditFieldValid(edit_address)) {
				Toast.makeText(activity,getResources().getString(R.string.error_address),Toast.LENGTH_SHORT).show();
				return false;
			}
			else if (!isEditFieldValid(edit_phone) || edit_phone.getText().toString().trim().length() < 10) {
				Toast.makeText(activity,getResources().getString(R.string.error_phonenumber),Toast.LENGTH_SHORT).show();
				return false;
			}
			else if(selectedCountry.length() == 0){
				Toast.makeText(activity,getResources().getString(R.string.error_country),Toast.LENGTH_SHORT).show();
				return false;
			}else if(selectedState.length() == 0){
				Toast.makeText(activity,getResources().getString(R.string.error_state),Toast.LENGTH_SHORT).show();
				return false;
			}
			else if (!isEditFieldValid(edit_zipcode) || edit_zipcode.getText().toString().trim().length() < 6) {
				Toast.makeText(activity,getResources().getString(R.string.error_zipcode),Toast.LENGTH_SHORT).show();
				return false;
			} else if (!isEditFieldValid(edit_email)|| edit_email.getText().toString().trim().length() > 0&& !edit_email.getText().toString().trim().matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9.-]+")) {
				Toast.makeText(activity,getResources().getString(R.string.error_email),Toast.LENGTH_SHORT).show();
				return false;
			}
			else if (!isEditFieldValid(edit_pwd)) {
				Toast.makeText(activity,getResources().getString(R.string.error_pwd),Toast.LENGTH_SHORT).show();
				return false;
			} else if (edit_pwd.getText().toString().trim().length() < 6) {
				Toast.makeText(activity,getResources().getString(R.string.error_pwd6),Toast.LENGTH_SHORT).show();
				return false;
			} else if (!edit_pwd.getText().toString().trim().equals(edit_retype_pwd.getText().toString().trim())) {
				Toast.makeText(activity,getResources().getString(R.string.error_pwd2),Toast.LENGTH_SHORT).show();
				return false;
			}
			
			// Reached only when every check passed; it snapshots the form and the current
			// selections into a new model.
			SUM = new SIgnupModel();
			SUM.FullName = edit_name.getText().toString().trim();
			SUM.Address =  edit_address.getText().toString().trim();
			SUM.PhoneNumber = edit_phone.getText().toString().trim();
			SUM.Country = selectedCountry;
			SUM.State = selectedState;
			SUM.CountryID = selectedCountryID;
			SUM.StateID = selectedStateID;
			SUM.ZipCode = edit_zipcode.getText().toString().trim();
			SUM.Email = edit_email.getText().toString().trim();
			SUM.Password = edit_pwd.getText().toString().trim();			
			return true;
		} catch (Exception ex) {
			Log.d("Error=", "" + ex.getMessage());
		}
		return false;
	}

	/**
	 * Fetches the country list with a progress dialog that cannot be cancelled; countryApiResult
	 * handles the reply.
	 */
	private void countryApi(){
		ApiCallAsyncTask apiCallAsyncTask = new CountryModelSync().GetCountriesCallAsyncTask(activity);
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarMessage("Loading data please wait...");
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(new countryApiResult());
        apiCallAsyncTask.execute();
	}
	
	private class countryApiResult implements ApiCallAsyncTaskDelegate {
		public countryApiResult() {
		}
		public void apiCallResult(ApiResponseModel result) {
			responseParser = new ResponseParser(activity);
			// A null parse result and a success value other than 1 both lead to the same
			// country-load error toast.
			CountryModelSync cmsResult = responseParser.CountryResponse(result.getResponseData());
			if(cmsResult == null){
				ShowServiceError(1);
				return;
			}
			if(cmsResult.success == 1){
				DBHelper db = new DBHelper(activity);
				// Every returned country is upserted into the table before BindCountry reads the
				// table back.
				for(int i1=0;i1<cmsResult.countries.size();i1++){
					db.InsertOrUpdateCountry(cmsResult.countries.get(i1));
				}
				BindCountry();
			}else{
				ShowServiceError(1);
			}
		}
		public void onApiCancelled() {
			
		}
	}
	
	/**
	 * Fetches the states of one country; stateApiResult handles the reply.
	 */
	private void stateApi(String CountryID){
		ApiCallAsyncTask apiCallAsyncTask = new StateModelSync().GetStatesCallAsyncTask(activity,CountryID);
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarMessage("Loading data please wait...");
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(new stateApiResult());
        apiCallAsyncTask.execute();
	}
	
	private class stateApiResult implements ApiCallAsyncTaskDelegate {
		public stateApiResult() {
		}
		public void apiCallResult(ApiResponseModel result) {
			responseParser = new ResponseParser(activity);
			StateModelSync smsResult = responseParser.StateResponse(result.getResponseData());
			if(smsResult == null){
				ShowServiceError(2);
				return;
			}
			if(smsResult.success == 1){
				DBHelper db = new DBHelper(activity);
				for(int i1=0;i1<smsResult.states.size();i1++){
					// Each state is tagged with the country selected when the reply arrives, and
					// that is the ID GetStatesForCountry filters on just below.
					smsResult.states.get(i1).COUNTRYID = selectedCountryID;
					db.InsertOrUpdateState(smsResult.states.get(i1));
				}
				// Assigned directly, not through BindStates, so an empty result does not start
				// another fetch.
				arrState = db.GetStatesForCountry(selectedCountryID);
			}else{
				ShowServiceError(2);
			}
		}
		public void onApiCancelled() {	
		}
	}

	/**
	 * Type 1 is the countries message and type 2 the states message; any other value shows
	 * nothing.
	 */
	public void ShowServiceError(int ErrorType){
		switch(ErrorType){
		case 1:
			Toast.makeText(activity, "Unable to load countries, Please check internet & retry", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(activity, "Unable to load states, Please check internet & retry", Toast.LENGTH_SHORT).show();
			break;
		}
	}	
}
