/*
 * Shows the about-us layout under a top bar, and while the screen is visible drives a single
 * GlobalHandler through its resume and pause hooks.
 */
package com.jd.ags;

import android.app.Activity;
import android.os.Bundle;

import com.elvania.prakritiprakashan.gsapp.R;

public class AboutUs extends Activity {
	 TopBarHandler topbar;
	 GlobalHandler GH;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_us);
		topbar = new TopBarHandler(this);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Created on the first start and reused afterwards, so onStop pauses the same instance
        // that onStart resumed.
        if(GH == null) {
        	GH = new GlobalHandler(this);
        }
        GH.OnResumeHandler();
    }
	@Override
    protected void onStop() {
         super.onStop();
         GH.OnPauseHandler();
    }
}
