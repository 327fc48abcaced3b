/*
 * Posts a purchase receipt as a URL-encoded form to PaymentCreator.VALIDATE_RECEIPT_PATH under a
 * caller-given base URL, and hands the outcome to PaymentCreator.verified.
 */
package biz.lorlania.LorlaniaApp.helper;

import biz.lorlania.LorlaniaApp.pluginsystem.ActionCallback;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Security {

	/**
	 * Has the game's server check the receipt, on a thread of its own, and tells paymentCreator
	 * whether the server accepted it (HTTP 200).
	 */
	public static void verify(final String callbackUrl, final String purchaseData, final String dataSignature,
			final String transactionId, final String clientId, final ActionCallback callback, final String productId,
			final PaymentCreator paymentCreator) {
		// Network calls on the main thread throw on Android, so this runs on a worker; verified is
		// therefore called on that worker, not the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null argument makes encode throw, and then paymentCreator is not called at
					// all.
					String body = "purchaseData=" + URLEncoder.encode(purchaseData, "UTF-8")
							+ "&signature=" + URLEncoder.encode(dataSignature, "UTF-8")
							+ "&transactionId=" + URLEncoder.encode(transactionId, "UTF-8")
							+ "&clientId=" + URLEncoder.encode(clientId, "UTF-8");
					HttpURLConnection connection = (HttpURLConnection) new URL(callbackUrl
							+ PaymentCreator.VALIDATE_RECEIPT_PATH).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					// Any status but 200, such as the 403 of a refused receipt, reports false.
					boolean verified = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					connection.disconnect();
					paymentCreator.verified(verified, callback, productId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
