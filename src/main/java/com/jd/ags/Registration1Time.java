/*
 * Collects a one-time registration form, validates it, and submits it to a remote service. On
 * success it saves the entered profile in the "AppDelegate" shared preferences and opens
 * Dashboard. Country and state lists come from a local DBHelper cache. When that cache is empty
 * they are fetched with ApiCallAsyncTask, written into the database and read back. Choices made in
 * the searchable list dialogs and the month context menu are kept in the selected* string fields.
 * isDataValid copies those fields and the edit-text values into SUM, which every submit path
 * reads, so isDataValid has to succeed before registerUser, PostData or loginApi runs.
 */
package com.jd.ags;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elvania.prakritiprakashan.gsapp.R;
import com.google.gson.JsonObject;
import com.jd.ags.Retrofit.RetrofitHelper;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Registration1Time extends Activity {
	EditText edit_name, edit_address, edit_phone, edit_zipcode;
	EditText edit_email, edit_pwd, edit_retype_pwd;
	EditText edit_city, edit_Search;
	Button btnCountry, btnState, btnPreg;
	/**
	 * Current choices from the dialogs and the context menu, where an empty string means nothing
	 * has been chosen. isDataValid rejects only an empty selectedPreg, so country and state may be
	 * submitted empty.
	 */
	String selectedCountry = "", selectedCountryID = "", selectedState = "",
			selectedStateID = "", selectedPreg = "";
	/**
	 * Filled from DBHelper. While arrCountry is null or empty, CountryClick starts a network fetch
	 * instead of opening its dialog.
	 */
	ArrayList<CountryModel> arrCountry;
	ArrayList<StateModel> arrState;
	Dialog dialogCountry, dialogState;
	AlertDialog.Builder alert;
	Activity activity;
	TopBarHandler topbar;
	/**
	 * Shared by both dialogs and replaced each time one opens, so the text watcher of the visible
	 * dialog always filters the newest adapter.
	 */
	SearchableAdapter lstAdapter;
	SharedPreferences SP;
	ResponseParser responseParser;
	/**
	 * Created only at the end of a successful isDataValid, so it is null until the first valid
	 * submit.
	 */
	SIgnupModel SUM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup1time);
		// This is the same preferences file that continueLogin later writes the logged-in state
		// into.
		SP = this.getSharedPreferences("AppDelegate",
				Context.MODE_PRIVATE);
		// topbar
		topbar = new TopBarHandler(this);
		activity = this;
		// modules
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_phone = (EditText) findViewById(R.id.edit_phonenumber);
		edit_zipcode = (EditText) findViewById(R.id.edit_zipcode);
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_retype_pwd = (EditText) findViewById(R.id.edit_retype_pwd);
		edit_city = (EditText) findViewById(R.id.edit_city);
		btnCountry = (Button) findViewById(R.id.btn_country);
		btnState = (Button) findViewById(R.id.btn_state);
		btnPreg = (Button) findViewById(R.id.btn_month);
		// Only reads the cached countries and fetches nothing. On a fresh database arrCountry is
		// empty until CountryClick calls countryApi.
		BindCountry();
	}

	/**
	 * Rebuilds the dialog from arrCountry on every call, listing trimmed names. The View argument
	 * is never read, which lets countryApiResult call this with null to reopen the dialog after a
	 * fetch.
	 */
	public void CountryClick(View v) {
		try {
			if (arrCountry != null && arrCountry.size() > 0) {
				LayoutInflater pref_inflater = LayoutInflater
						.from(this);
				View textEntryView = pref_inflater.inflate(R.layout.filter_list,
						null);
				ListView lst = (ListView) textEntryView
						.findViewById(R.id.list_search);
				List<String> items = new ArrayList<String>();
				int count = arrCountry.size();
				for (int i = 0; i < count; i++)
					items.add("" + arrCountry.get(i).country_name.trim());
				lstAdapter = new SearchableAdapter(this, items);
				lst.setAdapter(lstAdapter);
				// btn-search
				edit_Search = (EditText) textEntryView
						.findViewById(R.id.edit_search);
				edit_Search.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence cs, int arg1,
						int arg2, int arg3) {
						// Filtering changes which rows are shown, so adapter positions stop
						// matching arrCountry indexes. That is why the click handler looks the
						// clicked row up by name.
						lstAdapter.getFilter().filter(cs.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence arg0,
												  int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
					}
				});
				Button btnClear = (Button) textEntryView
						.findViewById(R.id.btn_clear);
				btnClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						edit_Search.setText("");
					}
				});
				// on-item-click
				lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							dialogCountry.dismiss();
							// falls back to the clicked position when no name matches
							int pos = arg2;
							// This is the text of the row as shown after filtering. For example,
							// if the filter leaves two rows and the user taps the second, arg2 is
							// 1, but the loop may find that name at index 40 of arrCountry, and 40
							// is the index used.
							String country = (String) arg0.getAdapter().getItem(
									arg2);
							int count = arrCountry.size();
							boolean isFound;
							// The loop stops at the first match, so a name that appears twice
							// always resolves to its earliest entry.
							for (int i = 0; i < count; i++) {
								isFound = arrCountry.get(i).country_name
										.trim().equals(country);
								if (isFound)
									pos = i;
								if (isFound)
									break;
							}
							btnCountry
									.setText(arrCountry.get(pos).country_name);
							selectedCountry = arrCountry.get(pos).country_name;
							selectedCountryID = arrCountry.get(pos).country_id;
							// reset
							selectedStateID = "";
							selectedState = "";
							btnState.setText("Select State");
							BindStates(selectedCountryID);
						} catch (Exception ex) {
							Log.d("Exception", "" + ex.getMessage());
						}
					}
				});
				// alert
				alert = new AlertDialog.Builder(activity);
				alert.setView(textEntryView);
				alert.setInverseBackgroundForced(true);
				alert.setCancelable(true);
				dialogCountry = alert.create();
				// Together with setCancelable(true), the back key can close the dialog but a touch
				// outside it cannot.
				dialogCountry.setCanceledOnTouchOutside(false);
				dialogCountry.show();
			} else {
				// An empty list starts a fetch. On success, countryApiResult rebinds the countries
				// and calls CountryClick again, so the dialog then opens.
				countryApi();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Works like CountryClick but over arrState. When arrState is null or empty it does nothing
	 * and starts no fetch. arrState is filled only by BindStates or stateApiResult after a country
	 * is picked.
	 */
	public void StateClick(View v) {
		try {
			if (arrState != null && arrState.size() > 0) {
				LayoutInflater pref_inflater = LayoutInflater
						.from(this);
				View textEntryView = pref_inflater.inflate(R.layout.filter_list,
						null);
				ListView lst = (ListView) textEntryView
						.findViewById(R.id.list_search);
				List<String> items = new ArrayList<String>();
				int count = arrState.size();
				for (int i = 0; i < count; i++)
					items.add("" + arrState.get(i).state_name.trim());
				lstAdapter = new SearchableAdapter(this, items);
				lst.setAdapter(lstAdapter);
				// btn-search
				edit_Search = (EditText) textEntryView
						.findViewById(R.id.edit_search);
				edit_Search.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence cs, int arg1,
							int arg2, int arg3) {
						lstAdapter.getFilter().filter(cs.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence arg0,
							int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
					}
				});
				Button btnClear = (Button) textEntryView
						.findViewById(R.id.btn_clear);
				btnClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						edit_Search.setText("");
					}
				});
				// on-item-click
				lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// The dialog is dismissed first, so it closes even if the lookup below
							// throws into the catch.
							dialogState.dismiss();
							// falls back to the clicked position when no name matches
							int pos = arg2;
							String state = (String) arg0.getAdapter().getItem(
									arg2);
							int count = arrState.size();
							boolean isFound;
							for (int i = 0; i < count; i++) {
								isFound = arrState.get(i).state_name.trim()
										.equals(state);
								if (isFound)
									pos = i;
								if (isFound)
									break;
							}
							// Only the state fields change here. The country selection is left as
							// it is.
							btnState.setText(arrState.get(pos).state_name);
							selectedState = arrState.get(pos).state_name;
							selectedStateID = arrState.get(pos).state_id;
						} catch (Exception ex) {
							Log.d("Exception", "" + ex.getMessage());
						}
					}
				});
				// alert
				alert = new AlertDialog.Builder(activity);
				alert.setView(textEntryView);
				alert.setInverseBackgroundForced(true);
				alert.setCancelable(true);
				dialogState = alert.create();
				dialogState.setCanceledOnTouchOutside(false);
				dialogState.show();
				
			}
		} catch (Exception e) {
		}
	}

	public void CityClick(View v) {
	}

	/**
	 * The view is registered only long enough to open the menu, so it is not left registered for
	 * context menus afterwards.
	 */
	public void MonthClick(View v) {
		this.registerForContextMenu(v);
		this.openContextMenu(v);
		this.unregisterForContextMenu(v);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Select Month Of Pregnancy");
		String[] pregs = this.getResources().getStringArray(
				R.array.arr_pregnancy);
		// Item ids are the array indexes 0 to length-1, but onContextItemSelected reads only the
		// title.
		for (int i = 0; i < pregs.length; i++)
			menu.add(Menu.NONE, i, Menu.NONE, "" + pregs[i]);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The displayed title itself is kept. It is sent as "pregnancy", and isDataValid checks
		// that it is not empty.
		btnPreg.setText(item.getTitle());
		selectedPreg = item.getTitle().toString();
		return true;
	}

	/**
	 * Any exception is logged and swallowed, leaving arrCountry as it was, which is null on the
	 * first call.
	 */
	public void BindCountry() {
		try {
			DBHelper db = new DBHelper(activity);
			arrCountry = db.GetCountries();
			int count = arrCountry.size();
		} catch (Exception e) {
			Log.d("", "");
		}
	}

	/**
	 * Stores countryid in selectedCountryID, which stateApiResult later reads to tag fetched
	 * states. stateApi runs asynchronously, so arrState stays empty until its result handler
	 * reassigns it.
	 */
	public void BindStates(String countryid) {
		try {
			selectedCountryID = countryid;
			DBHelper db = new DBHelper(activity);
			arrState = db.GetStatesForCountry(countryid);
			if (arrState.size() <= 0) {
				stateApi(countryid);
			}
		} catch (Exception e) {
			Log.d("", "");
		}
	}

	/**
	 * Runs in this order: validation, network check, hiding the keyboard, then registerUser. A
	 * validation failure already shows its own toast from isDataValid, so only a missing
	 * connection is reported here.
	 */
	public void SignUpClicked(View v) {
		try {
			if (isDataValid()) {
				if (NetworkUtils.isNetworkAvailable(activity)) {
					// close kb
					View focus = this.getCurrentFocus();
					if (focus != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
					}
					registerUser();
				} else {
					Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Log.d("Error=", "" + e.getMessage());
		}
	}

	/**
	 * Sends the SUM fields through the Retrofit service's loginUser call and handles the reply on
	 * the callback. The stored profile is built from SUM, not from the response, which is used
	 * only for its success flag and message.
	 */
	private void registerUser() {
		Toast.makeText(activity, "Please wait...", Toast.LENGTH_LONG).show();

		Map<String, String> postData = new HashMap<>();
		postData.put("name", SUM.FullName);
		postData.put("mobile_no", SUM.PhoneNumber);
		postData.put("email_id", SUM.Email);
		postData.put("country", SUM.Country);
		postData.put("state", SUM.State);
		postData.put("city", SUM.City);
		postData.put("pregnancy", SUM.Pregnancy);
		new RetrofitHelper().getApiService(this).loginUser(SUM.FullName, SUM.PhoneNumber, SUM.Email, SUM.Country, SUM.State, SUM.City, SUM.Pregnancy).enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				Log.i("Register success", "Register success");
				JSONObject jObj = null;

				LoginModel model = new LoginModel();
				model.user_data = new LoginModel.user_data_Class();
				// The id is always the fixed text "Guest" on this path. Country and state are
				// stored as ids, not names.
				model.user_data.signup_login_id = "Guest";
				model.user_data.signup_login_user_name = SUM.FullName;
				model.user_data.signup_login_address = SUM.Address;
				model.user_data.signup_login_phone_no = SUM.PhoneNumber;
				model.user_data.signup_login_country = SUM.CountryID;
				model.user_data.signup_login_state = SUM.StateID;
				model.user_data.signup_login_city = SUM.City;
				model.user_data.signup_login_zip_code = SUM.ZipCode;
				model.user_data.signup_login_email = SUM.Email;


				try {
					// Retrofit gives a null body for a non-2xx reply, so toString throws and the
					// catch shows the generic failure text.
					jObj = new JSONObject(response.body().toString());

					if (jObj != null) {
						// If the "success" key is missing, getString throws JSONException and the
						// catch reports a generic failure. Only a value equal to "1", ignoring
						// case, counts as success.
						if (jObj.getString("success").equalsIgnoreCase("1")) {
							// continue
							continueLogin(model.user_data);
						} else {
							// When "message" is absent, getString throws instead of returning
							// null, so that case also reaches the catch and its generic toast.
							if (jObj.getString("message") != null
									&& jObj.getString("message").length() > 0) {
								Toast.makeText(activity,
										jObj.getString("message"), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity,
										"Registration failed, Please retry", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(activity,
								"Registration failed, Please retry", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {

						ex.printStackTrace();
						Toast.makeText(activity,
								"Registration failed, Please retry", Toast.LENGTH_SHORT).show();

				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				// Runs when no HTTP response arrived at all, for example a network error.
				Toast.makeText(activity,
						"Registration failed, Please retry", Toast.LENGTH_SHORT).show();
				Log.i("Register failed", "Register failed");
			}
		});
	}


	/**
	 * Builds the request URL as SEND_SMS1, then the number, then SEND_SMS2, and encodes only
	 * spaces as %20. It executes synchronously, so on Android it must not run on the main thread,
	 * where network I/O throws. The body is only logged, and only on status 200. All errors are
	 * swallowed.
	 */
	public void SendSMS(String mobileno) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			String send_sms = AbstractApiModel.SEND_SMS1 + mobileno
					+ AbstractApiModel.SEND_SMS2;
			send_sms = send_sms.replace(" ", "%20");
			HttpPost httppost = new HttpPost("" + send_sms);
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String server_response = EntityUtils.toString(response
						.getEntity());
				Log.d("", server_response);
			}
		} catch (Exception e) {
			Log.d("", "");
		}
	}
	
	//LOGIN
	private class PostData extends AsyncTask<String, Void, Void> {
		/**
		 * These fields are set in doInBackground and read in onPostExecute. AsyncTask runs those
		 * two steps in order, so the values written are visible to the UI step.
		 */
		boolean success = false;
		ProgressDialog pd;
		JSONObject jObj;
		LoginModel LM;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Registration1Time.this);
			pd.setMessage("Registering please wait...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... args) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				String url = String
						.format("https://registration.example/supporting/subscription.php");
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("name", SUM.FullName));
				nameValuePairs.add(new BasicNameValuePair("mobile_no",
						SUM.PhoneNumber));
				nameValuePairs.add(new BasicNameValuePair("email_id", SUM.Email));
				nameValuePairs.add(new BasicNameValuePair("country", SUM.Country));
				nameValuePairs.add(new BasicNameValuePair("state", SUM.State));
				nameValuePairs.add(new BasicNameValuePair("city", SUM.City));
				nameValuePairs.add(new BasicNameValuePair("pregnancy", SUM.Pregnancy));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String server_response = EntityUtils.toString(response
							.getEntity());
					Log.d("", server_response);
					jObj = new JSONObject(server_response);
					LM = new LoginModel();
					LM.user_data = new LoginModel.user_data_Class();
					LM.user_data.signup_login_id = "Guest";
					LM.user_data.signup_login_user_name = SUM.FullName;
					LM.user_data.signup_login_address = SUM.Address;
					LM.user_data.signup_login_phone_no = SUM.PhoneNumber;
					LM.user_data.signup_login_country = SUM.CountryID;
					LM.user_data.signup_login_state = SUM.StateID;
					LM.user_data.signup_login_city = SUM.City;
					LM.user_data.signup_login_zip_code = SUM.ZipCode;
					LM.user_data.signup_login_email = SUM.Email;
					if (jObj != null) {
						success = jObj.getString("success")
								.equalsIgnoreCase("1");
					}
				}
			} catch (ClientProtocolException e) {
				Log.d("", "");
			} catch (IOException e) {
				Log.d("", "");
			} catch (Exception ex) {
				Log.d("", "");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			try {
				// The progress dialog is closed before any toast or navigation, including before
				// continueLogin finishes this activity.
				if (pd != null && pd.isShowing())
					pd.dismiss();
				// check status
				if (jObj != null) {
					// Uses the same success and message rules as registerUser's callback, applied
					// to the parsed reply.
					if (jObj.getString("success").equalsIgnoreCase("1")) {
						// continue
						continueLogin(LM.user_data);
					} else {
						if (jObj.getString("message") != null
								&& jObj.getString("message").length() > 0) {
							Toast.makeText(activity,
									jObj.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity,
									"Registration failed, Please retry", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} else {
					Toast.makeText(activity,
							"Registration failed, Please retry", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.d("", "");
			}
		}
	}
//	OLD LOGIN WITH API
	
	private void loginApi(){
		// Hands SUM to SIgnupModel's task with a progress bar that cannot be cancelled. The reply
		// goes to loginApiResult.
		ApiCallAsyncTask signupCallAsyncTask = new SIgnupModel().SignupCallAsyncTask(activity, SUM);
		signupCallAsyncTask.setProgressBarCancellable(false);
		signupCallAsyncTask.setProgressBarMessage("Registering please wait...");
		signupCallAsyncTask.setApiCallAsyncTaskDelegate(new loginApiResult());
		signupCallAsyncTask.execute();
	}
	
	/**
	 * Marks the user as logged in, removes any stored PASSWORD and writes every user_data field.
	 * commit writes synchronously, so the values are saved before Dashboard starts. finish then
	 * removes this screen, so pressing back on Dashboard does not return to the form.
	 */
	public void continueLogin(LoginModel.user_data_Class user_data){

		SharedPreferences.Editor SE = SP.edit();
		SE.putBoolean("IsLoggedIn", true);
		SE.remove("PASSWORD");
		SE.putString("signup_login_id",user_data.signup_login_id);
		SE.putString("signup_login_user_name",user_data.signup_login_user_name);
		SE.putString("signup_login_address",user_data.signup_login_address);
		SE.putString("signup_login_phone_no",user_data.signup_login_phone_no);
		SE.putString("signup_login_country",user_data.signup_login_country);
		SE.putString("signup_login_state",user_data.signup_login_state);
		SE.putString("signup_login_city",user_data.signup_login_city);
		SE.putString("signup_login_zip_code",user_data.signup_login_zip_code);
		SE.putString("signup_login_email",user_data.signup_login_email);
		SE.commit();
		
		Intent i = new Intent(activity, Dashboard.class);
		startActivity(i);
		finish();

	}
	
	
	private class loginApiResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(ApiResponseModel result) {
			responseParser = new ResponseParser(activity);
			
			SIgnupModel user = responseParser.SignUpResponse(result.getResponseData());
			
			LoginModel LM = new LoginModel();
			// Unlike registerUser, this path takes the user id from the parsed server reply
			// instead of using "Guest".
			LM.user_data.signup_login_id = user.user_id;
			LM.user_data.signup_login_user_name = SUM.FullName;
			LM.user_data.signup_login_address = SUM.Address;
			LM.user_data.signup_login_phone_no = SUM.PhoneNumber;
			LM.user_data.signup_login_country = SUM.CountryID;
			LM.user_data.signup_login_state = SUM.StateID;
			LM.user_data.signup_login_zip_code = SUM.ZipCode;
			LM.user_data.signup_login_email = SUM.Email;
			// success is compared as a number here, not as the string used by the other paths.
			if(user.success==1){
				// continue
				continueLogin(LM.user_data);
			}else{
				if (user.message != null && user.message.length() > 0) {
					Toast.makeText(activity, user.message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							"Registration failed, Please retry", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		public void onApiCancelled() {
		}
	}
	
	// valid
	public boolean isEditFieldValid(EditText editText) {
		// A null field, an empty field and a whitespace-only field all return false. Only text
		// that is non-empty after trimming passes.
		if (editText != null) {
			try {
				int length = editText.getText().toString().trim().length();
				if (length > 0) {
					return true;
				} else {
					return false;
				}
			} catch (Exception ex) {
				Log.d("Error=", "" + ex.getMessage());
			}
		}
		return false;
	}

	/**
	 * Checks run in order, and the first failure shows its toast and returns false. SUM is rebuilt
	 * only after every check passes, so a failed submit leaves any earlier SUM unchanged.
	 */
	public boolean isDataValid() {
		try {
			if (!(isEditFieldValid(edit_name))) {
				Toast.makeText(this, getResources().getString(R.string.error_name), Toast.LENGTH_SHORT).show();
				return false;
			}
			// address is optional
			if (!(isEditFieldValid(edit_phone))
					|| edit_phone.getText().toString().trim().length() < 10) {
				Toast.makeText(activity, getResources().getString(R.string.error_phonenumber), Toast.LENGTH_SHORT).show();
				return false;
			}
			
			// email is mandatory
			if (!(isEditFieldValid(edit_email))
					|| !(edit_email.getText().toString().trim().length() > 0)
					|| !(edit_email.getText().toString().trim().matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9.-]+"))) {
				Toast.makeText(activity, getResources().getString(R.string.error_email), Toast.LENGTH_SHORT).show();
				return false;
			}

			if (!(isEditFieldValid(edit_city))) {
				Toast.makeText(activity, getResources().getString(R.string.error_city), Toast.LENGTH_SHORT).show();
				return false;
			}
			// state is optional
			// zipcode is optional
			if (selectedPreg.length() == 0) {
				Toast.makeText(activity, getResources().getString(R.string.error_mop), Toast.LENGTH_SHORT).show();
				return false;
			}

			// create user model
			SUM = new SIgnupModel();
			SUM.FullName = edit_name.getText().toString().trim();
			SUM.Address = edit_address.getText().toString().trim();
			SUM.PhoneNumber = edit_phone.getText().toString().trim();
			SUM.Country = selectedCountry;
			SUM.State = selectedState;
			SUM.CountryID = selectedCountryID;
			SUM.StateID = selectedStateID;
			SUM.City = edit_city.getText().toString().trim();
			SUM.ZipCode = edit_zipcode.getText().toString().trim();
			SUM.Email = edit_email.getText().toString().trim();
			SUM.Password = edit_pwd.getText().toString().trim();
			SUM.Pregnancy = selectedPreg;
		} catch (Exception e) {
			Log.d("Error=", "" + e.getMessage());
			return false;
		}
		return true;
	}
	
	private void countryApi(){
		// Progress uses a non-cancellable bar. countryApiResult handles the result on completion.
		ApiCallAsyncTask countryCallAsyncTask = new CountryModelSync().GetCountriesCallAsyncTask(activity);
		countryCallAsyncTask.setProgressBarCancellable(false);
		countryCallAsyncTask.setProgressBarMessage("Loading data please wait...");
		countryCallAsyncTask.setApiCallAsyncTaskDelegate(new countryApiResult());
		countryCallAsyncTask.execute();
	}
	
	private class countryApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void onApiCancelled() {
		}

		@Override
		public void apiCallResult(ApiResponseModel result) {
			// A null parse result or a success value other than 1 shows the countries error. On
			// success, each country is inserted or updated, arrCountry is re-read through
			// BindCountry, and the dialog is reopened.
			responseParser = new ResponseParser(activity);	
			CountryModelSync cmsResult = responseParser.CountryResponse(result.getResponseData());
			
			if(cmsResult == null) {
				ShowServiceError(1);
			}else {
				if (cmsResult.success == 1) {
					DBHelper db = new DBHelper(activity);
					for (int i = 0; i < cmsResult.countries.size(); i++) {
						db.InsertOrUpdateCountry(cmsResult.countries.get(i));
					}
					BindCountry();
					CountryClick(null);
				} else {
					ShowServiceError(1);
				}
			}
		}
	}
	
	private void stateApi(String counrty_id){
		// Fetches the states of the given country. stateApiResult stores them.
		ApiCallAsyncTask stateCallAsyncTask = new StateModelSync().GetStatesCallAsyncTask(activity,counrty_id);
		stateCallAsyncTask.setProgressBarCancellable(false);
		stateCallAsyncTask.setProgressBarMessage("Loading data please wait...");
		stateCallAsyncTask.setApiCallAsyncTaskDelegate(new stateApiResult());
		stateCallAsyncTask.execute();
	}
	
	private class stateApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void onApiCancelled() {
		}

		@Override
		public void apiCallResult(ApiResponseModel result) {
			responseParser = new ResponseParser(activity);	
			StateModelSync smsResult = responseParser.StateResponse(result.getResponseData());
			
			if(smsResult == null) {
				ShowServiceError(2);
			}else {
				if (smsResult.success == 1) {
					DBHelper db = new DBHelper(activity);
					for (int i = 0; i < smsResult.states.size(); i++) {
						// Each fetched state is tagged with selectedCountryID as it is when the
						// reply arrives, so the database links the states to that country.
						// arrState is then re-read from the database. The state dialog is not
						// reopened automatically, unlike the country dialog.
						smsResult.states.get(i).COUNTRYID = selectedCountryID;
						db.InsertOrUpdateState(smsResult.states.get(i));
					}
					arrState = db.GetStatesForCountry(selectedCountryID);
				} else {
					ShowServiceError(2);
				}
			}
		}
	}
	
	/**
	 * 1 means countries and 2 means states. Any other value shows nothing.
	 */
	public void ShowServiceError(int type) {
		switch (type) {
			case 1:
				Toast.makeText(activity,
						"Unable to load countries, Please check internet & retry", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(activity,
						"Unable to load states, Please check internet & retry", Toast.LENGTH_SHORT).show();
				break;
		}
	}

}
