/*
 * Picks the delay dispatcher once, at class load. The main dispatcher is used only when the system
 * property is set to "true" and MainDispatcherHolder has one. A SecurityException counts as the
 * property being unset.
 */
package unnamed;

public abstract class DispatcherHolder {
    public static final DelayDispatcher dispatcher;

    static {
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException unused) {
        }
        DelayDispatcher result;
        if (property == null || !Boolean.parseBoolean(property)) {
            result = FallbackExecutor.INSTANCE;
        } else {
            MainDispatcher main = MainDispatcherHolder.dispatcher;
            result = main;
            if (result == null) {
                result = FallbackExecutor.INSTANCE;
            }
        }
        dispatcher = result;
    }
}
