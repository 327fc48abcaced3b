/*
 * Callback an action uses to send its result back to the caller.
 */
package biz.lorlania.LorlaniaApp.pluginsystem;

public interface ActionCallback {

    public void Invoke(Object parameter);

}
