/*
 * Shows one screen titled Divya Dhyan when the launching intent's Index extra is 1 and Reiki
 * otherwise, and reports its start and stop to GlobalHandler so the home screen's audio follows
 * visibility.
 */
package com.jd.ags;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;

public class DD_Reiki extends Activity {
	
	TopBarHandler 	topbar;
	GlobalHandler	GH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dd_reiki);
		
		topbar = new TopBarHandler(this);
		
		TextView head 	= (TextView)findViewById(R.id.txt_dd_r_head);
		
		// The intent must carry extras, because getExtras() returns null without them and this
		// call would throw.
		if( getIntent().getExtras().getInt("Index") == 1 )
			head.setText("Divya Dhyan");
		else
			head.setText("Reiki");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(GH==null)
			GH = new GlobalHandler(this);
		GH.OnResumeHandler();
	}

    @Override
    protected void onStop() 
    {
        super.onStop();      
        
        GH.OnPauseHandler();        
    }
}
