/*
 * Carries one onActivityResult call, with its request code, result code and result Intent, as an
 * event from the activity to purchase listeners.
 */
package biz.lorlania.LorlaniaApp.helper;

import android.content.Intent;

import java.util.EventObject;

public class PurchaseEvent extends EventObject {

	public final int requestCode;
	public final int resultCode;
	public final Intent data;

	public PurchaseEvent(Object source, int requestCode, int resultCode, Intent data) {
		super(source);
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}
}
