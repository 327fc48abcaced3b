// Stand-in for the AppsFlyer SDK: the served SDK has no static sendTrackingWithEvent, so this one
// writes the event to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i("AppsFlyerLib", eventName + " " + eventValue);
	}
}
