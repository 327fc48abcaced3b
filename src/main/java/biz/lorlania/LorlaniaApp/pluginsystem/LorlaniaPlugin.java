/*
 * Base class for plugins whose actions are public methods, found by reflection and called by name.
 * A subclass registers an action with AddAction, which stores the matching method under its name.
 * CallAction looks that method up and invokes it on this object, putting the caller's
 * ActionCallback ahead of the other arguments. The plugin's name is its runtime class's simple
 * name, and the controller stored by SetController is returned by GetController.
 */
package biz.lorlania.LorlaniaApp.pluginsystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LorlaniaPlugin {

    private String _name;
    private Map<String, Method> _actions;
    private PluginController _controller;

    public LorlaniaPlugin(){
        _actions = new HashMap<String, Method>();
        // getClass() gives the runtime subclass, so a subclass Camera is named "Camera", and that
        // name is what callers use to find it.
        _name = getClass().getSimpleName();
    }

    public String Name(){
        return _name;
    }

    protected void RemoveAction(String action){
        if (_actions.containsKey(action))
            _actions.remove(action);
    }

    /**
     * A name with no qualifying method is silently skipped, so calling that action later does
     * nothing.
     */
    protected void AddAction(String action){
        if (!_actions.containsKey(action)){
            Method m = getMethod(action);
            if (m != null){
                _actions.put(action,m);
            }
        }
    }

    /**
     * Returns the first public method with this name that takes the callback first.
     */
    private Method getMethod(String name){
        Method m = null;
        // getMethods includes inherited public methods and returns them in no fixed order, so
        // among overloads the one picked is not determined.
        Method[] methods = getClass().getMethods();
        for (int i = 0; i<methods.length;i++){
            if (methods[i].getName().equals(name) && methods[i].getParameterCount() > 0
                    && methods[i].getParameterTypes()[0] == ActionCallback.class) {
                m = methods[i];
                break;
            }
        }
        return m;
    }

    public Set<String> Actions(){
        // The key set is a live view of the map, so later AddAction or RemoveAction calls show
        // through it.
        return _actions.keySet();
    }

    public PluginController GetController(){
        return _controller;
    }

    public void SetController(PluginController controller){
        _controller = controller;
    }

    // The callback is always passed as the first argument of the action method.
    public void CallAction(String action, Object[] params, ActionCallback callback) throws InvocationTargetException, IllegalAccessException {
        // An unregistered action returns without invoking anything and without calling the
        // callback.
        if (_actions.containsKey(action)){
            Method method = _actions.get(action);
            int len = params == null? 0 : params.length;
            // Example: params ["a", 2.0] becomes [callback, "a", 2.0]. A null params gives just
            // [callback]. Exceptions thrown by the action come out wrapped in
            // InvocationTargetException.
            Object[] methodParams = new Object[1+len];

            methodParams[0] = callback;
            for (int i = 0; i<len; i++){
                methodParams[i+1] = params[i];
            }
            method.invoke(this,methodParams);
        }
    }
}
