/*
 * Adds a workshop to the signed-in user's cart and mirrors the result on the device. AddTocart
 * hands the request model, the local cart row and an optional wish-list id to a new PostCartData
 * task. The task shows a dialog and posts five form fields on a background thread. On a reply
 * whose success value is "1", it copies the server's cart id into the row, stores the row in
 * CartMaster and opens ShoppingList. When a wish-list id is present, it also deletes that
 * WishMaster row and closes a WishList caller. Unlike the book request, no shipping price is sent.
 */
package com.jd.ags.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.jd.ags.ShoppingList;
import com.jd.ags.WishList;
import com.jd.ags.db.DBHelper;
import com.jd.ags.networking.AbstractApiModel;

import java.io.IOException;
import java.io.Serializable;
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

public class AddWSToCartAPI implements Serializable {


    /**
     * Drives the dialog, the toasts, the database helper and the activity start, so it should be
     * an Activity.
     */
    Context con;
    /**
     * Only signup_login_id is read from it, to fill user_id.
     */
    SharedPreferences SP;

    public AddWSToCartAPI(Context con) {
        this.con = con;
        SP = con.getSharedPreferences("AppDelegate", Activity.MODE_PRIVATE);
    }


    /**
     * Starts the upload and returns without waiting. A null or empty DeleteID means nothing is
     * removed from the wish list. The empty string given to execute is ignored.
     */
    public void AddTocart(AddWSToCartModel obj, GetCartModel.CartModel objCM,String DeleteID) {
        try {

            PostCartData task = new PostCartData();
            task.obj = obj;
            task.objCM = objCM;
            task.DeleteID = DeleteID;
            String[]  s = new String[1];
            s[0] = "";
            task.execute(s);
        } catch (Exception e) {
            Log.d("", "");
        }
    }


    /**
     * Built fresh for each call since an AsyncTask instance runs only once. AddTocart fills its
     * fields before execute.
     */
    private class PostCartData extends AsyncTask<String, Void, Void> {
        AddWSToCartModel obj;
        ProgressDialog pd;
        /**
         * Set only when the status is 200 and the body parses as JSON. It stays null on every
         * other path.
         */
        JSONObject jObj;
        GetCartModel.CartModel objCM;
        String DeleteID = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(con);
            pd.setMessage("Adding to cart, please wait...");
            pd.show();

        }

        boolean success = false;

        @Override
        protected Void doInBackground(String... arg0) {
            HttpClient client = new DefaultHttpClient();
            try {
                String url = String.format(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_WORK_SHOP_CART_API);
                HttpPost post = new HttpPost(url);
                List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
                nameValuePairList.add(new BasicNameValuePair("id", obj.id));
                // An empty string is sent when no login id has been stored.
                nameValuePairList.add(new BasicNameValuePair("user_id", SP.getString("signup_login_id", "")));
                nameValuePairList.add(new BasicNameValuePair("name",  obj.name));
                nameValuePairList.add(new BasicNameValuePair("qty", obj.qty));
                // The int price becomes text, for example 1500 becomes "1500".
                nameValuePairList.add(new BasicNameValuePair("price", obj.price + ""));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairList));

                HttpResponse response = client.execute(post);
                // A non-200 reply leaves jObj null, so the user sees the retry toast.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String responseBody = EntityUtils.toString(response.getEntity());
                    Log.d("", responseBody);
                    jObj = new JSONObject(responseBody);

                }

            } catch (ClientProtocolException e) {
                Log.d("", "");
            } catch (IOException e) {
                Log.d("", "");
            } catch (Exception e) {
                Log.d("", "");
            } finally {
                // Releases the client's connections whether the post succeeded or an exception was
                // caught.
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed first so the dialog closes whatever the reply was.
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            try {
                if (jObj != null) {
                    // getString throws when success is missing, which falls to the catch below. A
                    // numeric 1 still compares equal to "1".
                    if (jObj.getString("success").equalsIgnoreCase("1")) {
                        objCM.cart_details_id =  jObj.getString("cart_details_id");
                        // The success toast is shown before the database insert, so an insert
                        // error afterwards also shows the retry toast.
                        Toast.makeText(con, "Item added to cart", Toast.LENGTH_LONG).show();
                        DBHelper db = new DBHelper(con);
                        db.InsertShop(objCM, "CartMaster");
                        Intent i = new Intent(con, ShoppingList.class);
                        con.startActivity(i);

                        // Item was moved from the wish list: remove it there
                        if (DeleteID != null && DeleteID.length() > 0) {
                            // Runs only after the insert; only a WishList context is finished, and
                            // any other caller keeps its screen.
                            db.DeleteShopItem(DeleteID, "WishMaster");
                            if (con instanceof  WishList){
                                ((WishList)con).finish();
                            }
                        }



                    } else {
                        Toast.makeText(con, "Unable to add item to cart, Please retry!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(con, "Unable to add item to cart, Please retry!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any JSON or database exception above ends here with the generic retry message.
                Toast.makeText(con, "Unable to add item to cart, Please retry!", Toast.LENGTH_LONG).show();
            }
        }

    }

}
