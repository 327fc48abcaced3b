package biz.lorlania.LorlaniaApp;

import android.app.Activity;

import biz.lorlania.LorlaniaApp.plugins.InAppStore;

import gameserver.ReceiptServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The app's start here: MainActivity launched by Robolectric with the stand-ins, answering the page
 * calls in the file that -Dcalls names, one JSON message a line ("sync " before a sync call), each
 * reply printed. The stand-in store sells coins_100 and coins_500; {receipt} in a line is the receipt
 * server's address, and the buyer pays on every buy screen. Not a test: mvn test -Dtest=Start -Dcalls=FILE
 */
public class Start extends AppRun {

	@Test
	public void answerPageCalls() throws Exception {
		ReceiptServer server = new ReceiptServer();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			line = line.replace("{receipt}", server.url());
			if (line.startsWith("sync ")) {
				System.out.println(sync(line.substring(5)));
			} else if (!line.isEmpty()) {
				int seen = replies().size();
				activity.pluginController.onMessage(1, line);
				await(() -> replies().size() > seen || billing.hasPendingPurchase());
				if (billing.hasPendingPurchase()) {
					activity.onActivityResult(InAppStore.BILLING_REQUEST_CODE, Activity.RESULT_OK, billing.completePurchase());
					await(() -> replies().size() > seen);
				}
				System.out.println(replies().get(seen));
			}
		}
		server.stop();
	}
}
