/*
 * Shows the city, price and date of a WorkShop passed in the launching Intent under the key
 * "WorkShop", and ties a GlobalHandler to the activity's start and stop.
 */
package com.jd.ags;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.model.WorkShop;

public class WorkshopBuy extends Activity {
    TopBarHandler topbar;
    GlobalHandler GH;
    WorkShop objMain;
    TextView txt_City;
    TextView txt_Price;
    TextView txt_Date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workshop_buy);
        topbar = new TopBarHandler(this);
        Bundle extras = getIntent().getExtras();
        // onCreate needs the Intent extras to be present and to hold a serialized WorkShop under
        // "WorkShop".
        objMain = (WorkShop) extras.getSerializable("WorkShop");
        txt_City = (TextView) findViewById(R.id.txt_buy_city);
        txt_Price = (TextView) findViewById(R.id.txt_buy_cost);
        txt_Date = (TextView) findViewById(R.id.txt_buy_date);
        txt_City.setText(objMain.City);
        // The price gets a literal "Rs. " prefix here, not a string resource.
        txt_Price.setText("Rs. " + objMain.price);
        txt_Date.setText(objMain.Date);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // GH is created at the first onStart and reused on later starts. onStop relies on it
        // already existing.
        if (GH == null) {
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
