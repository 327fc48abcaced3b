// Stand-in for the game's receipt server: HTTP on 127.0.0.1 and a free port. It answers 200 when the
// purchase data's orderId equals transactionId and the signature matches the purchase data, else 403.
package gameserver;

import com.android.vending.billing.PlayBillingStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReceiptServer {

	private final HttpServer server;

	public ReceiptServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/payment/app/receiveTransaction.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = new HashMap<String, String>();
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
					String[] field = pair.split("=", 2);
					form.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
				}
				boolean valid;
				try {
					String purchaseData = form.get("purchaseData");
					valid = new JSONObject(purchaseData).getString("orderId").equals(form.get("transactionId"))
							&& PlayBillingStandIn.sign(purchaseData).equals(form.get("signature"));
				} catch (Exception e) {
					valid = false;
				}
				exchange.sendResponseHeaders(valid ? 200 : 403, -1);
				exchange.close();
			}
		});
		server.start();
	}

	/** The callbackUrl the page passes to makePayment. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
