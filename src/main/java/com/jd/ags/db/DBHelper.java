/*
 * SQLite storage, in one database file, for country and state lookup lists and for per-user cart
 * and wish-list rows. The constructor reads the stored signup_login_id from SharedPreferences
 * once. The cart count, cart delete and shopping-list queries filter on that id, while the shop
 * insert and delete methods take the table name from the caller. Most methods open a handle, run
 * their SQL and close it before returning. Insert methods first look up the key and write only
 * when no row matches, leaving existing rows unchanged, and most exceptions are caught and turned
 * into false, 0 or the list built so far.
 */
package com.jd.ags.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jd.ags.model.CountryModel;
import com.jd.ags.model.GetCartModel;
import com.jd.ags.model.ShoppingListModel;
import com.jd.ags.model.StateModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class DBHelper extends SQLiteOpenHelper {


    private HashMap hp;

    SharedPreferences SP;
    /**
     * Read once in the constructor, with an empty string when nothing is stored, so a later change
     * in preferences reaches only a newly built DBHelper.
     */
    String LoginID = "";

    public DBHelper(Context context) {
        // Schema version 1: onCreate runs only when AGSDB.db does not exist yet, and onUpgrade is
        // empty, so changing the tables for existing installs needs a higher version here and
        // migration code in onUpgrade.
        super(context, DATABASE_NAME, null, 1);
        SP = context.getSharedPreferences("AppDelegate", Context.MODE_PRIVATE);

        LoginID = SP.getString("signup_login_id", "");
    }

    public static final String DATABASE_NAME = "AGSDB.db";
    public static final String STATE_TABLE_NAME = "StateMaster";
    public static final String COUNTRY_TABLE_NAME = "CountryMaster";
    public static final String CART_TABLE_NAME = "CartMaster";
    public static final String WISH_TABLE_NAME = "WishMaster";


    /**
     * Creates four tables the first time the database file is made. The state and country tables
     * have no key, so duplicates are kept out by the lookups in the insert methods. The cart key
     * is an auto-assigned integer while the wish key is text, which InsertShop relies on when it
     * gives a new row its id.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //state table
        db.execSQL("CREATE TABLE " + STATE_TABLE_NAME +
                " (id TEXT," +
                "countryid TEXT, " +
                "name TEXT" +
                ")"
        );


        //Country table
        db.execSQL("CREATE TABLE " + COUNTRY_TABLE_NAME +
                " (id TEXT, " +
                "name TEXT" +
                ")"
        );

        //cart table
        db.execSQL("CREATE TABLE " + CART_TABLE_NAME +
                " (cart_details_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "cart_details_item_id TEXT," +
                "signup_login_id TEXT," +
                "cart_details_item_name TEXT," +
                "cart_details_item_price TEXT," +
                "cart_details_item_quantity TEXT," +
                "cart_details_item_amount TEXT," +
                "cart_details_item_type TEXT," +
                "cart_details_item_description TEXT," +
                "cart_details_address TEXT," +
                "cart_details_start_date TEXT," +
                "cart_details_end_date TEXT," +
                "cart_details_days TEXT," +
                "cart_details_duration TEXT," +
                "cart_details_contact TEXT," +
                "cart_details_item_image_url TEXT," +
                "cart_details_created TEXT," +
                "cart_details_updated TEXT" +
                ")"
        );
        //wish table
        db.execSQL("CREATE TABLE " + WISH_TABLE_NAME +
                " (cart_details_id TEXT PRIMARY KEY NOT NULL," +
                "cart_details_item_id TEXT," +
                "signup_login_id TEXT," +
                "cart_details_item_name TEXT," +
                "cart_details_item_price TEXT," +
                "cart_details_item_quantity TEXT," +
                "cart_details_item_amount TEXT," +
                "cart_details_item_type TEXT," +
                "cart_details_item_description TEXT," +
                "cart_details_address TEXT," +
                "cart_details_start_date TEXT," +
                "cart_details_end_date TEXT," +
                "cart_details_days TEXT," +
                "cart_details_duration TEXT," +
                "cart_details_contact TEXT," +
                "cart_details_item_image_url TEXT," +
                "cart_details_created TEXT," +
                "cart_details_updated TEXT" +
                ")"
        );

    }

    /**
     * Inserts the state only when no row has the same id and countryid, and an existing row keeps
     * its old name. Returns true in both cases and false only on an exception. Example: calling it
     * twice with id 5 and country 1 stores one row, and both calls return true.
     */
    public boolean InsertOrUpdateState(StateModel stateModel) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {

            db = this.getReadableDatabase();
            String sql = "select * from " + STATE_TABLE_NAME + " where id=? and countryid=?";
            cur = db.rawQuery(sql, new String[]{String.valueOf(stateModel.state_id), String.valueOf(stateModel.COUNTRYID)});
            if (!cur.moveToFirst()) {
                // Values follow the column order from onCreate: id, countryid, name. A null field
                // is stored as the text "null" by String.valueOf.
                sql = "INSERT INTO " + STATE_TABLE_NAME + " VALUES (?, ?, ?)";
                db.execSQL(sql, new Object[]{String.valueOf(stateModel.state_id), String.valueOf(stateModel.COUNTRYID), String.valueOf(stateModel.state_name)});
            }
            // getReadableDatabase normally hands back the writable handle, so the insert above
            // goes through it. The handle is closed after every call, in finally.
            return true;
        } catch (Exception e) {
            Log.d("", "");
            return false;
        } finally {
            if (cur != null) cur.close();
            if (db != null && db.isOpen()) db.close();
        }
    }


    /**
     * Same pattern as the state insert but matched on id alone, so a second country with an
     * existing id and another name is ignored.
     */
    public boolean InsertOrUpdateCountry(CountryModel countryModel) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {

            db = this.getReadableDatabase();
            String sql = "select * from " + COUNTRY_TABLE_NAME + " where id=?";
            cur = db.rawQuery(sql, new String[]{String.valueOf(countryModel.country_id)});
            if (!cur.moveToFirst()) {
                sql = "INSERT INTO " + COUNTRY_TABLE_NAME + " VALUES (?, ?)";
                db.execSQL(sql, new Object[]{String.valueOf(countryModel.country_id), String.valueOf(countryModel.country_name)});
            }
            return true;
        } catch (Exception e) {
            Log.d("", "");
            return false;
        } finally {
            if (cur != null) cur.close();
            if (db != null && db.isOpen()) db.close();
        }
    }

    /**
     * Returns every country row without ORDER BY, so the order is whatever SQLite yields. An empty
     * table or an exception gives an empty list, and an exception partway through keeps the rows
     * already added.
     */
    public ArrayList<CountryModel> GetCountries() {
        ArrayList<CountryModel> countryList = new ArrayList<CountryModel>();
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            String sql = "select * from " + COUNTRY_TABLE_NAME + "";
            Cursor cur = db.rawQuery(sql, null);
            if (cur.moveToFirst()) {
                do {
                    CountryModel countryModel = new CountryModel();
                    countryModel.country_id = cur.getString(cur.getColumnIndex("id"));
                    countryModel.country_name = cur.getString(cur.getColumnIndex("name"));
                    countryList.add(countryModel);
                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {
            Log.d("", "");
        } finally {
            if (db != null && db.isOpen()) db.close();
        }

        return countryList;
    }

    /**
     * Matches countryid as text, so a null argument becomes "null" through String.valueOf and
     * finds only rows stored with that text. Returns an empty list when nothing matches or an
     * exception occurs.
     */
    public ArrayList<StateModel> GetStatesForCountry(String country_id) {
        ArrayList<StateModel> stateList = new ArrayList<StateModel>();
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            String sql = "select * from " + STATE_TABLE_NAME + " where countryid=?";
            Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(country_id)});
            if (cur.moveToFirst()) {
                do {
                    StateModel stateModel = new StateModel();
                    stateModel.state_id = cur.getString(cur.getColumnIndex("id"));
                    stateModel.state_name = cur.getString(cur.getColumnIndex("name"));
                    stateModel.COUNTRYID = cur.getString(cur.getColumnIndex("countryid"));
                    stateList.add(stateModel);
                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {
            Log.d("", "");
        } finally {
            if (db != null && db.isOpen()) db.close();
        }

        return stateList;
    }

    /**
     * count(*) always yields one row, so moveToFirst succeeds and count is the number of cart rows
     * for LoginID, 0 when there are none. 0 is also returned on an exception.
     */
    public int GetCartCountForUser() {
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            String sql = "select count(*) from " + CART_TABLE_NAME + " where signup_login_id=?";
            Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(LoginID)});
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
            }
            cur.close();

        } catch (Exception e) {
            Log.d("", "");
        } finally {
            if (db != null && db.isOpen()) db.close();
        }

        return count;
    }

    /**
     * Removes all cart rows for LoginID and leaves the wish table untouched; returns false if the
     * delete throws.
     */
    public boolean DeleteCartForUser() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "DELETE FROM " + CART_TABLE_NAME + " WHERE signup_login_id=?";
            db.execSQL(sql, new Object[]{String.valueOf(LoginID)});
            db.close();
            return true;
        } catch (Exception e) {
            Log.d("", "");
            return false;
        }
    }

    /**
     * TABLE names the target and has to be a table with a cart_details_id column, the cart or the
     * wish table. In the cart table that column is an integer, and SQLite converts a numeric text
     * id such as "7" to 7 before comparing, so the ids InsertShop hands back still match.
     */
    public boolean DeleteShopItem(String id, String TABLE) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "DELETE FROM " + TABLE + " WHERE cart_details_id=?";
            db.execSQL(sql, new Object[]{String.valueOf(id)});
            db.close();
            return true;
        } catch (Exception e) {
            Log.d("", "");
            return false;
        }
    }

    /**
     * Adds a cart or wish row unless one already has the given cart_details_id; in that case
     * nothing changes and true is still returned. Only fourteen columns are written, so price,
     * quantity, created and updated stay NULL, and GetShoppingList does not read them either.
     */
    public boolean InsertShop(GetCartModel.CartModel cartModel, String TABLE) {
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {

            db = this.getReadableDatabase();
            String sql = "select * from " + TABLE + " where cart_details_id=?";
            cur = db.rawQuery(sql, new String[]{String.valueOf(cartModel.cart_details_id)});
            if (!cur.moveToFirst()) {

                // An empty, non-null id is replaced by a new id written back into cartModel, so
                // the caller sees it: a random UUID, or in the cart table, whose key is an integer,
                // the key SQLite assigns. A null id goes to the else branch and is stored as the
                // text "null".
                if (cartModel.cart_details_id != null && cartModel.cart_details_id.length() == 0) {
                    cartModel.cart_details_id = CART_TABLE_NAME.equals(TABLE) ? null : UUID.randomUUID().toString();
                    sql = "INSERT INTO " + TABLE + "(cart_details_id,cart_details_item_id,signup_login_id,cart_details_item_name,cart_details_item_amount,cart_details_item_type,cart_details_item_description,cart_details_address,cart_details_start_date,cart_details_end_date,cart_details_days,cart_details_duration,cart_details_contact,cart_details_item_image_url) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    // The id is passed as is, not through String.valueOf, so a null reaches SQLite
                    // as NULL and the cart table assigns the key. Every other field turns null
                    // into the text "null".
                    db.execSQL(sql, new Object[]{cartModel.cart_details_id, String.valueOf(cartModel.cart_details_item_id), String.valueOf(cartModel.signup_login_id), String.valueOf(cartModel.cart_details_item_name), String.valueOf(cartModel.cart_details_item_amount), String.valueOf(cartModel.cart_details_item_type), String.valueOf(cartModel.cart_details_item_description), String.valueOf(cartModel.cart_details_address), String.valueOf(cartModel.cart_details_start_date), String.valueOf(cartModel.cart_details_end_date), String.valueOf(cartModel.cart_details_days), String.valueOf(cartModel.cart_details_duration), String.valueOf(cartModel.cart_details_contact), String.valueOf(cartModel.cart_details_item_image_url)});
                    // last_insert_rowid is read on the same connection before finally closes it,
                    // so it is the rowid of the row just inserted. For the wish table the UUID was
                    // already set and this step is skipped.
                    if (cartModel.cart_details_id == null)
                        cartModel.cart_details_id = String.valueOf(DatabaseUtils.longForQuery(db, "select last_insert_rowid()", null));
                } else {
                    // For the cart table the id must be integer text such as "12", since its rowid
                    // key rejects other text; the insert then throws and false is returned.
                    sql = "INSERT INTO " + TABLE + "(cart_details_id,cart_details_item_id,signup_login_id,cart_details_item_name,cart_details_item_amount,cart_details_item_type,cart_details_item_description,cart_details_address,cart_details_start_date,cart_details_end_date,cart_details_days,cart_details_duration,cart_details_contact,cart_details_item_image_url) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    db.execSQL(sql, new Object[]{String.valueOf(cartModel.cart_details_id), String.valueOf(cartModel.cart_details_item_id), String.valueOf(cartModel.signup_login_id), String.valueOf(cartModel.cart_details_item_name), String.valueOf(cartModel.cart_details_item_amount), String.valueOf(cartModel.cart_details_item_type), String.valueOf(cartModel.cart_details_item_description), String.valueOf(cartModel.cart_details_address), String.valueOf(cartModel.cart_details_start_date), String.valueOf(cartModel.cart_details_end_date), String.valueOf(cartModel.cart_details_days), String.valueOf(cartModel.cart_details_duration), String.valueOf(cartModel.cart_details_contact), String.valueOf(cartModel.cart_details_item_image_url)});

                }

            } else {
                Log.d("Record Exists", "Update");
            }
            return true;
        } catch (Exception e) {
            Log.d("", "");
            return false;
        } finally {
            if (cur != null) cur.close();
            if (db != null && db.isOpen()) db.close();
        }

    }

    /**
     * Reads the rows of the given table that belong to LoginID, sorted by item type as text, and
     * wraps each in a ShoppingListModel whose isBook is true when the type equals "Book", ignoring
     * case.
     */
    public ArrayList<ShoppingListModel> GetShoppingList(String TABLE) {
        ArrayList<ShoppingListModel> shopList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            String sql = "select * from " + TABLE + " where signup_login_id=? order by cart_details_item_type";
            Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(LoginID)});
            if (cur.moveToFirst()) {
                do {
                    ShoppingListModel shoppingListModel = new ShoppingListModel();
                    GetCartModel.CartModel cartModel = new GetCartModel.CartModel();
                    cartModel.cart_details_id = cur.getString(cur.getColumnIndex("cart_details_id"));
                    cartModel.cart_details_item_id = cur.getString(cur.getColumnIndex("cart_details_item_id"));
                    cartModel.signup_login_id = cur.getString(cur.getColumnIndex("signup_login_id"));
                    cartModel.cart_details_item_name = cur.getString(cur.getColumnIndex("cart_details_item_name"));
                    cartModel.cart_details_item_amount = cur.getString(cur.getColumnIndex("cart_details_item_amount"));
                    cartModel.cart_details_item_type = cur.getString(cur.getColumnIndex("cart_details_item_type"));
                    cartModel.cart_details_item_description = cur.getString(cur.getColumnIndex("cart_details_item_description"));
                    cartModel.cart_details_address = cur.getString(cur.getColumnIndex("cart_details_address"));
                    cartModel.cart_details_start_date = cur.getString(cur.getColumnIndex("cart_details_start_date"));
                    cartModel.cart_details_end_date = cur.getString(cur.getColumnIndex("cart_details_end_date"));
                    cartModel.cart_details_days = cur.getString(cur.getColumnIndex("cart_details_days"));
                    cartModel.cart_details_duration = cur.getString(cur.getColumnIndex("cart_details_duration"));
                    cartModel.cart_details_contact = cur.getString(cur.getColumnIndex("cart_details_contact"));
                    cartModel.cart_details_item_image_url = cur.getString(cur.getColumnIndex("cart_details_item_image_url"));
                    shoppingListModel.isBook = false;
                    // A type stored as SQL NULL makes equalsIgnoreCase throw; the catch then ends
                    // the scan and the rows read so far are returned.
                    if (cartModel.cart_details_item_type.equalsIgnoreCase("Book"))
                        shoppingListModel.isBook = true;
                    shoppingListModel.book_ws = cartModel;
                    shopList.add(shoppingListModel);
                } while (cur.moveToNext());
            }
            cur.close();

        } catch (Exception e) {
            Log.d("", "");
        } finally {
            if (db != null && db.isOpen()) db.close();
        }

        return shopList;
    }

    /**
     * getWritableDatabase opens the file, running onCreate if the file is new, and then onUpgrade
     * is called directly, which does nothing at present; the handle is left open.
     */
    public void UpgradeDb() {
        onUpgrade(this.getWritableDatabase(), 0, 1);
    }

    /**
     * SQLiteOpenHelper calls this only when the version passed to the constructor is raised above
     * the stored one. With version 1 in both, it runs only through UpgradeDb.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
