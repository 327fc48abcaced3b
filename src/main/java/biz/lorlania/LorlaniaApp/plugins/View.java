/*
 * Plugin with three actions that forward to the activity to load the landing page or to hide or
 * show the splash screen. Each then invokes the callback with null to signal completion.
 */
package biz.lorlania.LorlaniaApp.plugins;

import biz.lorlania.LorlaniaApp.MainActivity;
import biz.lorlania.LorlaniaApp.pluginsystem.ActionCallback;
import biz.lorlania.LorlaniaApp.pluginsystem.LorlaniaPlugin;

public class View extends LorlaniaPlugin {

	private MainActivity _app;
	
	public View(MainActivity app) {
		super();
		this._app = app;
		
		this.AddAction("loadLandingPageUrl");
		this.AddAction("hideSplashscreen");
		this.AddAction("showSplashscreen");
	}

	public void loadLandingPageUrl(ActionCallback callback) {
		_app.loadLandingPageUrl();
		// Runs only after the activity call returns, so a call that throws never reports
		// completion.
		callback.Invoke(null);
	}

	public void hideSplashscreen(ActionCallback callback) {
		_app.removeSplashScreen();
		callback.Invoke(null);
	}

	public void showSplashscreen(ActionCallback callback) {
		_app.showSplashScreen();
		callback.Invoke(null);
	}

}
