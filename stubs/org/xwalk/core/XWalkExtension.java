// Stand-in for Crosswalk's XWalkExtension (no registry serves Crosswalk). No JS runs: a run calls
// onMessage/onSyncMessage itself, and postMessage writes the reply to the log under the extension's name.
package org.xwalk.core;

import android.util.Log;

public abstract class XWalkExtension {

	private final String name;

	public XWalkExtension(String name, String jsApi) {
		this.name = name;
	}

	public abstract void onMessage(int instanceID, String message);

	public abstract String onSyncMessage(int instanceID, String message);

	public void postMessage(int instanceID, String message) {
		Log.i(name, message);
	}
}
