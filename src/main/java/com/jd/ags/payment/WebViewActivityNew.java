/*
 * Runs a card payment inside a WebView. onCreate sets result 101 and starts RenderView. Its
 * background step posts access_code and order_id to the key URL from the intent, then encrypts
 * "amount=…&currency=…" with the returned public key. Its UI step posts the order, billing fields
 * and that encrypted value to the transaction URL. The intent extras are the only input, and
 * encVal is the state the background step hands to the UI step; if it stays null or empty, the
 * screen shows a toast and closes.
 */
package com.jd.ags.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.Constants;
import com.jd.ags.networking.WebApiAsyncTask;
import com.jd.ags.payment.utility.ServiceUtility;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Payment screen: gets the gateway's RSA key, encrypts the amount with it and opens the
 * gateway's transaction page with the order. Leaving it returns result 101 to the cart.
 */
public class WebViewActivityNew extends Activity {

	/**
	 * The starting intent; every value sent to the key URL and to the gateway is read from its
	 * extras.
	 */
	Intent mainIntent;
	WebView webview;
	/**
	 * Set in doInBackground and read in onPostExecute; it stays null when the key request or the
	 * encryption throws.
	 */
	String encVal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// The cart closes itself on this result, however this screen is left.
		setResult(101);

		mainIntent = getIntent();
		webview = (WebView) findViewById(R.id.webview);

		// The key request blocks, so it runs in RenderView, and the WebView is filled only once
		// that task ends.
		new RenderView().execute();
	}

	/**
	 * Returns the Base64 of the text encrypted with the Base64 X.509 public key.
	 */
	private String encrypt(String plainText, String key) throws Exception {
		// The key text is Base64 of an X.509 encoded public key, decoded here and turned into an
		// RSA key by the standard KeyFactory.
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// NO_WRAP keeps the Base64 output on one line, so it goes into a single form field whole.
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	private class RenderView extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(WebViewActivityNew.this);
			pd.setMessage("Please wait...");
			// Not cancelable, because the screen has nothing to show until the key request ends.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				WebApiAsyncTask keyRequest = new WebApiAsyncTask(mainIntent.getStringExtra("rsa_key_url"));
				keyRequest.addFormField("access_code", mainIntent.getStringExtra("access_code"));
				keyRequest.addFormField("order_id", mainIntent.getStringExtra("order_id"));
				// trim removes whitespace and line breaks around the key in the reply body before
				// it is decoded.
				String key = keyRequest.finish().trim();
				// A null extra adds nothing for its pair, since addToPostParams returns "" for
				// null values.
				String vEncVal = ServiceUtility.addToPostParams("amount", mainIntent.getStringExtra("amount"))
						+ ServiceUtility.addToPostParams("currency", mainIntent.getStringExtra("currency"));
				// Drops the trailing "&": "amount=450.0&currency=INR"
				encVal = encrypt(vEncVal.substring(0, vEncVal.length() - 1), key);
			} catch (Exception e) {
				Log.d("", "");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			// Null or empty means the key fetch or the encryption threw; nothing is posted, and
			// the 101 set in onCreate still reaches the cart.
			if (encVal == null || encVal.length() == 0) {
				Toast.makeText(WebViewActivityNew.this, "Unable to start the payment, Please retry!", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			webview.getSettings().setJavaScriptEnabled(true);
			// Pages the gateway opens, up to the redirect or cancel URL, stay in this screen.
			webview.setWebViewClient(new WebViewClient());

			// Each pair ends in "&", and extras that are null are left out, so the body holds only
			// the fields the cart supplied.
			StringBuffer params = new StringBuffer();
			params.append(ServiceUtility.addToPostParams("access_code", mainIntent.getStringExtra("access_code")));
			params.append(ServiceUtility.addToPostParams("merchant_id", mainIntent.getStringExtra("merchant_id")));
			params.append(ServiceUtility.addToPostParams("order_id", mainIntent.getStringExtra("order_id")));
			params.append(ServiceUtility.addToPostParams("redirect_url", mainIntent.getStringExtra("redirect_url")));
			params.append(ServiceUtility.addToPostParams("cancel_url", mainIntent.getStringExtra("cancel_url")));
			params.append(ServiceUtility.addToPostParams("billing_name", mainIntent.getStringExtra("billing_name")));
			params.append(ServiceUtility.addToPostParams("billing_address", mainIntent.getStringExtra("billing_address")));
			params.append(ServiceUtility.addToPostParams("billing_city", mainIntent.getStringExtra("billing_city")));
			params.append(ServiceUtility.addToPostParams("billing_state", mainIntent.getStringExtra("billing_state")));
			params.append(ServiceUtility.addToPostParams("billing_zip", mainIntent.getStringExtra("billing_zip")));
			params.append(ServiceUtility.addToPostParams("billing_country", mainIntent.getStringExtra("billing_country")));
			params.append(ServiceUtility.addToPostParams("billing_tel", mainIntent.getStringExtra("billing_tel")));
			params.append(ServiceUtility.addToPostParams("billing_email", mainIntent.getStringExtra("billing_email")));
			params.append(ServiceUtility.addToPostParams("enc_val", encVal));

			// Drops the final "&"; encVal is non-empty here, so the body always ends with the
			// enc_val pair.
			String vPostParams = params.substring(0, params.length() - 1);
			try {
				// postUrl sends the bytes as a form POST and loads the gateway's reply page in
				// this WebView.
				webview.postUrl(Constants.transaction_URL, vPostParams.getBytes("UTF-8"));
			} catch (Exception e) {
				Log.d("", "");
			}
		}
	}
}
