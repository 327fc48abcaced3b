/*
 * Takes the result of a billing purchase flow and checks that the returned purchase matches the
 * product and developer payload it was created with. It then passes the signed data, itself
 * included, to Security.verify. verified handles the verification outcome: on success it consumes
 * the purchase on a new thread and reports success through the callback. Each failing step throws
 * an exception to its caller.
 */
package biz.lorlania.LorlaniaApp.helper;

import android.app.Activity;

import biz.lorlania.LorlaniaApp.pluginsystem.ActionCallback;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCreator implements PurchaseListener {

	ActionCallback callback;
	IInAppBillingService mService;
	Activity activity;
	public String productId;
	public String clientId;
	public String callbackUrl;
	private String developerPayload;
	private String purchaseToken;
	final static String VALIDATE_RECEIPT_PATH = "payment/app/receiveTransaction.php";

	public PaymentCreator(ActionCallback callback, Activity activity, IInAppBillingService mService, String productId,
			String clientId, String callbackUrl, String developerPayload)
	{
		this.callback = callback;
		this.activity = activity;
		this.mService = mService;
		this.productId = productId;
		this.clientId = clientId;
		this.callbackUrl = callbackUrl;
		this.developerPayload = developerPayload;
	}

	@Override
	public void onPurchase(PurchaseEvent e) throws Exception {
		// Only results for request code 1001 are handled; InAppStore launches the buy intent with
		// that code. Other results are ignored silently.
		if (e.requestCode == 1001) { 
			// Try to make a purchase

			int responseCode = e.data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = e.data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = e.data.getStringExtra("INAPP_DATA_SIGNATURE");

			// A result that is not OK, or a nonzero response code, falls through with no exception
			// and no callback.
			if (e.resultCode == Activity.RESULT_OK && responseCode == 0) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String purchaseToken = jo.getString("purchaseToken");
					String transactionId = jo.getString("orderId");
					String productIdResponse = jo.getString("productId");
					String developerPayloadResponse = jo.getString("developerPayload");
					
					// Matching both the product id and the random payload from makePayment ties
					// this response to this purchase request.
					if(productIdResponse.equals(productId) && developerPayloadResponse.equals(developerPayload))
					{
						// Kept so verified can consume the purchase afterwards.
						this.purchaseToken = purchaseToken;
						Security.verify(callbackUrl, purchaseData, dataSignature, transactionId, clientId, callback, productId, this);
					}
					else 
					{
						throw new Exception("Inconsistent purchase data.");
					}	
				} catch (JSONException exc) {
					throw new Exception("Failed to parse purchase data.");
				}
			}
		}
	}

	@Override
	public void onCancel() throws Exception {
		throw new Exception("Payment canceled by user.");
	}

	public void verified(boolean verified, ActionCallback callback, String productId) throws Exception {
		if (verified) {
			//Start consume thread
			if (purchaseToken != null) {
				new Thread(new Consumption(this.callback, this.mService, this.activity, purchaseToken)).start();
			}
			callback.Invoke(HashMessageBuilder.build(productId, "Payment successfully completed."));
		}
		else
		{
			throw new Exception("Signature verification failed.");
		}

	}

}
