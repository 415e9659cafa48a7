/*
 * Serves many unrelated roles from one class, chosen by the constructor that sets type and value.
 * Most methods cast value to the type they expect without a check, so calling a method that does
 * not match the constructor used throws ClassCastException. Roles include releasing a latch on
 * completion, delivering activity results to fragments, picking a ViewModel initializer, building
 * a provider graph from a Context, serving web assets for path handler configs, loading plugin
 * classes from a JSON asset, writing tagged message fields and formatting PlayCore log lines.
 * Static members cover log formatting, a shared lazily created instance and an empty
 * ParcelableState.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.widget.EditText;

import com.google.android.gms.location.LocationAvailability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaggedHolder implements ClipProvider, IntListener, MenuItemListener, ResultHandler, Signal, ObjectSupplier, InitializerFactory, LocationCallback, FlagProvider, ContentInfoProvider, StateListener, SourceProvider, Processor {

    /**
     * Created on first use by getInstance with type 0 and a null value.
     */
    public static TaggedHolder instance;
    public final int type;
    /**
     * Its runtime class depends on the constructor used; the methods below cast it unchecked.
     */
    public Object value;

    public TaggedHolder(int type) {
        this.type = type;
        // Type 10 starts with an empty HashSet, type 27 with a latch of count one, and every other
        // type with a DefaultValue.
        switch (type) {
            case 10:
                value = new HashSet<>();
                return;
            case 27:
                value = new CountDownLatch(1);
                return;
            default:
                value = new DefaultValue();
                return;
        }
    }

    @Override
    public void onValue(int value) {
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo) value).getClip();
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) value).getFlags();
    }

    @Override
    public ContentInfo getContent() {
        return (ContentInfo) value;
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public int getSource() {
        return ((ContentInfo) value).getSource();
    }

    @Override
    public Task process(Object appSettings) {
        var settings = (AppSettings) appSettings;
        // value must be a CrashContext, as set by the (CrashContext, String) constructor, which
        // does not keep the session id.
        var crashContext = (CrashContext) value;
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
            return ComponentFactory.forResult(null);
        }
        var e = crashContext.throwable;
        var loader = crashContext.loader;
        // An OutOfMemoryError skips sending now and resolves to a null result, as does a null
        // settings object above.
        if (e instanceof OutOfMemoryError) {
            Log.i("FirebaseCrashlytics", "OOMs will be sent on restart", null);
            return ComponentFactory.forResult(null);
        }
        // Otherwise combines the wait for the crash file and the report send through
        // ComponentFactory.whenAll.
        return ComponentFactory.whenAll((List) Arrays.asList(new BaseTask[]{
                SettingsLoader.awaitCrashFile(loader),
                loader.reportSender.sendReports(null, (WorkerExecutor) loader.worker.executor)}));
    }

    @Override
    public void onResult(Object result) {
        var activityResult = (PluginResult) result;
        var host = (FragmentHost) value;
        // pollLast takes the last queued request; with none left the result is dropped with a
        // warning.
        var pending = (PendingResult) host.pendingResults.pollLast();
        if (pending == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }
        var who = pending.who;
        var requestCode = pending.requestCode;
        // The request stores the fragment's who key, which is resolved again here; a fragment gone
        // by now gets no result.
        var target = host.fragments.findFragment(who);
        if (target == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who);
            return;
        }
        target.onActivityResult(requestCode, activityResult.resultCode, activityResult.data);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return false;
    }

    @Override
    public void signal() {
        // Counts down the latch from the type 27 constructor; signal, onSuccess and onFailure all
        // do this, so any one of them releases a thread waiting on that one-count latch.
        var latch = (CountDownLatch) value;
        latch.countDown();
    }

    @Override
    public Object get() {
        switch (this.type) {
            case 18:
                var context = (Context) ((Provider) value).get();
                int id = Integer.valueOf(EventsTransport.ID);
                return new EventsTransport(id, context, "com.google.android.datatransport.events");
            default:
                var api = (ApiClient) ((InstanceProvider) value).get();
                return new ClientTransport(api);
        }
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        ViewModel model = null;
        var init = (Initializer[]) value;
        // The loop does not stop at the first match, so when several initializers share a class
        // the last one wins.
        for (var i : init) {
            var clazz = i.clazz;
            if (clazz.equals(modelClass)) {
                model = i.create(extras);
            }
        }
        if (model != null) {
            return model;
        } else {
            // No match reports an error and returns null.
            ErrorReporter.report("No initializer set for given class " + modelClass.getName());
            return null;
        }
    }

    @Override
    public void dispatch(Object event) {
        var availability = (LocationAvailability) value;
        ((LocationListener) event).onLocationAvailability(availability);
    }

    @Override
    public void onSuccess(Object result) {
        var latch = (CountDownLatch) value;
        latch.countDown();
    }

    @Override
    public void onProgress(int state, float stateProgress) {
    }

    @Override
    public void onFailure(Exception e) {
        var latch = (CountDownLatch) value;
        latch.countDown();
    }

    public CloseableHolder createComponent() {
        // value must be a non-null Context. Later providers take earlier ones as inputs, so first
        // and second must be set before third and fourth, sourceRef before the combiners, and all
        // of them before fifth.
        var context = (Context) this.value;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        var ap = new CloseableHolder();
        ap.first = Providers.singleton(CoroutineScopes.defaultScope);
        Callback contextHolder = new Callback(17, context);
        ap.second = contextHolder;
        Wrapper wrapper = new Wrapper(7, contextHolder);
        ap.third = Providers.singleton(new Binder(contextHolder, wrapper, 27, false));
        Callback second = ap.second;
        ap.fourth = new TaggedHolder(18, second);
        Provider dependency = Providers.singleton(new Wrapper(11, second));
        TaggedHolder fourth = ap.fourth;
        LazyValue sourceRef = Providers.singleton(new Linker(6, fourth, dependency));
        ap.sourceRef = sourceRef;
        BridgeLog log = new BridgeLog(24);
        Callback contextRef = ap.second;
        Combiner sourceCombiner = new Combiner(contextRef, sourceRef, log, 19);
        Provider first = ap.first;
        Provider third = ap.third;
        CellSource cellSource = new CellSource(first, third, sourceCombiner, sourceRef, sourceRef, 2);
        Combiner2 combiner2 = new Combiner2(contextRef, third, sourceRef, sourceCombiner, first, sourceRef, sourceRef);
        Mapper mapper = new Mapper(first, sourceRef, sourceCombiner, sourceRef, 13);
        ap.fifth = Providers.singleton(new Combiner(cellSource, combiner2, mapper, 22));
        return ap;
    }

    public void resolveJsPrompt(String origin, boolean allowed) {
        var result = (JsResult) this.value;
        // Confirms the pending JavaScript prompt when allowed and cancels it otherwise; origin is
        // not used.
        if (allowed) {
            result.confirm();
        } else {
            result.cancel();
        }
    }

    public TaggedHolder(View view) {
        type = 20;
        // From API level R a ViewWrapper that also stores the view is used; older levels get a
        // plain Wrapper, both with tag 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            var wrapper = new ViewWrapper(19, view);
            wrapper.view = view;
            value = wrapper;
        } else {
            value = new Wrapper(19, view);
        }
    }

    public TaggedHolder(EditText editText) {
        this.type = 11;
        this.value = new Binder(editText, 17);
    }

    public void writeMessage(int field, Object value, MessageWriter schema) throws EncodingException {
        final var writer = (MessageOutput) this.value;
        final var val = (Message) value;
        // Group encoding: a start tag with wire type 3, the nested message, then an end tag with
        // wire type 4 on the same field number.
        writer.writeTag(field, 3);
        schema.write(val, writer.owner);
        writer.writeTag(field, 4);
    }

    public void writeLengthDelimited(int field, Object value, MessageWriter schema) throws EncodingException {
        final var writer = (MessageOutput) this.value;
        final var val = (Message) value;
        // Length-delimited encoding needs the size ahead of the bytes, so the message size is
        // computed and written as a prefix before the message itself.
        writer.writeTag(field, 2);
        final var size = val.getSerializedSize(schema);
        writer.writeLengthPrefix(size);
        schema.write(val, writer.owner);
    }

    public TaggedHolder(CrashContext persistenceManager, String sessionId) {
        type = 8;
        value = persistenceManager;
    }

    public ArrayList loadPluginClasses() throws PluginException {
        JSONArray array;
        // Reads the whole asset line by line; line breaks are dropped, which JSON parsing
        // tolerates.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(((AssetManager) value).open("capacitor.plugins.json")))) {
            StringBuilder builder = new StringBuilder();

            for (String line; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }

            String json = builder.toString();
            array = new JSONArray(json);
        } catch (IOException e) {
            throw new PluginException("Could not load capacitor.plugins.json");
        } catch (JSONException e) {
            throw new PluginException("Could not parse capacitor.plugins.json as JSON");
        }

        ArrayList<Class<? extends Plugin>> pluginList = new ArrayList<>();

        try {
            final int arrayLength = array.length();
            for (int i = 0; i < arrayLength; ++i) {
                JSONObject jsonObject = array.getJSONObject(i);
                String classPath = jsonObject.getString("classpath");
                // Each entry's classpath must name a loadable class; asSubclass throws
                // ClassCastException if it is not a Plugin subclass, and that exception is not
                // caught here.
                Class<?> c = Class.forName(classPath);
                pluginList.add(c.asSubclass(Plugin.class));
            }
        } catch (JSONException e) {
            throw new PluginException("Could not parse capacitor.plugins.json as JSON");
        } catch (ClassNotFoundException e) {
            throw new PluginException("Could not find class by class path: " + e.getMessage());
        }

        return pluginList;
    }

    public WebResourceResponse interceptRequest(Uri url) {
        // value is a list of PathHandlerConfig tried in order; the first config that yields a
        // response wins, and none at all gives null.
        ArrayList configs = (ArrayList) value;
        int size = configs.size();
        int i = 0;
        WebResourceResponse response;
        while (true) {
            response = null;
            if (i >= size) {
                return response;
            }
            var config = (PathHandlerConfig) configs.get(i);
            i++;
            String prefix = config.pathPrefix;
            AssetPathHandler handler;
            // Only matching scheme, host and path prefix are served by this config
            if (url.getScheme().equals("http") && !config.allowHttp
                    || !url.getScheme().equals("http") && !url.getScheme().equals("https")
                    || !url.getAuthority().equals(config.authority) || !url.getPath().startsWith(prefix)) {
                handler = null;
            } else {
                handler = config.handler;
            }
            if (handler == null) {
                continue;
            }
            // Strips the prefix, so a path of /app/a.js under prefix /app leaves /a.js.
            String path = url.getPath().replaceFirst(prefix, "");
            EngineClient client = (EngineClient) handler.client;
            SystemWebViewEngine engine = (SystemWebViewEngine) handler.engine;
            try {
                PluginManager pluginManager = client.owner.pluginManager;
                if (pluginManager != null) {
                    ArrayList handlers = new ArrayList<>();
                    for (WebPlugin plugin : (Collection<WebPlugin>) pluginManager.entries.values()) {
                        if (plugin != null) {
                            plugin.getPathHandler();
                        }
                    }
                    Iterator iterator = handlers.iterator();
                    if (iterator.hasNext()) {
                        if (iterator.next() == null) {
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                }
                // An empty remainder, as when the path is the prefix itself, serves index.html.
                if (path.isEmpty()) {
                    path = "index.html";
                }
                // Missing assets throw and are handled by the catch below.
                InputStream stream = engine.getView().getContext().getAssets().open("www/" + path, AssetManager.ACCESS_STREAMING);
                String mimeType = "text/html";
                String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                if (extension != null) {
                    // .js and .mjs map to application/javascript, .wasm to application/wasm, and
                    // other extensions go to the platform MIME map; text/html is kept only when no
                    // extension is found.
                    mimeType = !path.endsWith(".js") && !path.endsWith(".mjs")
                            ? path.endsWith(".wasm") ? "application/wasm"
                            : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                            : "application/javascript";
                }
                response = new WebResourceResponse(mimeType, null, stream);
            } catch (Exception e) {
                // Any failure, such as a missing asset, is logged and the loop moves on to the
                // next config.
                e.printStackTrace();
                Log.e("SystemWebViewClient", e.getMessage());
            }
            if (response != null) {
                break;
            }
        }
        return response;
    }

    @Override
    public String toString() {
        switch (type) {
            case 7:
                return "ContentInfoCompat{" + value + "}";
            default:
                return super.toString();
        }
    }

    public static final ParcelableState EMPTY_DEFAULTS = new ParcelableState(0, false, false, 0, 0);

    public static String formatMessage(String tag, String format, Object... params) {
        // Formats only when arguments are given; a bad pattern is logged and the arguments are
        // appended in brackets, so format n=%d with x gives n=%d [x].
        if (params.length > 0) {
            try {
                format = String.format(Locale.US, format, params);
            } catch (IllegalFormatException e) {
                Log.e("PlayCore", "Unable to format " + format, e);
                format = format + " [" + TextUtils.join(", ", params) + "]";
            }
        }
        return tag + " : " + format;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TaggedHolder getInstance() {
        if (TaggedHolder.instance == null) {
            TaggedHolder.instance = new TaggedHolder(0, false);
        }

        return TaggedHolder.instance;
    }

    public TaggedHolder(String file) {
        type = 29;
        // The stored prefix tags every PlayCore log line with the process uid and pid, followed by
        // file.
        value = ("UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] ").concat(file);
    }

    public void logInfo(String message, Object... args) {
        // Builds the message only when the PlayCore tag is loggable at INFO; logWarning does the
        // same at WARN.
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", TaggedHolder.formatMessage((String) value, message, args));
        }
    }

    public void logWarning(String message, Object... args) {
        if (Log.isLoggable("PlayCore", Log.WARN)) {
            Log.w("PlayCore", TaggedHolder.formatMessage((String) value, message, args));
        }
    }

    public TaggedHolder(MessageOutput writer) {
        type = 6;
        final Charset charset = Charsets.utf8;
        // A null writer is reported and rejected; otherwise the writer takes this holder as owner,
        // which both write methods pass to schema.write.
        if (writer == null) {
            ErrorReporter.reportNull("output");
            throw null;
        }
        value = writer;
        writer.owner = this;
    }

    /**
     * The boolean is ignored and value stays null.
     */
    public TaggedHolder(int type, boolean b) {
        this.type = type;
    }

    public TaggedHolder(int type, Object handler) {
        this.type = type;
        this.value = handler;
    }

    public TaggedHolder(ContentInfo info) {
        this.type = 7;
        // getClass forces a NullPointerException for a null info before it is stored.
        info.getClass();
        this.value = info;
    }
}
