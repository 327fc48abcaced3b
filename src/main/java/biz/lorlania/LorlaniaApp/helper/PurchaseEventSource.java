/*
 * Holds a single purchase listener and forwards activity results to it. A cancelled result goes to
 * onCancel and any other result to onPurchase.
 */
package biz.lorlania.LorlaniaApp.helper;

import android.app.Activity;
import android.content.Intent;

public class PurchaseEventSource {

	private PurchaseListener _listener;

	// add listener
	public synchronized void addEventListener(PurchaseListener listener) {
		// Replaces any earlier listener, so only the latest one is notified.
		_listener = listener;
	}

	// remove listener
	public synchronized void removeEventListener(PurchaseListener listener) {
		// Ignores its argument and clears whichever listener is set.
		_listener = null;
	}
	
	//fire event
	public synchronized void fireEvent(int requestCode, int resultCode, Intent data) throws Exception {
		if(resultCode == Activity.RESULT_CANCELED) {
			 _listener.onCancel();
		} else {
		  PurchaseEvent event = new PurchaseEvent(this, requestCode, resultCode, data);
		  _listener.onPurchase(event);
		}  
	}
}
