/*
 * Drives InAppStore through the page bridge against the test billing service and a local
 * ReceiptServer. InAppStore reports failures only by printing, so System.err is captured for the
 * refused and cancelled cases.
 */
package biz.lorlania.LorlaniaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import biz.lorlania.LorlaniaApp.plugins.InAppStore;

import gameserver.ReceiptServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InAppStoreTest extends AppRun {

	private ReceiptServer server;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream systemErr;

	@Before
	public void startShop() throws Exception {
		server = new ReceiptServer();
		systemErr = System.err;
		// Autoflush makes each print visible to printed.toString() at once; stopShop restores the
		// real stream.
		System.setErr(new PrintStream(printed, true));
	}

	@After
	public void stopShop() {
		System.setErr(systemErr);
		server.stop();
	}

	/**
	 * Purchases the billing service still holds; consuming one removes it, so a paid, verified
	 * purchase ends at 0.
	 */
	private int owned() throws Exception {
		return billing.getPurchases(3, activity.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	@Test
	public void productListMapsEachIdToItsDetails() throws Exception {
		// The product id list is one JSON array argument. The reply maps each id to its details,
		// with the store's title as description and its description as name, e.g. coins_500 gives
		// "500 coins" and "A chest of coins".
		JSONObject products = new JSONObject(call(message("InAppStore", "requestProductsData",
				"[\"coins_100\",\"coins_500\"]"))).getJSONObject("payload");
		assertEquals(2, products.length());
		JSONObject coins = products.getJSONObject("coins_500");
		assertEquals("coins_500", coins.getString("id"));
		assertEquals("500 coins", coins.getString("description"));
		assertEquals("3.99 EUR", coins.getString("price"));
		assertEquals("A chest of coins", coins.getString("name"));
	}

	@Test
	public void paidPurchaseIsVerifiedReportedAndConsumed() throws Exception {
		int seen = replies().size();
		askToBuy("coins_100", server.url());
		// Called directly with the request code InAppStore starts the buy screen with, as Play's
		// result would arrive.
		activity.onActivityResult(InAppStore.BILLING_REQUEST_CODE, Activity.RESULT_OK, billing.completePurchase());
		await(() -> replies().size() > seen);
		assertEquals("{\"error\":false,\"payload\":{\"nameValuePairs\":{\"identifier\":\"coins_100\","
				+ "\"message\":\"Payment successfully completed.\"}},\"callbackId\":1}", replies().get(seen));
		// Consumption follows the reply, so the test waits for it instead of asserting once.
		await(() -> {
			try {
				return owned() == 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void refusedReceiptIsNeitherReportedNorConsumed() throws Exception {
		int seen = replies().size();
		askToBuy("coins_100", server.url());
		// The bad signature makes ReceiptServer answer 403, so no reply is posted and the purchase
		// stays owned.
		Intent result = billing.completePurchase().putExtra("INAPP_DATA_SIGNATURE", "forged");
		activity.onActivityResult(InAppStore.BILLING_REQUEST_CODE, Activity.RESULT_OK, result);
		// There is no reply to wait for, so the test waits for the printed error.
		await(() -> printed.toString().contains("Signature verification failed."));
		assertEquals(seen, replies().size());
		assertEquals(1, owned());
	}

	@Test
	public void cancelledBuyScreenBuysNothing() throws Exception {
		int seen = replies().size();
		askToBuy("coins_100", server.url());
		activity.onActivityResult(InAppStore.BILLING_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		// A cancel is handled inside onActivityResult itself, so no wait is needed before
		// checking.
		assertTrue(printed.toString().contains("Payment canceled by user."));
		assertEquals(seen, replies().size());
		assertEquals(0, owned());
	}
}
