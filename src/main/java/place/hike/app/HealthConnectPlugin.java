/*
 * Bridges a web layer to Android Health Connect through three promise methods: one requests write
 * permissions, one saves a walk, and one reports status. Each method first checks that Health
 * Connect is available and otherwise resolves false flags at once. saveWalk turns the JSON GPS
 * fixes into a time-ordered, duplicate-free route and builds a Walk session plus optional Distance
 * and Ascent records spanning the same interval. The records then go to a task launched on a
 * coroutine scope that runs on the IO dispatcher. That scope is shared with the status task and is
 * cancelled when the plugin is destroyed.
 */
package place.hike.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Ascent;
import unnamed.PlatformPermissionContract;
import unnamed.Coroutines;
import unnamed.ClassReferences;
import unnamed.CollectionUtils;
import unnamed.CoroutineScopes;
import unnamed.DataModelProvider;
import unnamed.Distance;
import unnamed.Distances;
import unnamed.ErrorReporter;
import unnamed.Length;
import unnamed.ExerciseRoute;
import unnamed.Device;
import unnamed.Metadata;
import unnamed.GpsFix;
import kotlin.ranges.IntRange;
import unnamed.IntRangeIterator;
import unnamed.IoDispatcher;
import unnamed.Job;
import unnamed.JobKey;
import unnamed.JsonObjectBuilder;
import unnamed.Lazy;
import unnamed.LazyValue;
import unnamed.ListFactory;
import unnamed.BridgeLog;
import unnamed.ProviderPermissionContract;
import unnamed.PermissionsInitializer;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.PluginMethodResult;
import unnamed.PluginResult;
import unnamed.PmTilesUtil;
import unnamed.PromiseMethod;
import unnamed.RequestPermissions;
import unnamed.SaveWalkTask;
import unnamed.ScopeHandler;
import unnamed.Session;
import unnamed.SessionList;
import unnamed.HealthStatusTask;
import unnamed.StringUtils;
import unnamed.Strings;
import unnamed.ByTimeComparator;
import unnamed.Walk;

@RequestPermissions(name = "HealthConnect")
public final class HealthConnectPlugin extends Plugin {

    /**
     * Single scope for every background task this plugin launches; cancelling its job in
     * handleOnDestroy stops pending saves and status checks together.
     */
    private final DataModelProvider scope;

    /**
     * Computed once on first access; getPermissions casts its value to a set of permission strings
     * used both to request and to verify grants.
     */
    private final LazyValue lazyPermissions;

    public HealthConnectPlugin() {
        ScopeHandler scopeHandler = new ScopeHandler();
        this.scope = CoroutineScopes.create(ListFactory.plus(scopeHandler, IoDispatcher.INSTANCE));
        PermissionsInitializer permissionsInitializer = new PermissionsInitializer(1);
        this.lazyPermissions = new Lazy(permissionsInitializer);
    }

