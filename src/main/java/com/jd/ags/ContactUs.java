/*
 * Collects a message, name and phone number, validates them, and hands a plain-text email to the
 * system chooser. Like AboutUs, it resumes and pauses a lazily created GlobalHandler between start
 * and stop, and it refreshes the cart badge on every resume.
 */
package com.jd.ags;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.utils.CommonUtils;

public class ContactUs extends Activity {
	
	TopBarHandler topbar;
	TextView txtMessage, txtName, txtEmail, txtPhone;
	GlobalHandler GH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_us);
		topbar = new TopBarHandler(this);
		
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtName = (TextView) findViewById(R.id.txtName);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtPhone = (TextView) findViewById(R.id.txtPhone);

	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Created once and reused, so onStop pauses the same instance.
        if(GH == null) {
        	GH = new GlobalHandler(this);
        }
        GH.OnResumeHandler();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        CommonUtils.UpdateCartCount(this);
    }
    
	@Override
    protected void onStop() {
         super.onStop();
         GH.OnPauseHandler();
    }
	 
	 /**
	  * Checks the fields in order: message, name, then phone, all after trimming. The first
	  * failure shows a toast and returns false. The phone check tests length only, so "9876543210"
	  * passes and "+919876543210" fails, with digits never validated.
	  */
	 public boolean isDataValid() {
		try {
			String msg = "";
			if (txtMessage.getText().toString().trim().length() == 0) { 
				msg = "Please enter Message";
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return false;
			} else if (txtName.getText().toString().trim().length() == 0) {
				msg = "Please enter Name";
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return false;
			} else if (txtPhone.getText().toString().trim().length() == 0) {
				msg = "Please enter Phone Numner";
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return false;
			} else if (txtPhone.getText().toString().trim().length() != 10) {
				msg = "Please enter valid Phone Numner";
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (Exception ex) {
			Log.d("","");
			return false;
		}
			
		return true;
	}
	
	public void SendMessageClick(View v) {
		try {
			boolean success = isDataValid();
			if(success == true) {		
				String message = txtMessage.getText().toString().trim();
				String name = txtName.getText().toString().trim();
				String MobNo = txtPhone.getText().toString().trim();
				
				// An ACTION_SEND text/plain intent with a fixed recipient and subject. The chooser
				// lets the user pick the sending app.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_EMAIL , new String[] {"info@shop.example"});
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Store App Enquiry");
				// The body puts the name, mobile number and message on separate lines.
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Name: " + name + "\n Mob.: " + MobNo + "\n Message: " + message);
				startActivity(Intent.createChooser(sendIntent, "Send Email"));
			}
		} catch (Exception ex) {
			Log.d("","");
		}

	}
}
