/*
 * Calls lifecycle observer methods by reflection. The constructor inverts a method-to-event map
 * into one method list per event, and invokeObservers runs one such list against a target.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ObserverCallbacks {
  public final HashMap observerEvents;
  public final HashMap eventObservers;

  public ObserverCallbacks(HashMap observerEvents) {
    this.observerEvents = observerEvents;
    this.eventObservers = new HashMap();
    // For example, {m1 to E, m2 to E, m3 to F} becomes {E to [m1, m2], F to [m3]}.
    for (Map.Entry entry : (Set<Map.Entry>) observerEvents.entrySet()) {
      LifecycleEvent event = (LifecycleEvent) entry.getValue();
      List methodKeys = (List) this.eventObservers.get(event);
      if (methodKeys == null) {
        methodKeys = new ArrayList();
        this.eventObservers.put(event, methodKeys);
      }
      methodKeys.add((MethodKey) entry.getKey());
    }
  }

  public static void invokeObservers(List list, LifecycleSource source, LifecycleEvent event, ObserverTarget target) {
    // A null list does nothing; otherwise methods run from last to first.
    if (list != null) {
      for (int size = list.size() - 1; size >= 0; size--) {
        MethodKey methodKey = (MethodKey) list.get(size);
        Method method = methodKey.method;
        try {
          // index picks the arguments: 0 passes none, 1 passes the source, 2 passes source and
          // event, and any other value calls nothing.
          int i = methodKey.index;
          if (i != 0) {
            if (i != 1) {
              if (i == 2) {
                method.invoke(target, source, event);
              }
            } else {
              method.invoke(target, source);
            }
          } else {
            method.invoke(target, null);
          }
        } catch (InvocationTargetException e) {
          throw new RuntimeException("Failed to call observer method", e.getCause());
        } catch (IllegalAccessException e2) {
          ErrorReporter.reportFailure(e2);
          return;
        }
      }
    }
  }
}