    /**
     * Both requestPermission and saveWalk, as well as status, gate on this: the SDK must be at
     * least P and the provider package status must equal 3.
     */
    private final boolean available() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && BridgeLog.packageStatus(getContext(), "com.google.android.apps.healthdata") == 3;
    }

    public static Set createPermissions() {
        return buildPermissions();
    }

    public final Set<String> getPermissions() {
        return (Set) this.lazyPermissions.getValue();
    }

    /**
     * Activity-result callback reached through the name "permissionResult" passed in
     * requestPermission. It picks its contract by the same SDK test so the result is parsed the
     * way the request was built.
     */
    @PluginMethodResult
    private final void permissionResult(PluginCall pluginCall, PluginResult pluginResult) {
        Coroutines contract;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            contract = new PlatformPermissionContract(3);
        } else {
            contract = new ProviderPermissionContract("com.google.android.apps.healthdata");
        }

        Intent data = pluginResult.data;
        int resultCode = pluginResult.resultCode;
        Set granted = contract.parse(data, resultCode);

        JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
        // Partial grants count as refusal: if the parsed set holds three of the four required
        // permissions, containsAll is false and granted is false.
        jsonObjectBuilder.put("granted", granted.containsAll(this.getPermissions()));
        pluginCall.resolve(jsonObjectBuilder);
    }

    /**
     * Write access for the three record types plus the exercise route, which the Walk session
     * carries.
     */
    private static final Set buildPermissions() {
        return ListFactory.listOf(new String[]{Distances.writePermissionOf(ClassReferences.of(Walk.class)), Distances.writePermissionOf(ClassReferences.of(Distance.class)), Distances.writePermissionOf(ClassReferences.of(Ascent.class)), "android.permission.health.WRITE_EXERCISE_ROUTE"});
    }

    /**
     * Each record gets its own fresh Metadata and Device rather than sharing one.
     */
    private static final Metadata newMetadata() {
        return new Metadata(new Device());
    }

    @Override
    public void handleOnDestroy() {
        DataModelProvider scope = this.scope;
        // Without a job the scope cannot be cancelled, so the condition is reported instead.
        Job job = (Job) scope.getCoroutineContext().get(JobKey.KEY);
        if (job != null) {
            job.cancel(null);
            return;
        }
        ErrorReporter.reportWithValue("Scope cannot be cancelled because it does not have a job: ", scope);
    }

    @PromiseMethod
    public final void requestPermission(PluginCall pluginCall) {
        Coroutines contract;

        // No permission screen is opened when Health Connect is unavailable.
        if (!available()) {
            JsonObjectBuilder response = new JsonObjectBuilder();
            response.put("granted", false);
            pluginCall.resolve(response);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            contract = new PlatformPermissionContract(3);
        } else {
            contract = new ProviderPermissionContract("com.google.android.apps.healthdata");
        }

        Context context = this.getContext();

        Set<String> permissions = this.getPermissions();

        // Any permission outside the android.permission.health. namespace stops the request with a
        // warning before an intent is built.
        if (!permissions.isEmpty()) {
            for (Object element: permissions) {
                String permission = (String) element;
                if (StringUtils.startsWith(permission, "android.permission.health.")) {
                } else {
                    ErrorReporter.warn("Unsupported health connect permission");
                    return;
                }
            }
        }

        // An empty set only warns; no activity is started.
        if (!permissions.isEmpty()) {

            Intent createIntent = contract.createIntent(context, permissions);

            // The string must match the callback method's name for the result to be delivered to
            // permissionResult.
            startActivityForResult(pluginCall, createIntent, "permissionResult");

            return;
        } else {
            ErrorReporter.warn("At least one permission is required!");
        }
    }

    @PromiseMethod
    public final void saveWalk(PluginCall pluginCall) {
        boolean available;

        JSONArray optJSONArray = pluginCall.getArray("fixes", null);
        available = available();

        // At least two raw entries are needed for a route; any failed condition falls through to
        // the saved=false response at the end.
        if (available && optJSONArray != null && optJSONArray.length() >= 2) {
            // The loop walks this range using its first, last and step fields directly.
            IntRange indices = PmTilesUtil.intRange(0, optJSONArray.length());
            ArrayList destination = new ArrayList();
            Iterator iterator = new IntRangeIterator(indices);
            while (true) {
                IntRangeIterator j = (IntRangeIterator) iterator;
                boolean hasNext = j.hasNext;
                if (!hasNext) {
                    break;
                }
                int index = j.next;
                // advance the range iterator by hand
                if (index == j.last) {
                    if (!hasNext) {
                        throw new NoSuchElementException();
                    }
                    j.hasNext = false;
                } else {
                    j.next = j.step + index;
                }
                GpsFix fix;
                // Entries that are not JSON objects yield no fix and are dropped.
                JSONObject optJSONObject = optJSONArray.optJSONObject(index);
                if (optJSONObject != null) {
                    // org.json's optLong gives 0 for a missing time, placing such a fix at the
                    // epoch; optDouble gives NaN for missing coordinates.
                    Instant time = Instant.ofEpochMilli(optJSONObject.optLong("time"));

                    double lat = optJSONObject.optDouble("lat");
                    double lon = optJSONObject.optDouble("lon");
                    Length elevation;
                    // Elevation stays null when the key is absent or explicitly JSON null.
                    if (optJSONObject.isNull("ele") || !optJSONObject.has("ele")) {
                        elevation = null;
                    } else {
                        elevation = Distances.lengthOf(optJSONObject.optDouble("ele"));
                    }
                    fix = new GpsFix(time, lat, lon, elevation);
                } else {
                    fix = null;
                }
                if (fix != null) {
                    destination.add(fix);
                }
            }
            // The first and last entries after sorting become the walk's start and end times.
            Iterable sortedFixes = CollectionUtils.sorted(
                    destination,
                    new ByTimeComparator(1));
            // HashSet.add returns false for a repeated instant, so only the first fix seen at each
            // time survives; times 1000, 1000, 2000 leave two fixes.
            HashSet seenTimes = new HashSet();
            ArrayList distinctFixes = new ArrayList();
            for (Object t: sortedFixes) {
                if (seenTimes.add(((GpsFix) t).time)) {
                    distinctFixes.add(t);
                }
            }
            // Duplicates can shrink a valid input below two: three fixes all stamped 1000 leave
            // one, and the walk is not saved.
            if (distinctFixes.size() < 2) {
                JsonObjectBuilder response = new JsonObjectBuilder();
                response.put("saved", false);
                pluginCall.resolve(response);
                return;
            }
            if (distinctFixes.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            GpsFix gpsFix = (GpsFix) distinctFixes.get(0);
            Instant start = gpsFix.time;
            Object last = CollectionUtils.last(distinctFixes);
            Instant end = ((GpsFix) last).time;
            // Offsets are looked up per instant in the device zone, so start and end offsets
            // differ when the walk crosses a daylight-saving change.
            ZoneOffset startOffset = ZoneId.systemDefault().getRules().getOffset(start);
            ZoneOffset endOffset = ZoneId.systemDefault().getRules().getOffset(end);
            Metadata walkMetadata = newMetadata();
            String rawName = pluginCall.getString("name", null);
            // A missing or blank name is stored as null rather than as an empty title.
            String name = (rawName == null || Strings.isBlank(rawName)) ? null : rawName;
            ExerciseRoute route = new ExerciseRoute(distinctFixes);
            Walk w = new Walk(start, startOffset, end, endOffset, walkMetadata, name, route);
            Session[] sessions = new Session[]{w};
            // The session list is copied into a mutable ArrayList so that optional records can be
            // appended after it.
            SessionList sessionList = new SessionList(sessions, true);
            ArrayList result = new ArrayList(sessionList);
            Double distance = pluginCall.getDouble("distance");

            // A Distance record is added only for a positive distance; a missing, zero or negative
            // value adds nothing.
            if (((distance != null ? distance.doubleValue() : 0.0d) > 0.0d)) {
                Length distanceLength = Distances.lengthOf(distance.doubleValue());
                Metadata distanceMetadata = newMetadata();
                // The distance record spans exactly the walk's interval and offsets.
                Distance distanceRecord = new Distance(
                        start,
                        startOffset,
                        end,
                        endOffset,
                        distanceLength,
                        distanceMetadata);
                result.add(distanceRecord);
            }
            // Ascent follows the same positive-only rule as distance and also spans the walk's
            // interval.
            Double up = pluginCall.getDouble("up");
            if ((up != null ? up.doubleValue() : 0.0d) > 0.0d) {
                Length ascentLength = Distances.lengthOf(up.doubleValue());
                Metadata ascentMetadata = newMetadata();
                result.add(new Ascent(
                        start,
                        startOffset,
                        end,
                        endOffset,
                        ascentLength,
                        ascentMetadata));
            }
            // The records and the call are handed to the task, and this method returns without
            // resolving the call itself.
            Coroutines.launch(this.scope, new SaveWalkTask(this, result, pluginCall, null, 3));
            return;
        }
        // The response for unavailability, a missing array, or fewer than two entries.
        JsonObjectBuilder response = new JsonObjectBuilder();
        response.put("saved", false);
        pluginCall.resolve(response);
    }

    @PromiseMethod
    public final void status(PluginCall pluginCall) {
        // When unavailable, the response says so and reports no grant, without launching any task.
        if (!available()) {
            JsonObjectBuilder response = new JsonObjectBuilder();
            response.put("available", false);
            response.put("granted", false);
            pluginCall.resolve(response);
            return;
        }
        // Otherwise the status answer is produced asynchronously by HealthStatusTask on the shared
        // scope.
        Coroutines.launch(this.scope, new HealthStatusTask(this, pluginCall, null, 7));
    }

}
