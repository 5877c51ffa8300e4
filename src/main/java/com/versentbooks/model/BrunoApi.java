/*
 * Single shared client for the book server. Every request goes through call, which adds the saved
 * token, form-encodes any fields and turns the JSON reply or a failure into a result or an
 * exception. login fills the account, token and local order items that the other calls rely on.
 * The last-read book is queued by setLastReadBook and sent later by pushLastReadBook. The network
 * methods block and belong off the UI thread.
 */
package com.versentbooks.model;

import com.pf.bruno.R;
import com.versentbooks.core.Application;
import com.versentbooks.util.RestException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/** Client of the Bruno REST server, whose address is the bruno_server setting. */
public class BrunoApi {

	static BrunoApi instance;

	/**
	 * Read when the instance is built, which needs Application.onCreate to have run. Endpoint
	 * paths are appended to it with no separator added.
	 */
	public String server = Application.getInstance().getString(R.string.bruno_server);
	/**
	 * Sent as the Authorization header on every call once login has set it.
	 */
	private String token;
	private Account account;
	private List<OrderItem> localOrderItems = new ArrayList<OrderItem>();
	// The book last opened on this device, until it is pushed.
	private Long lastReadToPush;

	public static synchronized BrunoApi getInstance() {
		if (instance == null)
			instance = new BrunoApi();
		return instance;
	}

	public boolean isLoggedIn() {
		return account != null;
	}

	public Account getCurrentAccount() {
		return account;
	}

	public List<OrderItem> getLocalOrderItems() {
		return localOrderItems;
	}

	public void login(String email, String password) throws ConnectException, RestException {
		JSONObject o = call(new HttpPost(server + "login"), "email", email, "password", password);
		Account a = new Account();
		a.email = o.optString("email");
		a.paymentMethod = toPaymentMethod(o.optJSONObject("paymentMethod"));
		JSONArray coupons = o.optJSONArray("offeredCoupons");
		for (int i = 0; i < coupons.length(); i++) {
			Account.OfferedCoupon offer = new Account.OfferedCoupon();
			offer.coupon = new Coupon();
			offer.coupon.amount = coupons.optJSONObject(i).optJSONObject("coupon").optDouble("amount");
			a.offeredCoupons.add(offer);
		}
		setLocalOrderItems(o.optJSONArray("orderItems"));
		token = o.optString("token");
		// Assigned last, after the token and order items, so isLoggedIn turns true only once the
		// whole reply has been read.
		account = a;
	}

	public void resetPassword(String email) throws ConnectException, RestException {
		call(new HttpPost(server + "password_reset"), "email", email);
	}

	public void createPaymentMethod(PaymentMethod form) throws ConnectException, RestException {
		// Needs a logged-in account. The server's reply replaces the local payment method, keeping
		// only its id and ccNumber.
		account.paymentMethod = toPaymentMethod(call(new HttpPost(server + "payment_methods"), "ccNumber", form.ccNumber,
				"expireMm", form.expireMm, "expireYy", form.expireYy, "cardCode", form.cardCode, "billingZip", form.billingZip));
	}

	public void deletePaymentMethod(long id) throws ConnectException, RestException {
		call(new HttpDelete(server + "payment_methods/" + id));
		// The local copy is cleared only when it is the one deleted; deleting another id leaves it
		// in place.
		if (account.paymentMethod != null && account.paymentMethod.id == id)
			account.paymentMethod = null;
	}

	// Asks the server for the last read book and syncs the order items it is one of.
	public OrderItem getLastReadBook() throws ConnectException, RestException {
		JSONObject o = call(new HttpGet(server + "last_read"));
		// Replaces the local order items with those in the reply, so any item returned is one of
		// the objects getLocalOrderItems now gives.
		setLocalOrderItems(o.optJSONArray("orderItems"));
		// A missing lastRead gives -1. With no matching item the result is null; e.g. lastRead 9
		// among items 3 and 7 returns null.
		long id = o.optLong("lastRead", -1);
		for (OrderItem item : localOrderItems)
			if (item.id == id)
				return item;
		return null;
	}

	public synchronized void setLastReadBook(OrderItem item) {
		lastReadToPush = item.id;
	}

	public void pushLastReadBook() throws ConnectException, RestException {
		Long id;
		synchronized (this) {
			// The id is taken and cleared under the lock before the request, so a setLastReadBook
			// arriving during the request queues a new push. Two calls made before a push send
			// only the newer id.
			id = lastReadToPush;
			lastReadToPush = null;
		}
		if (id != null)
			call(new HttpPost(server + "last_read"), "id", id.toString());
	}

	public RedirectData getPrintersRowJournal() throws ConnectException, RestException {
		JSONObject o = call(new HttpGet(server + "printers_row"));
		RedirectData data = new RedirectData();
		data.location = o.optString("location");
		// The null fallback means an absent cookies key gives null rather than an empty string,
		// and ArticleFragment skips a null.
		data.cookies = o.optString("cookies", null);
		return data;
	}

	private void setLocalOrderItems(JSONArray items) {
		List<OrderItem> list = new ArrayList<OrderItem>();
		for (int i = 0; i < items.length(); i++) {
			OrderItem item = new OrderItem();
			item.id = items.optJSONObject(i).optLong("id");
			item.title = items.optJSONObject(i).optString("title");
			list.add(item);
		}
		// A new list is built and swapped in whole, so a caller still iterating the old list from
		// getLocalOrderItems is unaffected.
		localOrderItems = list;
	}

	private static PaymentMethod toPaymentMethod(JSONObject o) {
		if (o == null)
			return null;
		PaymentMethod pm = new PaymentMethod();
		pm.id = o.optLong("id");
		pm.ccNumber = o.optString("ccNumber");
		return pm;
	}

	// Sends the form as name, value pairs; any status but 2xx is a RestException.
	private JSONObject call(HttpRequestBase request, String... form) throws ConnectException, RestException {
		String body = null;
		try {
			if (token != null)
				request.addHeader("Authorization", token);
			// Form entries alternate name and value; e.g. ("email", e, "password", p) becomes two
			// pairs. Only POST requests are given forms, as the cast requires.
			if (form.length > 0) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (int i = 0; i < form.length; i += 2)
					pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			HttpResponse response = Application.getHttpClient().execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so a RestException can carry it.
			body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Integer division groups the status: 200 and 204 give 2 and pass, while 302 gives 3
			// and throws, since redirects are not followed.
			if (status / 100 != 2)
				throw new RestException(status, body);
			return new JSONObject(body);
		} catch (IOException e) {
			// Any I/O failure, including one while reading the body, surfaces as ConnectException
			// with the original exception as its cause.
			throw (ConnectException) new ConnectException(e.getMessage()).initCause(e);
		} catch (JSONException e) {
			// A 2xx reply that is not a JSON object is reported as status 500, with its body.
			throw new RestException(500, body);
		}
	}
}
