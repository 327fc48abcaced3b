/*
 * Hosts the game's web page in a Crosswalk view with a splash image over it, and gives the page
 * native features through a PluginController fed with five plugins, several of which get this
 * activity so they can reach its getters. onCreate registers the plugins, binds Google Play's
 * billing service, shows the splash and loads the landing page. The billing binder arrives later
 * through billingConnection, so getBillingService gives null until it connects and after it
 * disconnects. Results of activities started for a purchase come back through onActivityResult and
 * go to the shared PurchaseEventSource. onDestroy unbinds billing and unregisters the plugins.
 */
package biz.lorlania.LorlaniaApp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ImageView;

import biz.lorlania.LorlaniaApp.helper.Country;
import biz.lorlania.LorlaniaApp.helper.PurchaseEventSource;
import biz.lorlania.LorlaniaApp.helper.UUIDGenerator;
import biz.lorlania.LorlaniaApp.pluginsystem.LorlaniaPlugin;
import biz.lorlania.LorlaniaApp.pluginsystem.PluginController;
import biz.lorlania.LorlaniaApp.plugins.AppsFlyer;
import biz.lorlania.LorlaniaApp.plugins.InAppStore;
import biz.lorlania.LorlaniaApp.plugins.PluginAPI;
import biz.lorlania.LorlaniaApp.plugins.PushPlugin;
import biz.lorlania.LorlaniaApp.plugins.View;

import com.android.vending.billing.IInAppBillingService;

import java.security.SecureRandom;
import java.util.Locale;

import org.xwalk.core.XWalkView;

public class MainActivity extends Activity {

	public static final SecureRandom SECURE_RANDOM = new SecureRandom();

	XWalkView webView;
	ImageView splash;
	PluginController pluginController;
	private LorlaniaPlugin[] plugins;
	private PurchaseEventSource purchaseEventSource;
	private IInAppBillingService mService;

	/**
	 * Android calls these on the main thread; mService is the only state they change.
	 */
	private final ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		webView = findViewById(R.id.webview);
		splash = findViewById(R.id.splash);

		purchaseEventSource = new PurchaseEventSource();
		pluginController = new PluginController();
		// This order is the order PluginNames reports, which MainActivityTest checks.
		plugins = new LorlaniaPlugin[] { new PluginAPI(), new View(this), new InAppStore(this), new PushPlugin(this),
				new AppsFlyer(this) };
		for (LorlaniaPlugin plugin : plugins) {
			pluginController.AddPlugin(plugin);
		}

		// setPackage makes the intent explicit, since Android 5 and later reject bindService with
		// an implicit service intent.
		Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billingIntent.setPackage("com.android.vending");
		bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);

		showSplashScreen();
		loadLandingPageUrl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A failing purchase listener is only printed, so it cannot crash the activity.
		try {
			purchaseEventSource.fireEvent(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		unbindService(billingConnection);
		// The controller's plugin list is static: a later activity must not find these plugins.
		for (LorlaniaPlugin plugin : plugins) {
			pluginController.RemovePlugin(plugin);
		}
		super.onDestroy();
	}

	public IInAppBillingService getBillingService() {
		return mService;
	}

	public PurchaseEventSource getPurchaseEventSource() {
		return purchaseEventSource;
	}

	/**
	 * A UUID in the 8-4-4-4-12 hex form, as MainActivityTest checks.
	 */
	public String getRegistrationId() {
		return UUIDGenerator.uuid(this);
	}

	public void loadLandingPageUrl() {
		final String domain = Country.getLandingpageDomain(Locale.getDefault().getCountry().toLowerCase());
		// Plugins may call this off the UI thread; runOnUiThread runs at once on the UI thread and
		// otherwise posts, since views may only be touched there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.load(getString(R.string.landing_page_url, domain), null);
			}
		});
	}

	public void showSplashScreen() {
		setSplashVisibility(ImageView.VISIBLE);
	}

	public void removeSplashScreen() {
		setSplashVisibility(ImageView.GONE);
	}

	/**
	 * Posted to the UI thread for the same reason as loadLandingPageUrl.
	 */
	private void setSplashVisibility(final int visibility) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				splash.setVisibility(visibility);
			}
		});
	}
}
