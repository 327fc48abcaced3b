/*
 * Checks MainActivity's start state and the plugin bridge. Messages are posted to the
 * PluginController directly. Replies are read from the log: async calls through call or onMessage
 * with await, sync calls from the return value.
 */
package biz.lorlania.LorlaniaApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.ImageView;

import biz.lorlania.LorlaniaApp.helper.Country;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppRun {

	@Test
	public void startShowsSplashLoadsLandingPageRegistersPluginsAndBindsBilling() {
		assertEquals(ImageView.VISIBLE, activity.splash.getVisibility());
		// Robolectric's default locale is en_US, so the country "us" gives this address.
		assertEquals("https://www.example.us/", activity.webView.getUrl());
		assertEquals("[PluginAPI, View, InAppStore, PushPlugin, AppsFlyer]", activity.pluginController.PluginNames().toString());
		// Same object, since asInterface finds the local binder through queryLocalInterface.
		assertSame(billing, activity.getBillingService());
	}

	/** As the page's script sends them: each async call with its own callbackId, the second before the first reply. */
	@Test
	public void asyncCallsReplyWithTheActionsPayloadUnderTheirOwnCallbackId() {
		int seen = replies().size();
		// Replacing the closing "]}" splices a callbackId into the message.
		activity.pluginController.onMessage(1, message("PluginAPI", "IsCrosswalk", "").replace("]}", "],\"callbackId\":1}"));
		activity.pluginController.onMessage(1, message("PluginAPI", "GetActionsOf", "\"Nothing\"").replace("]}", "],\"callbackId\":2}"));
		// The two replies may arrive in either order, so each is looked for with contains and
		// anyMatch.
		await(() -> replies().size() == seen + 2);
		assertTrue(replies().toString(), replies().contains("{\"error\":false,\"payload\":true,\"callbackId\":1}"));
		assertTrue(replies().toString(), replies().stream()
				.anyMatch(reply -> reply.startsWith("{\"error\":true,") && reply.endsWith("},\"callbackId\":2}")));
	}

	@Test
	public void syncCallAnswersTheRawPayload() {
		// A sync call gives the bare payload, without the error and callbackId envelope.
		assertEquals("true", sync(message("PluginAPI", "IsCrosswalk", "")));
	}

	@Test
	public void pluginApiListsPluginsAndTheirActions() {
		assertEquals("[\"PluginAPI\",\"View\",\"InAppStore\",\"PushPlugin\",\"AppsFlyer\"]",
				sync(message("PluginAPI", "GetNames", "")));
		String actions = sync(message("PluginAPI", "GetActionsOf", "\"View\""));
		assertTrue(actions, actions.contains("\"loadLandingPageUrl\"") && actions.contains("\"hideSplashscreen\"")
				&& actions.contains("\"showSplashscreen\""));
	}

	@Test
	public void bridgeAnswersErrorsForUnknownPluginsAndThrowingActions() {
		// An unknown plugin gives an error envelope when called async but an empty string when
		// called sync; an action that throws gives an error envelope either way.
		assertTrue(call(message("Nothing", "IsCrosswalk", "")).startsWith("{\"error\":true,\"payload\":{\"message\":"));
		assertEquals("", sync(message("Nothing", "IsCrosswalk", "")));
		assertTrue(call(message("PluginAPI", "GetActionsOf", "\"Nothing\"")).startsWith("{\"error\":true,"));
		assertTrue(sync(message("PluginAPI", "GetActionsOf", "\"Nothing\"")).startsWith("{\"error\":true,"));
	}

	@Test
	public void landingPageFollowsThePhonesCountry() {
		Locale.setDefault(new Locale("de", "AT"));
		call(message("View", "loadLandingPageUrl", ""));
		assertEquals("https://www.example.de/", activity.webView.getUrl());
		// Country maps some codes to another domain, e.g. "ie" to "uk", and gives unknown codes
		// back unchanged.
		assertEquals("uk", Country.getLandingpageDomain("ie"));
		assertEquals("xx", Country.getLandingpageDomain("xx"));
	}

	@Test
	public void splashScreenHidesAndShowsAgain() {
		// call's await idles the main looper, so the posted visibility change has run before the
		// assert.
		call(message("View", "hideSplashscreen", ""));
		assertEquals(ImageView.GONE, activity.splash.getVisibility());
		call(message("View", "showSplashscreen", ""));
		assertEquals(ImageView.VISIBLE, activity.splash.getVisibility());
	}

	@Test
	public void pushIdIsTheKeptInstallationId() {
		String id = activity.getRegistrationId();
		assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		// A message without callbackId is answered with callbackId 0. The payload is a JSON string
		// holding the id and the device model, so its quotes come escaped.
		assertEquals("{\"error\":false,\"payload\":\"{\\\"id\\\":\\\"" + id + "\\\", \\\"name\\\":\\\"" + Build.MODEL
				+ "\\\"}\",\"callbackId\":0}", call(message("PushPlugin", "getId", "")));
	}

	@Test
	public void trackedEventReachesAppsFlyer() {
		// The AppsFlyer library used here logs "name value" under its own tag.
		sync(message("AppsFlyer", "track", "\"level_up\",\"7\""));
		assertEquals("level_up 7", ShadowLog.getLogsForTag("AppsFlyerLib").get(0).msg);
	}
}
