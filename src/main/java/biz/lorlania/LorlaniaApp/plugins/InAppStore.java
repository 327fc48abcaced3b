/*
 * Plugin that exposes two actions over the in-app billing service. makePayment starts a purchase
 * and requestProductsData returns product details. Each action first fetches the billing service
 * again from the activity. A purchase consumes every owned in-app item, registers a PaymentCreator
 * with the activity's shared PurchaseEventSource, and launches the buy intent, so the
 * PaymentCreator finishes the flow when the result arrives. Product details are returned to the
 * callback as a map keyed by product id.
 */
package biz.lorlania.LorlaniaApp.plugins;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import biz.lorlania.LorlaniaApp.MainActivity;
import biz.lorlania.LorlaniaApp.helper.Country;
import biz.lorlania.LorlaniaApp.helper.PaymentCreator;
import biz.lorlania.LorlaniaApp.helper.PurchaseEventSource;
import biz.lorlania.LorlaniaApp.pluginsystem.ActionCallback;
import biz.lorlania.LorlaniaApp.pluginsystem.LorlaniaPlugin;

import com.android.vending.billing.IInAppBillingService;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class InAppStore extends LorlaniaPlugin {

  /**
   * Refreshed from the activity at the start of each public action, so a value that changes after
   * construction is picked up.
   */
  IInAppBillingService mService;
  private MainActivity _app;
  PurchaseEventSource purchaseEventSource;

  /**
   * Request code sent with the buy intent; PaymentCreator only handles results that carry 1001.
   */
  public static final int BILLING_REQUEST_CODE = 1001;
  public static final String ITEM_TYPE_INAPP = "inapp";

  // Billing response codes
  public static final int RESULT_OK = 0;
  public static final int RESULT_USER_CANCELED = 1;
  public static final int RESULT_ITEM_ALREADY_OWNED = 7;

  public InAppStore(MainActivity app) {
    this._app = app;
    this.mService = app.getBillingService();
    this.purchaseEventSource = app.getPurchaseEventSource();

    // These action names match the public methods below.
    this.AddAction("makePayment");
    this.AddAction("requestProductsData");
  }

  /**
   * Make a purchase.
   * 
   */
  public void makePayment(ActionCallback callback, String productId, String clientId, String callbackUrl) throws Exception {
  	mService = _app.getBillingService();
  	makePayment(productId, clientId, callbackUrl, callback);
  }

  /**
   * Get product data.
   * 
   */
  public void requestProductsData(ActionCallback callback, ArrayList<String> ids) throws Exception {
    mService = _app.getBillingService();
    requestProductsDataInternal(ids.toArray(new String[ids.size()]), callback);
  }

  /**
   * Processes the item purchase
   * 
   * @param productId The product identifier ID
   */
  public void makePayment(String productId, String clientId, String callbackUrl, ActionCallback callbackContext) throws Exception {
      String packageName = _app.getPackageName();
      String developerPayload = "";
      // The payload is 130 random bits written in base 32, at most 26 characters (130 / 5 bits per
      // digit). It stays empty when no SecureRandom is available.
      if (MainActivity.SECURE_RANDOM != null) {
    	  developerPayload = new BigInteger(130, MainActivity.SECURE_RANDOM).toString(32);
      }
       
      int response;
      
      //consume already owned products
      
      Bundle ownedItems = mService.getPurchases(3, packageName, ITEM_TYPE_INAPP, null);
      response = ownedItems.getInt("RESPONSE_CODE");
      if (response == RESULT_OK) {
	      ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	      for (int i = 0; i < purchaseDataList.size(); ++i) {
	          String s = purchaseDataList.get(i);
		      JSONObject ownedProd = new JSONObject(s);
		      mService.consumePurchase(3, packageName, ownedProd.getString("purchaseToken"));
	      }
      }
      
      PaymentCreator paymentCreator = new PaymentCreator(callbackContext, _app, mService, productId, clientId, callbackUrl, developerPayload);
      // Registered before the buy intent starts, so the result can be routed to it. It replaces
      // any earlier PaymentCreator.
      purchaseEventSource.addEventListener(paymentCreator);
      
      // Any failure in this block, including the specific messages thrown below, is replaced by
      // the generic message in the catch.
      try {
    	  if (mService == null || mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP) != RESULT_OK) {
    		  throw new Exception("In-App Payments not supported.");
    	  }
	      Bundle buyIntentBundle = mService.getBuyIntent(3, packageName, productId, ITEM_TYPE_INAPP, developerPayload);
	      response = buyIntentBundle.getInt("RESPONSE_CODE");
	      
	      if(response == RESULT_OK) {
	          PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	          // Opens the purchase screen; the result returns to the activity under
	          // BILLING_REQUEST_CODE.
	          _app.startIntentSenderForResult(pendingIntent.getIntentSender(), BILLING_REQUEST_CODE, new Intent(), 0, 0, 0);
	      } else if (response == RESULT_USER_CANCELED) {
	    	  throw new Exception("Payment canceled by user.");
	      } else if (response == RESULT_ITEM_ALREADY_OWNED) {
	    	  throw new Exception("Item already owned.");
	      } else {
	    	  throw new Exception("Payment failed.");
	      }
      }
      catch (Exception e) {
    	  throw new Exception("Payment exception failure.");
      } 
  }
  
  /**
   * @param productIds - List of requested products
   */
  public void requestProductsDataInternal(String[] productIds, ActionCallback callbackContext) throws Exception {
     
	  // Any failure, including one thrown by the callback, becomes "Package list failure."
	  try {
	      String packageName = _app.getPackageName();
		  ArrayList<String> skuList = new ArrayList<String>();
		  
		  for(int i = 0; i < productIds.length; i ++)
		  {
			  skuList.add(productIds[i]);
		  }
		  
		  Bundle querySkus = new Bundle();
		  querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	      Bundle skuDetails = mService.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, querySkus);
	      
	      // Example: product "gold" yields {"gold": {id: "gold", description: its title, price,
	      // name: its description}}. Note that the title goes under "description" and the
	      // description under "name".
	      HashMap<String, HashMap<String, String>> details = new HashMap<String,  HashMap<String, String>>(); 
	      int response = skuDetails.getInt("RESPONSE_CODE");
	      
	      // With a response that is not OK, the callback still receives an empty map.
	      if (response == RESULT_OK) {
		        ArrayList<String> responseList
		           = skuDetails.getStringArrayList("DETAILS_LIST");
		        
		     	for (String productResponse : responseList) {
		     		JSONObject productDetails = new JSONObject(productResponse);
		     		String productId = productDetails.getString("productId");
		     		
		     		HashMap<String, String> mapping = new HashMap<String, String>();
		     		mapping.put("id", productDetails.getString("productId"));
		     		mapping.put("description", productDetails.getString("title"));
		     		mapping.put("price", productDetails.getString("price"));
		     		mapping.put("name", productDetails.getString("description"));
		     		details.put(productId, mapping);
		     	}
	      }
		     	
		    callbackContext.Invoke(details);
  	  }
	  catch (Exception e) {
		  throw new Exception("Package list failure.");
	  } 
   }
  
  //check whether the country of the game matches the country of the main phone.
  private void checkCountry(String country) throws Exception
  {
	  // Compares with the landing page domain for the device locale's country; for example, a
	  // device in Austria ("at") maps to "de".
	  if(!country.equals(Country.getLandingpageDomain(Locale.getDefault().getCountry().toLowerCase()))){
		  throw new Exception("The selected country of the shop does not match the country of the game.");
	  }
  }
  

}
