package biz.lorlania.LorlaniaApp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** MainActivity started by its host, with the stand-in Play billing (selling two products) bound, and the page's side of the bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	protected PlayBillingStandIn billing;
	protected MainActivity activity;
	private ActivityController<MainActivity> launch;

	@Before
	public void startApp() throws Exception {
		billing = new PlayBillingStandIn(RuntimeEnvironment.getApplication());
		billing.addProduct("coins_100", "100 coins", "0.99 EUR", "A bag of coins");
		billing.addProduct("coins_500", "500 coins", "3.99 EUR", "A chest of coins");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		launch = Robolectric.buildActivity(MainActivity.class).setup();
		activity = launch.get();
	}

	@After
	public void stopApp() {
		launch.destroy();
	}

	/** The page's message for an action of a plugin, args given as JSON. */
	protected static String message(String plugin, String action, String args) {
		return "{\"pluginName\":\"" + plugin + "\",\"action\":\"" + action + "\",\"args\":[" + args + "]}";
	}

	/** Posts a message as the page does and waits for the controller's next reply. */
	protected String call(String message) {
		int seen = replies().size();
		activity.pluginController.onMessage(1, message);
		await(() -> replies().size() > seen);
		return replies().get(seen);
	}

	protected String sync(String message) {
		return activity.pluginController.onSyncMessage(1, message);
	}

	/** What the controller posted to the page, in order. */
	protected static List<String> replies() {
		List<String> replies = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginController")) {
			replies.add(item.msg);
		}
		return replies;
	}

	/** The page asks to buy, and waits for Play's buy screen; the run answers it with onActivityResult. */
	protected void askToBuy(String productId, String callbackUrl) {
		activity.pluginController.onMessage(1, message("InAppStore", "makePayment",
				"\"" + productId + "\",\"player-1\",\"" + callbackUrl + "\"").replace("]}", "],\"callbackId\":1}"));
		await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
	}

	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
