/*
 * Consumes one in-app purchase by its token on the billing service and is meant to run on its own
 * thread. Any failure is printed and dropped, so the caller never learns the outcome.
 */
package biz.lorlania.LorlaniaApp.helper;

import android.app.Activity;

import biz.lorlania.LorlaniaApp.pluginsystem.ActionCallback;

import com.android.vending.billing.IInAppBillingService;

public class Consumption implements Runnable {

	ActionCallback callback;
	IInAppBillingService mService;
	Activity activity;
	String purchaseToken;
	
	public Consumption(ActionCallback callback, IInAppBillingService mService, Activity activity, String purchaseToken) {
		this.callback = callback;
		this.mService = mService;
		this.activity = activity;
		this.purchaseToken= purchaseToken;
		
	}
	
	@Override
	public void run() {
		try {
			// The first argument is the billing API version, the same one the other billing calls
			// pass.
			mService.consumePurchase(3, activity.getPackageName(), purchaseToken);
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
	}

}
