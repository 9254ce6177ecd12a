/*
 * Routes the user from the launch screen. After a delay it opens the dashboard if "IsLoggedIn" is
 * set in the "AppDelegate" preferences, or else the one-time registration screen, unless back was
 * pressed first. The guest link skips the wait and signs in as a guest with empty profile fields.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;

public class SplashScreen extends Activity {

	SharedPreferences SP;
	Animation animationFadeIn;
	LinearLayout LL;
	TextView txtGuest;
	boolean isBackPressed = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash_screen);

		SP = getSharedPreferences("AppDelegate", MODE_PRIVATE);

		txtGuest = (TextView) findViewById(R.id.txt_guestlogin);
		LL = (LinearLayout) findViewById(R.id.lay_buttons);

		animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		SharedPreferences.Editor editor = SP.edit();
		// Each launch starts as a non-guest; only the guest link sets the flag back to true.
		editor.putBoolean("IsGuest", false);
		editor.commit();
		txtGuest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences.Editor editor = SP.edit();
				editor.putBoolean("IsGuest", true);
				// The "Guest" login id and the blank billing fields are what the cart's payment
				// request later reads from these keys.
				editor.putString("signup_login_id", "Guest");// Guest
																// USER ID
				editor.putString("signup_login_user_name", "");
				editor.putString("signup_login_address", "");
				editor.putString("signup_login_phone_no", "");
				editor.putString("signup_login_country", "");
				editor.putString("signup_login_state", "");
				editor.putString("signup_login_city", "");
				editor.putString("signup_login_zip_code", "");
				editor.putString("signup_login_email", "");
				editor.commit();

				Intent intent = new Intent(SplashScreen.this, Dashboard.class);
				startActivity(intent);
				finish();

			}
		});
		try {
			boolean isLoggedIn = SP.getBoolean("IsLoggedIn",
					false);
                if (!isLoggedIn) {

				// Skips the registration jump if the user pressed back during the 1 s delay.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(!isBackPressed) {
							Intent intent = new Intent(SplashScreen.this,
									Registration1Time.class);
							startActivity(intent);
							finish();
						}
					}
				}, 1000);
			} else
				{

				// Logged-in users wait 2000 ms instead of 1000 ms before the dashboard opens.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(!isBackPressed) {
							SharedPreferences.Editor editor = SP.edit();
							editor.putBoolean("IsLoggedIn", true);
							editor.commit();
							Intent intent = new Intent(SplashScreen.this,
									Dashboard.class);
							startActivity(intent);
							finish();
						}
					}
				}, 2000);
			}
		} catch (Exception ex) {

		}

	}

	public void SignUpClicked(View v) {
		try {
			Intent intent = new Intent(SplashScreen.this, Registration.class);
			startActivity(intent);

		} catch (Exception ex) {
			Log.d("", "");
		}

	}
	
	@Override
	public void onBackPressed() {
		// The flag is set after super, which finishes the activity, so the delayed runnables see
		// it and skip their screen change.
		super.onBackPressed();
        isBackPressed = true;
	}

	public void LoginClicked(View v) {
		try {
			Intent intent = new Intent(SplashScreen.this, Login.class);
			startActivity(intent);

		} catch (Exception ex) {
			Log.d("", "");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
}
