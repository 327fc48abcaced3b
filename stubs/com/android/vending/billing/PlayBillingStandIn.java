// Stand-in for Google Play's billing service, which a run binds for the app. It answers unpaid: it
// holds the products the run gives it and owns nothing until the run's own completePurchase call
// completes the pending purchase, as Play's buy screen would. Its signature is a Base64 SHA-256
// digest of the purchase data, standing in for Play's RSA signature.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

	private final Context context;
	private final Map<String, String> products = new LinkedHashMap<String, String>();
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private String pendingSku;
	private String pendingPayload;
	private int orders;

	public PlayBillingStandIn(Context context) {
		this.context = context;
	}

	public synchronized void addProduct(String id, String title, String price, String description) throws JSONException {
		products.put(id, new JSONObject().put("productId", id).put("title", title).put("price", price)
				.put("description", description).toString());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (products.containsKey(id)) {
				details.add(products.get(id));
			}
		}
		Bundle answer = response(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (!products.containsKey(sku)) {
			return response(4);
		}
		pendingSku = sku;
		pendingPayload = developerPayload;
		Bundle answer = response(0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
				new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = response(0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	public synchronized boolean hasPendingPurchase() {
		return pendingSku != null;
	}

	/** The buyer's yes on the buy screen: the pending purchase becomes owned; gives the result Intent. */
	public synchronized Intent completePurchase() throws Exception {
		if (pendingSku == null) {
			throw new IllegalStateException("No purchase is pending.");
		}
		String token = UUID.randomUUID().toString();
		String purchaseData = new JSONObject().put("orderId", "GPA.0000-" + (++orders)).put("productId", pendingSku)
				.put("purchaseToken", token).put("developerPayload", pendingPayload).toString();
		pendingSku = null;
		owned.put(token, purchaseData);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData)
				.putExtra("INAPP_DATA_SIGNATURE", sign(purchaseData));
	}

	public static String sign(String purchaseData) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(digest);
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
