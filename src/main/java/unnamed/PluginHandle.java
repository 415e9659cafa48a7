package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** A loaded plugin: its instance, its id (the RequestPermissions name) and its @PromiseMethod methods by name. */
public final class PluginHandle {
    public final PluginHost bridge;
    public final Plugin instance;
    public final String pluginId;
    public final Map<String, MethodInfo> methods = new HashMap<>();
    // Not null while a permission request of the plugin is pending.
    public Object permissionState;
    // The request code of the activities this plugin starts for a result.
    public final int requestCode;

    public PluginHandle(PluginHost bridge, Plugin instance, int requestCode) throws PluginException {
        RequestPermissions annotation = instance.getClass().getAnnotation(RequestPermissions.class);
        if (annotation == null) {
            throw new PluginException("No @RequestPermissions annotation found for plugin " + instance.getClass().getName());
        }
        this.bridge = bridge;
        this.instance = instance;
        this.pluginId = annotation.name();
        this.requestCode = requestCode;
        for (Method method : instance.getClass().getMethods()) {
            PromiseMethod promiseMethod = method.getAnnotation(PromiseMethod.class);
            if (promiseMethod != null) {
                methods.put(method.getName(), new MethodInfo(method, promiseMethod));
            }
        }
        instance.bridge = bridge;
        instance.handle = this;
    }

    public void invoke(PluginCall call, String methodName) throws PluginException, PluginInvocationException {
        MethodInfo info = methods.get(methodName);
        if (info == null) {
            throw new PluginException("No method " + methodName + " found for plugin " + pluginId);
        }
        // A "callback" method answers more than once, so its call is kept alive.
        call.keepAlive = "callback".equals(info.returnTypeName);
        try {
            info.method.invoke(instance, call);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new PluginInvocationException("Unable to invoke method " + methodName + " on plugin " + pluginId, e);
        }
    }
}
