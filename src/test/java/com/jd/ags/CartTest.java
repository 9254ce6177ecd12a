/*
 * Robolectric tests that drive the cart, wish list, order list and payment screens through the
 * clicks a user makes. They then check the screen text, the local DBHelper tables CartMaster and
 * WishMaster, and the cart the backend reports through get_cart. Each test logs in under a fresh
 * user id, so server carts never overlap. Helpers open details screens from Dashboard grid clicks,
 * wait for background requests by watching the latest progress dialog, and call the backend
 * directly over HTTP. Failure tests make the backend refuse work, by an empty user id or by
 * removing a row first, and check that local rows survive.
 */
package com.jd.ags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvania.prakritiprakashan.gsapp.R;
import com.jd.ags.db.DBHelper;
import com.jd.ags.model.GetCartModel;
import com.jd.ags.model.ShoppingListModel;
import com.jd.ags.networking.AbstractApiModel;
import com.jd.ags.payment.WebViewActivityNew;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Cart, wish list, orders and payment, each reached as a user reaches it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends Screens {

	/**
	 * Supplies the running test's method name, which goes into the per-test user id.
	 */
	@Rule
	public TestName name = new TestName();
	@Rule
	public final TestRule providers = providers();

	private Context context;
	private String user;

	@Before
	public void logIn() {
		context = RuntimeEnvironment.getApplication();
		// Stand-in carts live for the whole JVM: each test has a user id of its own.
		user = "cart-" + name.getMethodName() + "-" + System.nanoTime();
		// The user name "Cart Tester" is stored as well and comes back later as billing_name in
		// the payment intent.
		logInAs(user);
	}

	// ---------------------------------------------------------------- cart flows

	@Test
	public void workshopFixedPriceIsAddedToServerAndLocalCartAndCartOpens() throws Exception {
		WorkshopDetails details = workshopDetails(0); // fixed fees 1500/2500/2500/4000
		// radioBTN4 picks the fourth fixed fee, 4000, which the cart total and the server row then
		// show.
		details.findViewById(R.id.radioBTN4).performClick();
		ShoppingList cart = addToBag(details);

		// One row gives the singular label "ITEM(1)"; two rows give "ITEMS(2)", as in
		// cartRemovesRowsAndMovesOneToWishList.
		assertEquals("ITEM(1)", text(cart, R.id.txt_shop_itemcount));
		assertEquals("TOTAL: Rs.4000.0", text(cart, R.id.txt_shop_totalprice));
		ShoppingListModel row = cartRows().get(0);
		assertFalse(row.isBook);
		assertEquals("4000", row.book_ws.cart_details_item_amount);
		// The server's cart JSON must hold the same cart_details_id as the local row, so both
		// carts refer to one item.
		String server = backend("get_cart/" + user);
		assertTrue(server, server.contains("\"cart_details_id\":\"" + row.book_ws.cart_details_id + "\""));
		assertTrue(server, server.contains("\"cart_details_item_amount\":\"4000\""));
	}

	@Test
	public void workshopNewInfoPriceAndBookAreAddedToCart() throws Exception {
		WorkshopDetails details = workshopDetails(2); // new_info 999/1799/2299
		// The second new_info price block; its radioBTN1 picks 1799.
		View secondPrice = details.dynamicPriceDetailsView.getChildAt(1);
		secondPrice.findViewById(R.id.radioBTN1).performClick();
		addToBag(details);

		addToBag(bookDetails(0)); // book at 350

		// The book, added second, is row 0, so GetShoppingList lists the later item first here.
		ArrayList<ShoppingListModel> rows = cartRows();
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).isBook);
		assertEquals("350", rows.get(0).book_ws.cart_details_item_amount);
		assertEquals("1799", rows.get(1).book_ws.cart_details_item_amount);
		String server = backend("get_cart/" + user);
		assertTrue(server, server.contains("\"cart_details_item_type\":\"Book\""));
		assertTrue(server, server.contains("\"cart_details_item_amount\":\"1799\""));
	}

	@Test
	public void saveClickPutsWorkshopAndBookInWishList() throws Exception {
		workshopDetails(1).SaveClick(null); // only the single fee, 1200, is set
		assertEquals("Item added to wishlist", ShadowToast.getTextOfLatestToast());
		bookDetails(1).SaveClick(null);
		assertEquals("Item added to wishlist", ShadowToast.getTextOfLatestToast());

		// WishList reads WishMaster: the book at 250 is row 0 and the workshop at 1200 is row 1,
		// again later item first.
		WishList wish = Robolectric.buildActivity(WishList.class).setup().get();
		ListView list = wish.findViewById(R.id.list_shopping);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Rs.250", rowText(list, 0, R.id.row_shop_amt));
		assertEquals("Rs.1200", rowText(list, 1, R.id.row_shop_amt));
		// Saving to the wish list leaves the cart table untouched.
		assertEquals(0, cartRows().size());
	}

	@Test
	public void cartRemovesRowsAndMovesOneToWishList() throws Exception {
		addToBag(bookDetails(2));
		addToBag(bookDetails(3));
		ShoppingList cart = Robolectric.buildActivity(ShoppingList.class).setup().get();
		assertEquals("ITEMS(2)", text(cart, R.id.txt_shop_itemcount));
		// The two books' amounts add up to 424, shown as the double 424.0.
		assertEquals("TOTAL: Rs.424.0", text(cart, R.id.txt_shop_totalprice));

		// Removal waits for the server's answer, hence settle before the count is checked.
		rowButton(cart.list_shopping, 0, R.id.btn_shop_remove).performClick();
		settle();
		assertEquals("ITEM(1)", text(cart, R.id.txt_shop_itemcount));
		assertEquals(1, cartRows().size());

		String movedId = cartRows().get(0).book_ws.cart_details_id;
		rowButton(cart.list_shopping, 0, R.id.btn_shop_movetowishlist).performClick();
		settle();
		assertEquals("Item moved to wishlist", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cartRows().size());
		// The moved row keeps its cart_details_id in WishMaster, and the server cart then lists no
		// row at all.
		assertEquals(movedId, new DBHelper(context).GetShoppingList("WishMaster").get(0).book_ws.cart_details_id);
		assertFalse(backend("get_cart/" + user).contains("cart_details_id"));
		// An empty cart shows the empty view and hides the order button.
		assertEquals(View.VISIBLE, cart.txt_emptycart.getVisibility());
		assertEquals(View.GONE, cart.list_shopping.getVisibility());
		assertEquals(View.GONE, cart.btnPlaceOrder.getVisibility());
		assertEquals("", text(cart, R.id.txt_shop_itemcount));
	}

	@Test
	public void cartOpensWishListAndCloses() {
		ShoppingList cart = Robolectric.buildActivity(ShoppingList.class).setup().get();
		assertEquals(View.GONE, cart.btnPlaceOrder.getVisibility());
		assertEquals(View.VISIBLE, cart.txt_emptycart.getVisibility());
		// Opening the wish list from the cart also finishes the cart.
		cart.MyWishListClick(null);
		assertEquals(WishList.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cart.isFinishing());

		ShoppingList other = Robolectric.buildActivity(ShoppingList.class).setup().get();
		other.CloseClick(null);
		assertTrue(other.isFinishing());
	}

	@Test
	public void placeOrderPaysAtGatewayWhichSaysNotPaidAndCartClosesOn101() throws Exception {
		addToBag(bookDetails(0));
		String cartId = cartRows().get(0).book_ws.cart_details_id;
		ShoppingList cart = Robolectric.buildActivity(ShoppingList.class).setup().get();
		// Starts WebViewActivityNew for a result; the extras carry the gateway settings, the order
		// and the billing details.
		cart.PlaceOrderClicked(cart.btnPlaceOrder);
		Intent pay = shadowOf(cart).getNextStartedActivityForResult().intent;
		assertEquals(WebViewActivityNew.class.getName(), pay.getComponent().getClassName());
		assertEquals(Constants.access_code, pay.getStringExtra("access_code"));
		assertEquals(Constants.merchant_id, pay.getStringExtra("merchant_id"));
		assertEquals(Constants.rsa_URL, pay.getStringExtra("rsa_key_url"));
		// The redirect and cancel URLs are format strings filled with "<user>/<cartId>".
		assertEquals(String.format(Constants.redirect_URL, user + "/" + cartId), pay.getStringExtra("redirect_url"));
		assertEquals(String.format(Constants.cancel_URL, user + "/" + cartId), pay.getStringExtra("cancel_url"));
		// The amount is the cart total as a double string, so 350 becomes "350.0".
		assertEquals("350.0", pay.getStringExtra("amount"));
		assertEquals("INR", pay.getStringExtra("currency"));
		assertEquals("Cart Tester", pay.getStringExtra("billing_name"));

		// Building the screen starts its key request; settle waits for its progress dialog to
		// close, and a screen that is not finishing means encVal was set.
		WebViewActivityNew payment = Robolectric.buildActivity(WebViewActivityNew.class, pay).setup().get();
		settle();
		assertFalse(payment.isFinishing());
		// What the screen's WebView posts to the gateway (the WebView itself is the device's part).
		Field encVal = WebViewActivityNew.class.getDeclaredField("encVal");
		encVal.setAccessible(true);
		String page = post(Constants.transaction_URL, "access_code", Constants.access_code, "merchant_id",
				Constants.merchant_id, "order_id", pay.getStringExtra("order_id"), "enc_val", (String) encVal.get(payment));
		assertTrue(page, page.contains("is not paid"));
		// The reply quotes the decrypted "amount=350.0&currency=INR" with "&" escaped as HTML,
		// showing that the encrypted value carried what the screen built.
		assertTrue(page, page.contains("amount=350.0&amp;currency=INR"));

		payment.finish();
		// 101 was set in onCreate, so finishing by any path returns it.
		assertEquals(101, shadowOf(payment).getResultCode());
		// Handing 101 back to the cart makes it finish; the unpaid row stays in CartMaster.
		shadowOf(cart).receiveResult(pay, 101, null);
		assertTrue(cart.isFinishing());
		assertEquals(1, cartRows().size()); // not paid: the cart is kept
	}

	@Test
	public void wishListRemovesAndMovesRowToCart() throws Exception {
		workshopDetails(0).SaveClick(null); // 1500, the first fee
		bookDetails(0).SaveClick(null);
		WishList wish = Robolectric.buildActivity(WishList.class).setup().get();
		ListView list = wish.findViewById(R.id.list_shopping);

		rowButton(list, 0, R.id.btn_shop_remove).performClick(); // the book
		assertEquals(1, list.getAdapter().getCount());

		// In the wish list this button moves the row to the cart; on success it opens the cart and
		// finishes the wish list.
		rowButton(list, 0, R.id.btn_shop_movetowishlist).performClick();
		settle();
		assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
		assertEquals(ShoppingList.class.getName(), shadowOf(wish).getNextStartedActivity().getComponent().getClassName());
		assertTrue(wish.isFinishing());
		assertEquals(0, new DBHelper(context).GetShoppingList("WishMaster").size());
		ArrayList<ShoppingListModel> rows = cartRows();
		assertEquals(1, rows.size());
		assertEquals("1500", rows.get(0).book_ws.cart_details_item_amount);
		assertTrue(backend("get_cart/" + user).contains("\"cart_details_id\":\"" + rows.get(0).book_ws.cart_details_id + "\""));
	}

	@Test
	public void ordersFromTopBarShowBookAndWorkshopCounts() throws Exception {
		// User "1" has two orders on the backend: ORD-0501, with one workshop and one book, and
		// one with two books.
		logInAs("1");
		OrderList orders = orderList();
		ListView list = orders.list_orders;
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Order No: ORD-0501", rowText(list, 0, R.id.row_order_number));
		assertEquals("Workshops: 1", rowText(list, 0, R.id.row_order_workshopitemcount));
		assertEquals("Books: 1", rowText(list, 0, R.id.row_order_bookitemcount));
		View second = item(list, 1);
		// The second order has no workshops, and its workshop label is hidden rather than showing
		// a count.
		assertEquals(View.GONE, second.findViewById(R.id.row_order_workshopitemcount).getVisibility());
		assertEquals("Books: 2", text(second, R.id.row_order_bookitemcount));
	}

	@Test
	public void workshopFeeWithDecimalPartGoesToCartFromDetailsAndWishList() throws Exception {
		// A fee written with a decimal part, "1500.00", must still work both for the cart and for
		// the move from the wish list.
		WorkshopDetails details = CatalogueScreensTest.workshopDetails("{\"workshop_minfeesingle\":\"1500.00\"}");
		assertEquals("TOTAL: Rs.1500.0", text(addToBag(details), R.id.txt_shop_totalprice));
		details.SaveClick(null);
		WishList wish = Robolectric.buildActivity(WishList.class).setup().get();
		rowButton(wish.findViewById(R.id.list_shopping), 0, R.id.btn_shop_movetowishlist).performClick();
		settle();
		assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
		// Two cart rows: one added from the details screen, one moved from the wish list.
		assertEquals(2, cartRows().size());
	}

	@Test
	public void workshopWithDaysInWordsFillsARecycledCartRow() throws Exception {
		addToBag(bookDetails(0));
		// The workshop's days are given in words instead of a number.
		ShoppingList cart = addToBag(CatalogueScreensTest.workshopDetails("{\"days\":\"Two\"}"));
		View row = item(cart.list_shopping, 0); // the book's row, recycled for the workshop
		// Passing the book's row as convertView checks that the adapter fully refills a reused row
		// for a workshop.
		cart.list_shopping.getAdapter().getView(1, row, cart.list_shopping);
		assertEquals("Pune", text(row, R.id.row_shop_name));
		// Removing from the reused row removes the workshop, not the book it first showed.
		row.findViewById(R.id.btn_shop_remove).performClick();
		settle();
		assertEquals(1, cartRows().size());
		assertTrue(cartRows().get(0).isBook);
	}

	@Test
	public void itemWithEmptyIdIsSavedInCartUnderAKeyOfItsOwn() {
		GetCartModel.CartModel book = new GetCartModel.CartModel(); // cart_details_id ""
		book.signup_login_id = user;
		book.cart_details_item_type = "Book";
		// InsertShop still returns true, and the row reads back with the same empty id.
		assertTrue(new DBHelper(context).InsertShop(book, "CartMaster"));
		assertEquals(book.cart_details_id, cartRows().get(0).book_ws.cart_details_id);
	}

	// ---------------------------------------------------------------- failure branches

	@Test
	public void unknownUserGetsUnableToLoadOrders() throws Exception {
		// An unknown user id gets no orders, so the screen shows a toast and never sets an
		// adapter.
		OrderList orders = orderList();
		assertEquals("Unable to load orders, Please retry", ShadowToast.getTextOfLatestToast());
		assertNull(orders.list_orders.getAdapter());
	}

	@Test
	public void addRefusedByBackendKeepsLocalRowsAndToasts() throws Exception {
		logInAs(""); // no user id: the stand-in refuses the row
		BooksCDDetails book = bookDetails(0);
		// The wish-list save succeeds even for this user, as the later WishMaster count shows.
		book.SaveClick(null);
		book.AddToBagClick(null);
		settle();
		assertEquals("Unable to add item to cart, Please retry!", ShadowToast.getTextOfLatestToast());
		// A refused add opens no cart screen.
		assertNull(shadowOf(book).getNextStartedActivity());

		WishList wish = Robolectric.buildActivity(WishList.class).setup().get();
		ListView list = wish.findViewById(R.id.list_shopping);
		// Cleared so that the next toast read comes from the move attempt alone.
		ShadowToast.reset();
		rowButton(list, 0, R.id.btn_shop_movetowishlist).performClick();
		settle();
		assertEquals("Unable to add item to cart, Please retry!", ShadowToast.getTextOfLatestToast());
		assertFalse(wish.isFinishing());
		assertNull(shadowOf(wish).getNextStartedActivity());
		// The refused move keeps the row in the wish list and adds none to the cart.
		assertEquals(1, new DBHelper(context).GetShoppingList("WishMaster").size());
		assertEquals(0, cartRows().size());
	}

	@Test
	public void removeRefusedByBackendKeepsLocalRowAndToasts() throws Exception {
		addToBag(bookDetails(1));
		String cartId = cartRows().get(0).book_ws.cart_details_id;
		backend("remove_cart/" + cartId); // gone on the server already, e.g. removed on another device
		ShoppingList cart = Robolectric.buildActivity(ShoppingList.class).setup().get();

		// The server refuses to remove an id it no longer has, so the local row stays.
		rowButton(cart.list_shopping, 0, R.id.btn_shop_remove).performClick();
		settle();
		assertEquals("Unable to remove item, Please retry", ShadowToast.getTextOfLatestToast());

		rowButton(cart.list_shopping, 0, R.id.btn_shop_movetowishlist).performClick();
		settle();
		assertEquals("Unable to move item to wishlist, Please retry!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, cartRows().size());
		assertEquals("ITEM(1)", text(cart, R.id.txt_shop_itemcount));
		// The row still counts, so the order button stays visible.
		assertEquals(View.VISIBLE, cart.btnPlaceOrder.getVisibility());
		assertEquals(0, new DBHelper(context).GetShoppingList("WishMaster").size());
	}

	// ---------------------------------------------------------------- helpers

	private void logInAs(String id) {
		// logIn returns a preferences editor; commit writes both values before any screen reads
		// them.
		logIn(id).putString(Constants.signup_login_user_name, "Cart Tester").commit();
	}

	private Dashboard dashboard() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		// Waits until both grid data lists are loaded, since the details screens are opened by
		// index into them.
		waitFor(() -> dashboard.arrWS != null && dashboard.arrBookCD != null);
		return dashboard;
	}

	/** A grid cell's click on the Dashboard, which carries the item's index as its tag. */
	private <T extends Activity> T open(Dashboard dashboard, Class<T> type, int index, boolean workshop) {
		// A plain View serves as the clicked grid cell.
		View cell = new View(dashboard);
		cell.setTag(index);
		if (workshop)
			dashboard.WorkshopListDetails(cell);
		else
			dashboard.BookCDGridItemClick(cell);
		return startNext(dashboard, type);
	}

	private WorkshopDetails workshopDetails(int index) {
		return open(dashboard(), WorkshopDetails.class, index, true);
	}

	private BooksCDDetails bookDetails(int index) {
		return open(dashboard(), BooksCDDetails.class, index, false);
	}

	private OrderList orderList() {
		Dashboard dashboard = dashboard();
		// The top bar's My Orders button.
		dashboard.findViewById(R.id.btnMyOrders).performClick();
		OrderList orders = startNext(dashboard, OrderList.class);
		settle();
		return orders;
	}

	/** AddToBagClick, then the cart screen it opens. */
	private ShoppingList addToBag(Activity details) {
		if (details instanceof WorkshopDetails)
			((WorkshopDetails) details).AddToBagClick(null);
		else
			((BooksCDDetails) details).AddToBagClick(null);
		settle();
		// Every caller expects the add to succeed; the refusal test calls AddToBagClick directly
		// instead.
		assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
		return startNext(details, ShoppingList.class);
	}

	private ArrayList<ShoppingListModel> cartRows() {
		return new DBHelper(context).GetShoppingList("CartMaster");
	}

	private static View rowButton(ListView list, int position, int id) {
		return item(list, position).findViewById(id);
	}

	private static String rowText(ListView list, int position, int id) {
		return text(item(list, position), id);
	}

	/** Waits for the background request behind the latest progress dialog to be answered. */
	private static void settle() {
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// No dialog yet, or the latest one dismissed, counts as settled, so this works only
			// for requests that show a progress dialog.
			return dialog == null || !dialog.isShowing();
		});
	}

	/** A GET on the stand-in's service path, as the app's models make them. */
	private static String backend(String path) throws IOException {
		// A plain GET on the base API URL plus the path, with the reply body read as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(AbstractApiModel.SERVER_BASE_API_URL + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String post(String url, String... fields) throws IOException {
		StringBuilder body = new StringBuilder();
		// Fields come as name, value pairs; values are URL-encoded and joined with "&", so
		// post(url, "a", "x y") sends "a=x+y", and an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes HttpURLConnection send a POST carrying this body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
