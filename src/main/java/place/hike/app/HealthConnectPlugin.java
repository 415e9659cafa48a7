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
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Ascent;
import unnamed.ApiLevelHandler;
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
import unnamed.PackageChecker;
import unnamed.Permissions;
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

    private final DataModelProvider scope;

    private final LazyValue permissions$delegate;

    public HealthConnectPlugin() {
        ScopeHandler scopeHandler = new ScopeHandler();
        this.scope = CoroutineScopes.create(ListFactory.plus(scopeHandler, IoDispatcher.INSTANCE));
        PermissionsInitializer permissionsInitializer = new PermissionsInitializer(1);
        // The permission set is built once, on the first getPermissions call.
        this.permissions$delegate = new Lazy(permissionsInitializer);
    }

    private final boolean available() {
        // Health Connect counts as usable only from SDK 28 and when the package status check
        // returns exactly 3; any other status is unavailable.
        return Build.VERSION.SDK_INT >= 28 && BridgeLog.packageStatus(getContext(), "com.google.android.apps.healthdata") == 3;
    }

    public static Set createPermissions() {
        return permissions_delegate$lambda$0();
    }

    public final Set<String> getPermissions() {
        return (Set) this.permissions$delegate.getValue();
    }

    @PluginMethodResult
    private final void permissionResult(PluginCall pluginCall, PluginResult pluginResult) {
        Coroutines checkHealthConnectAvailability;
        // The SDK 34 split must stay the same as in requestPermission, so the result is parsed by
        // the same kind of contract that built the intent.
        if (Build.VERSION.SDK_INT >= 34) {
            checkHealthConnectAvailability = new ApiLevelHandler(3);
        } else {
            checkHealthConnectAvailability = new PackageChecker("com.google.android.apps.healthdata");
        }

        Intent data = pluginResult.data;
        int resultCode = pluginResult.resultCode;
        Set set = (Set) checkHealthConnectAvailability.parse(data, resultCode);

        JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
        // Partial grants report false; every requested permission must be in the returned set.
        jsonObjectBuilder.put("granted", set.containsAll(this.getPermissions()));
        pluginCall.resolve(jsonObjectBuilder);
    }

    private static final Set permissions_delegate$lambda$0() {
        Object companion = Permissions.COMPANION;
        Set buildPermissions = ListFactory.listOf(new String[]{Distances.nameOf(ClassReferences.of(Walk.class)), Distances.nameOf(ClassReferences.of(Distance.class)), Distances.nameOf(ClassReferences.of(Ascent.class)), "android.permission.health.WRITE_EXERCISE_ROUTE"});
        return buildPermissions;
    }

    private static final Metadata saveWalk$lambda$4() {
        Device store = new Device();
        Metadata wrapper = new Metadata(store);
        return wrapper;
    }

    @Override
    public void handleOnDestroy() {
        DataModelProvider scope = this.scope;
        // Cancelling the scope's job stops pending save and status tasks; a scope without a job is
        // only reported.
        Job job = (Job) scope.getCoroutineContext().get(JobKey.KEY);
        if (job != null) {
            job.cancel(null);
            return;
        }
        ErrorReporter.reportWithValue("Scope cannot be cancelled because it does not have a job: ", scope);
    }

    @PromiseMethod
    public final void requestPermission(PluginCall pluginCall) {
        Coroutines checkHealthConnectAvailability;

        String s;
        // When Health Connect is unavailable, the call resolves with granted false and no intent
        // is launched.
        if (!available()) {
            JsonObjectBuilder ac = new JsonObjectBuilder();
            ac.put("granted", false);
            pluginCall.resolve(ac);
            return;
        }

        if (Build.VERSION.SDK_INT >= 34) {
            checkHealthConnectAvailability = new ApiLevelHandler(3);
        } else {
            checkHealthConnectAvailability = new PackageChecker("com.google.android.apps.healthdata");
        }

        Context context = this.getContext();

        Set<String> permissions = this.getPermissions();

        if (!permissions.isEmpty()) {
            Set iterable = permissions;
            for (Object element: iterable) {
                String str = (String) element;
                // A single permission outside the health namespace aborts the whole request; the
                // method returns after the warning without resolving the call.
                if (StringUtils.startsWith(str, "android.permission.health.")) {
                } else {
                    ErrorReporter.warn("Unsupported health connect permission");
                    return;
                }
            }
        }

        if (!permissions.isEmpty()) {

            Intent createIntent = checkHealthConnectAvailability.createIntent(context, permissions);

            // The result is routed back by method name, so renaming permissionResult breaks the
            // callback.
            startActivityForResult(pluginCall, createIntent, "permissionResult");

            return;
        } else {
            // An empty permission set likewise only warns and leaves the call unresolved.
            s = "At least one permission is required!";
            ErrorReporter.warn(s);
        }
    }

    @PromiseMethod
    public final void saveWalk(PluginCall pluginCall) {
        boolean available;

        JSONArray optJSONArray = pluginCall.getArray("fixes", null);
        available = available();

        // Unavailable, missing or fewer than two fixes resolves saved false without launching any
        // task.
        if (available && optJSONArray != null && optJSONArray.length() >= 2) {
            IntRange range_0 = PmTilesUtil.intRange(0, optJSONArray.length());
            ArrayList destination = new ArrayList();
            Iterator iterator = new IntRangeIterator(range_0);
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
                GpsFix c;
                // Entries that are not JSON objects are skipped. A missing time reads as 0, which
                // is the epoch, and a missing lat or lon reads as NaN.
                JSONObject optJSONObject = optJSONArray.optJSONObject(index);
                if (optJSONObject != null) {
                    long optLong = optJSONObject.optLong("time");
                    Instant ofEpochMilli = Instant.ofEpochMilli(optLong);

                    double optDouble = optJSONObject.optDouble("lat");
                    double optDouble2 = optJSONObject.optDouble("lon");
                    Length p;
                    // A missing or JSON null "ele" leaves the fix without an elevation.
                    if (optJSONObject.isNull("ele") || !optJSONObject.has("ele")) {
                        p = null;
                    } else {
                        LinkedHashMap units = Length.UNITS;
                        p = Distances.lengthOf(optJSONObject.optDouble("ele"));
                    }
                    c = new GpsFix(ofEpochMilli, optDouble, optDouble2, p);
                } else {
                    c = null;
                }
                if (c != null) {
                    destination.add(c);
                }
            }
            Iterable iterable = (Iterable) CollectionUtils.sorted(
                    destination,
                    new ByTimeComparator(1));
            // Only the first fix for each distinct time is kept, so repeated timestamps in the
            // sorted list are dropped.
            HashSet hashSet = new HashSet();
            ArrayList arrayList = new ArrayList();
            for (Object t: iterable) {
                if (hashSet.add(((GpsFix) t).time)) {
                    arrayList.add(t);
                }
            }
            // Checked again after filtering: two input fixes with the same time collapse to one
            // and resolve saved false.
            if (arrayList.size() < 2) {
                JsonObjectBuilder ac = new JsonObjectBuilder();
                ac.put("saved", false);
                pluginCall.resolve(ac);
                return;
            }
            if (arrayList.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            // The first and last fixes of the sorted list give the session's start and end.
            GpsFix gpsFix = (GpsFix) arrayList.get(0);
            Instant instant2 = gpsFix.time;
            Object last = CollectionUtils.last(arrayList);
            Instant instant3 = ((GpsFix) last).time;
            // Offsets come from the device's default zone at each instant, so start and end can
            // differ across a daylight-saving change.
            ZoneOffset startOffset = ZoneId.systemDefault().getRules().getOffset(instant2);
            ZoneOffset endOffset = ZoneId.systemDefault().getRules().getOffset(instant3);
            Metadata newFixStore = saveWalk$lambda$4();
            String optString = pluginCall.getString("name", null);
            // A missing or blank name is stored as null.
            String str2 = (optString == null || Strings.isBlank(optString)) ? null : optString;
            ExerciseRoute iterable3 = new ExerciseRoute(arrayList);
            Walk w = new Walk(instant2, startOffset, instant3, endOffset, newFixStore, str2, iterable3);
            Session[] srr = new Session[]{w};
            SessionList iterable5 = new SessionList(srr, true);
            ArrayList result = new ArrayList(iterable5);
            Double optDouble4 = pluginCall.getDouble("distance");

            // A Distance record is added only for a positive distance; a missing, zero or negative
            // value adds nothing.
            if (((optDouble4 != null ? optDouble4.doubleValue() : 0.0d) > 0.0d)) {
                Object companion = Distance.COMPANION;
                LinkedHashMap units = Length.UNITS;
                Length lengthOf = Distances.lengthOf(optDouble4.doubleValue());
                Metadata newFixStore2 = saveWalk$lambda$4();
                Distance a2 = new Distance(
                        instant2,
                        startOffset,
                        instant3,
                        endOffset,
                        lengthOf,
                        newFixStore2);
                result.add(a2);
            }
            Double optDouble5 = pluginCall.getDouble("up");
            // An Ascent record is added only for a positive "up" value.
            if ((optDouble5 != null ? optDouble5.doubleValue() : 0.0d) > 0.0d) {
                Object companion = Ascent.COMPANION;
                LinkedHashMap units = Length.UNITS;
                Length elevationOf2 = Distances.lengthOf(optDouble5.doubleValue());
                Metadata newFixStore3 = saveWalk$lambda$4();
                result.add(new Ascent(
                        instant2,
                        startOffset,
                        instant3,
                        endOffset,
                        elevationOf2,
                        newFixStore3));
            }
            // Saving runs asynchronously in scope, so it is cancelled if handleOnDestroy runs
            // first.
            Coroutines.launch(this.scope, new SaveWalkTask(this, result, pluginCall, null, 3));
            return;
        }
        JsonObjectBuilder ac2 = new JsonObjectBuilder();
        ac2.put("saved", false);
        pluginCall.resolve(ac2);
    }

    @PromiseMethod
    public final void status(PluginCall pluginCall) {
        // When Health Connect is unavailable, the call resolves at once with both flags false and
        // no task is launched.
        if (!available()) {
            JsonObjectBuilder ac = new JsonObjectBuilder();
            ac.put("available", false);
            ac.put("granted", false);
            pluginCall.resolve(ac);
            return;
        }
        Coroutines.launch(this.scope, new HealthStatusTask(this, pluginCall, null, 7));
    }

}
