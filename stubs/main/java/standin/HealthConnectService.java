/*
 * Stand-in for the device's Health Connect service (the Health Connect app before SDK 34, the platform's part from 34
 * on), which cannot be had here: the permissions it has granted this app and the records written to it. Whether it is
 * installed is the package manager's (com.google.android.apps.healthdata); the web layer stand-in and the tests set that
 * up, and grant what the permission screen's answer grants.
 */
package standin;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.Ascent;
import unnamed.Distance;
import unnamed.Session;
import unnamed.Walk;

/** The Health Connect service as one app sees it: its granted permissions and the records it wrote. */
public final class HealthConnectService {
    // One service per application, so each test's new application starts with nothing granted or written.
    private static final Map<Context, HealthConnectService> SERVICES = new WeakHashMap<>();

    public final Set<String> granted = ConcurrentHashMap.newKeySet();
    public final List<Session> records = new CopyOnWriteArrayList<>();

    /** The service the app reaches through this context. */
    public static synchronized HealthConnectService getOrCreate(Context context) {
        return SERVICES.computeIfAbsent(context.getApplicationContext(), application -> new HealthConnectService());
    }

    public Set<String> getGrantedPermissions() {
        return new LinkedHashSet<>(granted);
    }

    /** Writes all the records or none: SecurityException when a write permission one of them needs is not granted. */
    public synchronized void insertRecords(List<? extends Session> batch) {
        for (Session record : batch) {
            for (String permission : permissionsFor(record)) {
                if (!granted.contains(permission)) {
                    throw new SecurityException("Caller doesn't have " + permission + " to write "
                            + record.getClass().getSimpleName());
                }
            }
        }
        records.addAll(batch);
    }

    // The write permissions a record needs: one for its type, and one more for an exercise session's route.
    private static List<String> permissionsFor(Session record) {
        List<String> needed = new ArrayList<>();
        if (record instanceof Walk) {
            needed.add("android.permission.health.WRITE_EXERCISE");
            if (((Walk) record).route != null && !((Walk) record).route.route.isEmpty()) {
                needed.add("android.permission.health.WRITE_EXERCISE_ROUTE");
            }
        } else if (record instanceof Distance) {
            needed.add("android.permission.health.WRITE_DISTANCE");
        } else if (record instanceof Ascent) {
            needed.add("android.permission.health.WRITE_ELEVATION_GAINED");
        } else {
            throw new IllegalArgumentException("Not a record type: " + record.getClass().getName());
        }
        return needed;
    }
}
