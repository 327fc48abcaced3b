/*
 * Plugin with one action, "track", which sends a named event and a value to the AppsFlyer tracking
 * library using the application context.
 */
package biz.lorlania.LorlaniaApp.plugins;

import biz.lorlania.LorlaniaApp.MainActivity;
import biz.lorlania.LorlaniaApp.pluginsystem.ActionCallback;
import biz.lorlania.LorlaniaApp.pluginsystem.LorlaniaPlugin;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyer extends LorlaniaPlugin {

	private MainActivity _app;
	
	public AppsFlyer(MainActivity app) {
		super();
		this._app = app;
		
		this.AddAction("track");
	}

	@SuppressWarnings("unused")
	public void track(ActionCallback callback, String eventName, String value) {
		// The callback is never invoked.
		AppsFlyerLib.sendTrackingWithEvent(_app.getApplicationContext(), eventName, value);
	}
}
