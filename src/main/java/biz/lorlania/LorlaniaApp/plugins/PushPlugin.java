/*
 * Plugin whose getId action returns the app's registration id and the device model as a
 * JSON-formatted string built by concatenation.
 */
package biz.lorlania.LorlaniaApp.plugins;

import android.os.Build;

import biz.lorlania.LorlaniaApp.MainActivity;
import biz.lorlania.LorlaniaApp.pluginsystem.ActionCallback;
import biz.lorlania.LorlaniaApp.pluginsystem.LorlaniaPlugin;

public class PushPlugin extends LorlaniaPlugin {

	private MainActivity _app;

	public PushPlugin(MainActivity app) {
		super();
		this._app = app;
		
		this.AddAction("getId");
	}

	public void getId(ActionCallback callback) {
		// For example, id abc and model M give {"id":"abc", "name":"M"}.
		String response = "{\"id\":\""+_app.getRegistrationId()+"\", \"name\":\"" +Build.MODEL + "\"}";
		callback.Invoke(response);
	}
}
