/*
 * Plugin that lets callers inspect the plugin system. It returns the names of registered plugins,
 * the actions of a named plugin, and a fixed true for IsCrosswalk.
 */
package biz.lorlania.LorlaniaApp.plugins;

import biz.lorlania.LorlaniaApp.pluginsystem.ActionCallback;
import biz.lorlania.LorlaniaApp.pluginsystem.LorlaniaPlugin;

public class PluginAPI extends LorlaniaPlugin {

	public PluginAPI() {
		this.AddAction("GetNames");
		this.AddAction("GetActionsOf");
		this.AddAction("IsCrosswalk");
	}

	public void GetNames (ActionCallback callback) {
		callback.Invoke(GetController().PluginNames());
	}

	public void GetActionsOf (ActionCallback callback, String Name) {
		LorlaniaPlugin plugin = GetController().GetPlugin(Name);
		callback.Invoke(plugin.Actions());
	}

	public void IsCrosswalk (ActionCallback callback) {
		// Answers true without checking anything.
		callback.Invoke(true);
	}

}
