/*
 * Callbacks for a completed or a cancelled purchase; either may throw.
 */
package biz.lorlania.LorlaniaApp.helper;

public interface PurchaseListener {
	
	public void onPurchase(PurchaseEvent e) throws Exception;
	void onCancel() throws Exception;

}
