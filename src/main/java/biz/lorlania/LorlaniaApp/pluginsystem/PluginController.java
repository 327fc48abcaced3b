/*
 * Crosswalk extension that routes JSON messages from page JavaScript to registered plugins and
 * sends their results back. The injected script gives each async call a numbered callbackId and
 * keeps that call's callback. onMessage runs the action on a new thread and posts each callback
 * result tagged with the same id, so the script's listener passes it to the matching callback.
 * onSyncMessage instead runs the action on the calling thread and returns what the callback
 * stored. Plugins live in a static list shared by every controller instance and are found by name.
 */
package biz.lorlania.LorlaniaApp.pluginsystem;

import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.xwalk.core.XWalkExtension;

public class PluginController extends XWalkExtension {

    private static String _name  = "PluginController";

    /**
     * Static, so every PluginController instance sees the same plugins. Vector synchronizes each
     * single call.
     */
    private static Vector<LorlaniaPlugin> _plugins = new Vector<LorlaniaPlugin>();

    /**
     * One listener per async call: each call gets a callbackId, which every reply to it carries
     * back, so replies reach the callback of their own call.
     */
    private static String _jsapi = "var pluginControllerListeners = {}, pluginControllerCalls = 0;" +
            "extension.setMessageListener(function(msg) {" +
            "  var pluginControllerListener = pluginControllerListeners[JSON.parse(msg).callbackId];" +
            "  if (pluginControllerListener instanceof Function) {" +
            "    pluginControllerListener(msg);" +
            "  };" +
            "});" +
            "exports.pluginController = function (msg, callback) {" +
            "  var data = JSON.parse(msg);" +
            "  data.callbackId = ++pluginControllerCalls;" +
            "  pluginControllerListeners[data.callbackId] = callback;" +
            "  extension.postMessage(JSON.stringify(data));" +
            "};" +

            "exports.pluginControllerSync = function (msg) {" +
            "  return extension.internal.sendSyncMessage(msg);" +
            "};";

    /**
     * Message JSON carries pluginName, action, args and, for async calls, callbackId; Gson reads
     * untyped args as Double, String, Boolean, List or Map.
     */
    private class PluginData {
        public String pluginName;
        public String action;
        public Object[] args;
        /**
         * Sync calls send no callbackId, so Gson leaves it at 0.
         */
        public int callbackId;
    }

    /**
     * Mutable holder, because the anonymous callback can only capture effectively final locals and
     * so cannot assign a local string itself.
     */
    private class CallbackResponse {
        private String _data;

        public String GetData(){
            return  _data;
        }
        public void SetData(String data){
            this._data = data;
        }
    }

    public PluginController() {
        // Passes the extension name and the JavaScript source that defines
        // exports.pluginController and exports.pluginControllerSync.
        super(_name, _jsapi);
    }

    @Override
    public void onMessage(final int instanceID, String message) {
        try{
            final Gson gson = new Gson();
            PluginData pluginData = gson.fromJson(message, PluginData.class);

            final String action = pluginData.action;
            final Object[] args = pluginData.args;
            final int callbackId = pluginData.callbackId;
            final LorlaniaPlugin plugin = GetPlugin(pluginData.pluginName);

            // The action runs off the message thread, and its reply arrives later through
            // postMessage, once for each time the action invokes the callback.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        plugin.CallAction(action, args, new ActionCallback() {
                            @Override
                            public void Invoke(Object data) {
                                // Example: data "ok" with callbackId 3 posts
                                // {"error":false,"payload":"ok","callbackId":3}.
                                postMessage(instanceID,"{\"error\":false,\"payload\":" + gson.toJson(data) + ",\"callbackId\":" + callbackId + "}");
                            }
                        });
                    }
                    catch (Exception e) {
                        String msg = e.getMessage();
                        Throwable cause = e.getCause();
                        // Reflection wraps the action's own exception, so the cause's message is
                        // preferred over the wrapper's.
                        if (cause != null) { msg = cause.getMessage(); }
                        // String.valueOf turns a null message into "null", so the payload always
                        // carries a JSON string.
                        postMessage(instanceID,"{\"error\":true,\"payload\":{\"message\":" + gson.toJson(String.valueOf(msg)) + "},\"callbackId\":" + callbackId + "}");
                    }
                }
            }).start();
        }
        catch (Exception e) {
            String msg = e.getMessage();
            Throwable cause = e.getCause();
            if (cause != null) { msg = cause.getMessage(); }
            // Parse failures reach here before any callbackId is read, so this reply carries none.
            postMessage(instanceID,"{\"error\":true,\"payload\":{\"message\":" + new Gson().toJson(String.valueOf(msg)) + "}}");
        }
    }

    @Override
    public String onSyncMessage(int instanceID, String message) {
        try {
            final Gson gson = new Gson();
            // The sync form uses the message exactly as the page sent it, with no callbackId
            // added.
            PluginData pluginData = gson.fromJson(message, PluginData.class);

            String action = pluginData.action;
            final Object[] args = pluginData.args;
            LorlaniaPlugin plugin = GetPlugin(pluginData.pluginName);
            // An unknown plugin answers an empty string rather than an error object.
            if (plugin == null)
                return "";

            final CallbackResponse response = new CallbackResponse();

            try {
                // CallAction runs on this thread, so only callback invocations made before the
                // action returns are captured. The last one overwrites any earlier ones.
                plugin.CallAction(action, args, new ActionCallback() {
                    @Override
                    public void Invoke(Object data) {
                        response.SetData(gson.toJson(data));
                    }
                });
            } catch (InvocationTargetException e) {
                // An action failure is logged and answers the error form below, with the action's
                // own message.
                e.printStackTrace();
                return "{\"error\":true,\"msg\":" + gson.toJson(String.valueOf(e.getCause().getMessage())) + "}";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // Unlike async replies, sync errors use a "msg" field and have no payload wrapper.
                return "{\"error\":true,\"msg\":" + gson.toJson(String.valueOf(e.getMessage())) + "}";
            }

            // Null when the action never invoked the callback or the action is not registered.
            return response.GetData();
        }
        catch (Exception e) {
            return "{\"error\":true,\"msg\":" + new Gson().toJson(String.valueOf(e.getMessage())) +"}";
        }
    }

    public Vector<String> PluginNames(){
        Vector<String> list = new Vector<String>();
        int size = _plugins.size();
        for (int i = 0; i < size; i++){
            list.add(_plugins.get(i).Name());
        }
        return list;
    }

    public LorlaniaPlugin GetPlugin(String name){
        int size = _plugins.size();
        // Linear scan by name that returns the first match. A null or unknown name returns null.
        for (int i = 0; i < size; i++){
            LorlaniaPlugin plugin = _plugins.get(i);
            if (plugin.Name().equals(name))
                return plugin;
        }
        return null;
    }

    public void AddPlugin(LorlaniaPlugin plugin){
        if (plugin != null){
            // The controller is set even when the plugin is already listed. contains uses equals,
            // so an equal plugin is not added twice.
            plugin.SetController(this);
            if (!_plugins.contains(plugin))
                _plugins.add(plugin);
        }
    }

    public void RemovePlugin(LorlaniaPlugin plugin){
        if (plugin != null){
            // The removed plugin keeps its controller reference.
            if (_plugins.contains(plugin))
                _plugins.remove(plugin);
        }
    }
}
