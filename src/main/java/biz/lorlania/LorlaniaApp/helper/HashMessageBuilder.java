/*
 * Wraps an identifier and a message into one JSON object with the keys "identifier" and "message".
 * The message can be plain text or a nested JSON object.
 */
package biz.lorlania.LorlaniaApp.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class HashMessageBuilder {

	public static JSONObject build(String identifier, String message) {

		JSONObject hashMessage = new JSONObject();
		try {
			hashMessage.put("identifier", identifier);
			hashMessage.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hashMessage;
	}

	public static JSONObject build(String identifier, JSONObject message) {

		JSONObject hashMessage = new JSONObject();
		try {
			hashMessage.put("identifier", identifier);
			hashMessage.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hashMessage;
	}
}
